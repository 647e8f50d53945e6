// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): shows the
// error page when the main frame fails, and asks before a non-web link opens another app.
package com.just.agentweb;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    AgentWeb mAgentWeb;
    private boolean mMainFrameError;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if (mAgentWeb == null || "http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (mAgentWeb.mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            // no app takes this link: swallow it if asked to, else the WebView tries it
            return mAgentWeb.mInterceptUnkownUrl;
        }
        if (mAgentWeb.mOpenOtherPageWays == DefaultWebClient.OpenOtherPageWays.ASK) {
            new AlertDialog.Builder(mAgentWeb.mActivity)
                    .setMessage("您需要离开当前页面，前往其他应用吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            startActivity(intent);
        }
        return true;
    }

    private void startActivity(Intent intent) {
        try {
            mAgentWeb.mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mMainFrameError = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame() && mAgentWeb != null) {
            mMainFrameError = true;
            mAgentWeb.showErrorView(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mMainFrameError && mAgentWeb != null) {
            mAgentWeb.showErrorView(false);
        }
    }
}
