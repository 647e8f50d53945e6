/*
 * Shows one web page in a WebView with JavaScript on. The address comes from the "url" extra and
 * the title bar follows the page's title. Both the on-screen back button and the system back key
 * first step back through the WebView's history, and only close the screen when there is none.
 */
package com.evmevex.ustudy.ui.h5;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;

/**
 * 网页页面，打开 extra "url" 给出的地址
 */
public class H5Activity extends BaseActivity {
    private TextView goBack;
    private WebView webview;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The back button and title ids come from the com.evmevex.study R class, not this
        // package's R.
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        webview = findViewById(R.id.webview);
        titleText = findViewById(com.evmevex.study.R.id.tvTitle);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The title bar is updated each time a page reports its title.
                titleText.setText(title);
            }
        });
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Steps back a page while history exists; the activity closes only from the first page.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
