/*
 * Shows one web page picked by the integer type extra, with the title bar text from the title
 * extra and a back button that finishes the activity. All setup runs in onResume, so the listener,
 * the settings and the page load are repeated each time the screen comes back to the front.
 */
package com.evmevex.ustudy.ui.register.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseActivity;

public class WebActivity extends BaseActivity {
    private TextView goBack;
    private WebView webview;
    private TextView titleText;
    /**
     * Page codes read from the type extra; a missing extra defaults to 1, which is
     * REGISTER_PROTOCOL.
     */
    public static final int REGISTER_PROTOCOL  = 1;
    public static final int SERVICE_MANAGE = 2;
    public static final int SCORE_ABOUT = 3;
    public static final int REGISTER_PRIVACY = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        webview = findViewById(R.id.webview);
        titleText = findViewById(com.evmevex.study.R.id.tvTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title keeps its layout text when the extra is missing.
        if (getIntent() != null && getIntent().getStringExtra("title") != null) {
            titleText.setText(getIntent().getStringExtra("title"));
        }

        // JavaScript is turned on before loadUrl so the page's scripts run from the first load.
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // A type outside 1 to 4 loads no page at all.
        if (getIntent().getIntExtra("type", 1) == REGISTER_PROTOCOL) {
            webview.loadUrl("https://portal.example/h5/Agreement");
        } else if (getIntent().getIntExtra("type", 1) == REGISTER_PRIVACY) {
            webview.loadUrl("https://portal.example/h5/PrivacyPolicy");
        } else if (getIntent().getIntExtra("type", 1) == SERVICE_MANAGE) {
            webview.loadUrl("http://notice.example/msg/index.html");
        } else if (getIntent().getIntExtra("type", 1) == SCORE_ABOUT) {
            webview.loadUrl("https://portal.example/h5/cell-detial");
        }
    }
}
