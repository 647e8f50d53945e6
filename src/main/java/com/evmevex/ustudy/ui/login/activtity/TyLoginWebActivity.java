/*
 * Loads a fixed OAuth login page in a WebView and takes the resulting authorization code from page
 * script through a JavaScript bridge named "native". onPageStarted records the current URL in
 * mPageUrl. tyLogin acts only when that URL is https and its host is either the login page's host
 * or the host of the redirect_uri inside the fixed URL. It then parses its JSON argument and
 * passes oauthCode to the presenter's saveAuthCode.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.CityModel;
import com.evmevex.ustudy.model.register.CityRepository;
import com.evmevex.ustudy.ui.login.presenter.TianyuLoginPresenter;

import java.util.List;

/**
 * 用户登录
 */
public class TyLoginWebActivity extends BaseActivity {

    private static final String TAG = "TyLoginWebActivity";
    private static final String URL = "https://openoauth.jse.edu.cn/oauthserver/index.action?redirect_uri=https://portal.example/index/proxy-login.html&platformCode=320000&client_id=YOUR_CLIENT_ID";

    private List<CityModel> cityModels = CityRepository.getInstance().getCityModels(false);

    /**
     * Written by onPageStarted on the UI thread and read by tyLogin, which the WebView calls on a
     * background thread. volatile makes the latest write visible to that thread.
     */
    private volatile String mPageUrl;

    /**
     * Starts this screen for a result, using the caller's request code.
     */
    public static void route(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TyLoginWebActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_login_ks);
        ((TextView) findViewById(com.evmevex.study.R.id.tvTitle)).setText("天喻登录");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.addJavascriptInterface(this, "native");
        webView.setWebChromeClient(new WebChromeClient());
        // Uses a cached copy of each resource when one exists, even if it has expired, and only
        // goes to the network otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView, so each navigation passes through
                // onPageStarted and updates mPageUrl.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mPageUrl = url;
            }
        });

        webView.loadUrl(URL);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void tyLogin(String loginParams) {
        if (!isLoginPage(mPageUrl)) {
            return;
        }
        // A JSON object without oauthCode keeps the field's empty-string default.
        TianyuLoginPresenter.saveAuthCode(this, fromJson(loginParams, LoginParams.class).oauthCode);
    }

    private static class LoginParams {
        private String oauthCode = "";
    }

    /**
     * Host comparisons are exact apart from letter case, so subdomains do not match. For example,
     * an http page on the login host returns false, and so does an https page on any third host.
     */
    private static boolean isLoginPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        String host = page.getHost();
        if (!"https".equalsIgnoreCase(page.getScheme()) || host == null) {
            return false;
        }
        // The allowed hosts are parsed from URL on every call rather than stored.
        Uri entry = Uri.parse(URL);
        String redirect = entry.getQueryParameter("redirect_uri");
        String redirectHost = redirect == null ? null : Uri.parse(redirect).getHost();
        return host.equalsIgnoreCase(entry.getHost()) || host.equalsIgnoreCase(redirectHost);
    }

    private <T> T fromJson(String json, Class<T> classOfT) {
        return new Gson().fromJson(json, classOfT);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        YyxxApplication.getInstance().removeActivity(this);
    }
}
