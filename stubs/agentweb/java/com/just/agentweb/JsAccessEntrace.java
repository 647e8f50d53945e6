// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here):
// calls a JavaScript function of the page; JSON arguments go in as they are, others as strings.
package com.just.agentweb;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsAccessEntrace {
    private final WebView mWebView;

    JsAccessEntrace(WebView webView) {
        mWebView = webView;
    }

    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append("(");
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(",");
                }
                js.append(isJson(params[i]) ? params[i] : JSONObject.quote(params[i]));
            }
        }
        js.append(")");
        mWebView.evaluateJavascript(js.toString(), null);
    }

    private static boolean isJson(String target) {
        if (target == null) {
            return false;
        }
        try {
            new JSONObject(target);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(target);
                return true;
            } catch (JSONException e1) {
                return false;
            }
        }
    }
}
