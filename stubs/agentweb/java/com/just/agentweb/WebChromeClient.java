// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): feeds the
// page's load progress to the indicator; openFileChooser is the pre-Lollipop file chooser hook.
package com.just.agentweb;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebChromeClient extends android.webkit.WebChromeClient {
    AgentWeb mAgentWeb;

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mAgentWeb != null) {
            mAgentWeb.setProgress(newProgress);
        }
    }
}
