// Stand-in for AgentWeb 4.x (com.just.agentweb, not served by any registry here): a real
// android.webkit.WebView in the given parent, with a progress indicator, an error page, JS objects and calls.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {

    public enum SecurityType {
        STRICT_CHECK
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static final class AgentBuilder {
        final Activity mActivity;
        private AbsAgentWebSettings mAgentWebSettings;
        ViewGroup mViewGroup;
        ViewGroup.LayoutParams mLayoutParams;
        BaseIndicatorView mIndicatorView;
        WebChromeClient mWebChromeClient;
        WebViewClient mWebViewClient;
        int mErrorLayout = -1;
        int mReloadId = -1;
        DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        boolean mInterceptUnkownUrl;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup v, ViewGroup.LayoutParams lp) {
            mViewGroup = v;
            mLayoutParams = lp;
            return new IndicatorBuilder(this);
        }
    }

    public static class IndicatorBuilder {
        private final AgentBuilder mAgentBuilder;

        IndicatorBuilder(AgentBuilder agentBuilder) {
            mAgentBuilder = agentBuilder;
        }

        public CommonBuilder setCustomIndicator(BaseIndicatorView v) {
            mAgentBuilder.mIndicatorView = v;
            return new CommonBuilder(mAgentBuilder);
        }
    }

    public static class CommonBuilder {
        private final AgentBuilder mAgentBuilder;

        CommonBuilder(AgentBuilder agentBuilder) {
            mAgentBuilder = agentBuilder;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            mAgentBuilder.mWebChromeClient = webChromeClient;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient webViewClient) {
            mAgentBuilder.mWebViewClient = webViewClient;
            return this;
        }

        public CommonBuilder setMainFrameErrorView(int errorLayout, int clickViewId) {
            mAgentBuilder.mErrorLayout = errorLayout;
            mAgentBuilder.mReloadId = clickViewId;
            return this;
        }

        /**
         * The type is ignored in this stub, unlike AgentWeb, which keeps it on the builder.
         */
        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays openOtherPageWays) {
            mAgentBuilder.mOpenOtherPageWays = openOtherPageWays;
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            mAgentBuilder.mInterceptUnkownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(mAgentBuilder));
        }
    }

    final Activity mActivity;
    private final WebView mWebView;
    private final BaseIndicatorView mIndicatorView;
    private final View mErrorView;
    final DefaultWebClient.OpenOtherPageWays mOpenOtherPageWays;
    final boolean mInterceptUnkownUrl;
    private final AbsAgentWebSettings mAgentWebSettings;
    private final WebCreator mWebCreator;
    private final JsInterfaceHolder mJsInterfaceHolder;
    private final WebLifeCycle mWebLifeCycle;
    private final JsAccessEntrace mJsAccessEntrace;

    private AgentWeb(AgentBuilder builder) {
        mActivity = builder.mActivity;
        mOpenOtherPageWays = builder.mOpenOtherPageWays;
        mInterceptUnkownUrl = builder.mInterceptUnkownUrl;
        // The builder in this stub has no setter for these settings, so this stays null and
        // ready() binds nothing, unlike AgentWeb, whose CommonBuilder takes them through
        // setAgentWebWebSettings.
        mAgentWebSettings = builder.mAgentWebSettings;

        FrameLayout frame = new FrameLayout(mActivity);
        mWebView = new WebView(mActivity);
        frame.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorView = builder.mIndicatorView;
        if (mIndicatorView != null) {
            FrameLayout.LayoutParams lp = mIndicatorView.offerLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (3 * mActivity.getResources().getDisplayMetrics().density));
            }
            frame.addView(mIndicatorView, lp);
            mIndicatorView.setVisibility(View.GONE);
        }
        if (builder.mErrorLayout != -1) {
            mErrorView = LayoutInflater.from(mActivity).inflate(builder.mErrorLayout, frame, false);
            mErrorView.setVisibility(View.GONE);
            frame.addView(mErrorView);
            View reload = builder.mReloadId == -1 ? mErrorView : mErrorView.findViewById(builder.mReloadId);
            if (reload != null) {
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWebView.reload();
                    }
                });
            }
        } else {
            mErrorView = null;
        }
        builder.mViewGroup.addView(frame, builder.mLayoutParams);

        WebChromeClient chromeClient = builder.mWebChromeClient != null ? builder.mWebChromeClient : new WebChromeClient();
        chromeClient.mAgentWeb = this;
        mWebView.setWebChromeClient(chromeClient);
        WebViewClient viewClient = builder.mWebViewClient != null ? builder.mWebViewClient : new WebViewClient();
        viewClient.mAgentWeb = this;
        mWebView.setWebViewClient(viewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebCreator = new WebCreator(mWebView);
        mJsInterfaceHolder = new JsInterfaceHolder(mWebView);
        mWebLifeCycle = new WebLifeCycle(mWebView);
        mJsAccessEntrace = new JsAccessEntrace(mWebView);
    }

    void ready() {
        if (mAgentWebSettings != null) {
            mAgentWebSettings.bindAgentWebSupport(this);
            mAgentWebSettings.setDownloader(mWebView, null);
        }
    }

    void setProgress(int newProgress) {
        if (mIndicatorView == null) {
            return;
        }
        if (newProgress == 0) {
            mIndicatorView.reset();
        } else if (newProgress < 100) {
            mIndicatorView.setVisibility(View.VISIBLE);
            mIndicatorView.show();
            mIndicatorView.setProgress(newProgress);
        } else {
            mIndicatorView.setProgress(newProgress);
            mIndicatorView.hide();
            mIndicatorView.setVisibility(View.GONE);
        }
    }

    void showErrorView(boolean show) {
        if (mErrorView != null) {
            mErrorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return mJsAccessEntrace;
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Only the WebView's own cache is cleared in this stub; AgentWeb's clearWebCache also clears
     * other stored web data.
     */
    public void clearWebCache() {
        mWebView.clearCache(true);
    }
}
