// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): Java objects
// handed to the page's JavaScript.
package com.just.agentweb;

import android.webkit.WebView;

public class JsInterfaceHolder {
    private final WebView mWebView;

    JsInterfaceHolder(WebView webView) {
        mWebView = webView;
    }

    public JsInterfaceHolder addJavaObject(String k, Object v) {
        mWebView.addJavascriptInterface(v, k);
        return this;
    }
}
