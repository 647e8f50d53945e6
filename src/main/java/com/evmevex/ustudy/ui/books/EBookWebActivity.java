/*
 * Displays a fixed web page inside the app, with a back button and a title taken from the page.
 * JavaScript is on, links open in the same WebView rather than an outside browser, and back steps
 * through the WebView's history before leaving the screen.
 */
package com.evmevex.ustudy.ui.books;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;

public class EBookWebActivity extends BaseActivity {
    private TextView goBack;
    private WebView webview;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        webview = findViewById(R.id.webview);
        titleText = findViewById(com.evmevex.study.R.id.tvTitle);
        init();

    }

    private void init() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the title-bar button also walks back through the
                // page history first.
                onBackPressed();
            }
        });

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Each page's title replaces the title bar text as the page loads.
                titleText.setText(title);
            }
        });

        webview.loadUrl("https://mp.weixin.qq.com/s/0hbfdu1LdeD2WrTuXNjoOg");
    }

    @Override
    public void onBackPressed() {
        // The activity is left only when there is no earlier page to return to.
        if(webview.canGoBack()){
            webview.goBack();
        }else {
            super.onBackPressed();
        }
    }
}
