/*
 * Shows a sign-in web page in a WebView and lets the page's script hand back a login token. The
 * token is saved only while the WebView is on a page with the same scheme and host as the sign-in
 * address. onPageStarted records each page as it loads, and funCallback, exposed to script as
 * "sso", checks that record before passing the token to KunshanLoginPresenter.
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.ui.login.presenter.KunshanLoginPresenter;

public class KsLoginWebActivity extends BaseActivity {

    private static final Uri LOGIN_URI = Uri.parse("https://sso.schoolportal.example/SignInApp.aspx");

    /**
     * Written on the UI thread by onPageStarted and read by funCallback, which the WebView calls
     * on another thread, hence volatile.
     */
    private volatile Uri mCurrentPage;

    public static void route(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), KsLoginWebActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_ks);
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Makes funCallback callable from page script as sso.funCallback.
        webView.addJavascriptInterface(this, "sso");
        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView rather than being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A null url clears the record, so a later callback is ignored.
                mCurrentPage = url == null ? null : Uri.parse(url);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(LOGIN_URI.toString());
    }

    /**
     * Compares scheme and host only, ignoring case, port and path.
     */
    private boolean isLoginPage(Uri page) {
        return page != null
                && LOGIN_URI.getScheme().equalsIgnoreCase(page.getScheme())
                && LOGIN_URI.getHost().equalsIgnoreCase(page.getHost());
    }


    // 由登录页面的脚本回调，传回登录令牌
    @JavascriptInterface
    public void funCallback(String token){
        if (!isLoginPage(mCurrentPage)) {
            return;
        }
        KunshanLoginPresenter.saveLoginToken(this,token);
    }
}
