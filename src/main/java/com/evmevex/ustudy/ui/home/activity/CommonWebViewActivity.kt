/*
 * Shows a URL passed in the intent inside an AgentWeb-managed WebView, after seeding that URL's
 * cookies with the stored login token, user id, city and app version. onCreate reads the extras,
 * then runs setCookie and then initWeb, so the cookies are in place before go() loads the page.
 * Page file pickers go through the chrome client to FileChooserPresenter, and results come back
 * through onActivityResult. A JavaScript object named "android" lets the page drive YunPresenter,
 * and stop-record outcomes return through onSuccess and onFail as JS calls. Activity lifecycle
 * events are forwarded to AgentWeb.
 */
package com.evmevex.ustudy.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.just.agentweb.AbsAgentWebSettings
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultDownloadImpl
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebListenerManager
import com.just.agentweb.WebViewClient
import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.mvp.BaseMvpActivity
import com.evmevex.ustudy.ui.home.interf.MyJavaScriptInterface
import com.evmevex.ustudy.ui.home.interf.MyJavaScriptInterfaceParam
import com.evmevex.ustudy.ui.home.interf.OnReviewFinishedListener
import com.evmevex.ustudy.ui.home.presenter.FileChooserPresenter
import com.evmevex.ustudy.ui.home.presenter.WebviewPresenter
import com.evmevex.ustudy.ui.home.presenter.YunPresenter
import com.evmevex.ustudy.ui.home.view.WebviewView
import com.evmevex.ustudy.utils.SharedPreferencesTools
import com.evmevex.ustudy.widget.CoolIndicatorLayout

class CommonWebViewActivity : BaseMvpActivity<WebviewPresenter>(), WebviewView,
    OnReviewFinishedListener {

    /**
     * Read once, on first access; it is null if the caller gave no title.
     */
    private val mTitle: String? by lazy { intent.getStringExtra(WEB_TITLE) }
    /**
     * Defaults to false, so the home button stays hidden unless the caller asks for it.
     */
    private val mShowRight: Boolean by lazy { intent.getBooleanExtra(WEB_SHOW_RIGHT,false) }
    private lateinit var mAgentWeb: AgentWeb
    /**
     * Assigned in onCreate before setCookie and initWeb read it; touching it earlier throws.
     */
    private lateinit var mReviewUrl: String

    /**
     * Lazy, so the presenter is built on the first chooser request or activity result.
     */
    private val mFileChooserPresenter by lazy {
        FileChooserPresenter(this)
    }

    /**
     * Both the legacy openFileChooser hook and onShowFileChooser delegate to the same presenter,
     * which then owns the callback until onActivityResult delivers the picked files.
     */
    private  val mWebChromeClient :WebChromeClient = object :WebChromeClient(){

        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>?,
            acceptType: String?,
            capture: String?
        ) {
            mFileChooserPresenter.openFileChooser(uploadMsg,acceptType,capture)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<out Uri>>?,
            fileChooserParams: FileChooserParams?
        ):Boolean{
            return mFileChooserPresenter.onShowFileChooser(webView,filePathCallback,fileChooserParams)
        }
    }

    private val mWebViewClient :WebViewClient = object :WebViewClient(){

    }

    /**
     * Intent extra keys that callers use to pass the title, the URL and the home-button flag.
     */
    companion object {
        const val WEB_TITLE = "WEB_TITLE"
        const val WEB_URL = "WEB_URL"
        const val WEB_SHOW_RIGHT = "WEB_SHOW_RIGHT"
    }

    private val presenter = WebviewPresenter(this)
    override fun getPresenter(): WebviewPresenter {
        return presenter
    }

    /**
     * Shared by the JavaScript interface and onDestroy, which cancels any recording still running.
     */
    private var mYunPresenter = YunPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_commom_webview)

        // Pushes the title bar down by the status bar height so it does not sit under the status
        // bar.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<RelativeLayout>(R.id.rlTitle))
        mReviewUrl = intent.getStringExtra(WEB_URL)
        initView()
        setCookie()
        initWeb()

        // Steps back through the page history first and closes the screen only when there is
        // nothing to go back to.
        findViewById<RelativeLayout>(R.id.goBack).setOnClickListener {
            if (mAgentWeb.webCreator.webView.canGoBack()) {
                mAgentWeb.webCreator.webView.goBack()
            } else {
                finish()
            }
        }

        findViewById<RelativeLayout>(R.id.goHome).setOnClickListener {
            finish()
        }

    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = mTitle
        findViewById<RelativeLayout>(R.id.goHome).visibility = if (mShowRight)View.VISIBLE else View.GONE
    }

    private fun setCookie() {
        CookieSyncManager.createInstance(this)
        val cookieManager: CookieManager = CookieManager.getInstance()
        // A value above 20 means API 21 and later, which use removeAllCookies plus flush. Older
        // APIs drop only session cookies and sync through CookieSyncManager, which is why
        // createInstance runs first.
        if (Build.VERSION.SDK_INT > 20) {
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } else {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        }
        SharedPreferencesTools.getSelectCity(this)
        cookieManager.setAcceptCookie(true)
        val spUtils = SPUtils.getInstance()
        // Each cookie is scoped to mReviewUrl. Keys absent from SPUtils' default store give
        // SPUtils' default values instead of failing.
        cookieManager.setCookie(
            mReviewUrl,
            "loginToken=" + spUtils.getString("LOGIN_TOKEN")
        )
        cookieManager.setCookie(
            mReviewUrl,
            "userId=" + spUtils.getInt("ID")
        )
        cookieManager.setCookie(
            mReviewUrl,
            "city=" + spUtils.getString("city")
        )
        cookieManager.setCookie(mReviewUrl, "appVersion=" + getVersion())
        // Persists the new cookies before initWeb starts loading the page.
        if (Build.VERSION.SDK_INT > 20) {
            cookieManager.flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }
    }

    private fun initWeb() {

        val builder = AgentWeb.with(this)

        // Replace the builder's private settings so downloads go through IAgentWebSettingsImpl
        try {
            // Any reflection failure is swallowed, and AgentWeb then keeps its own default
            // settings.
            val mAgentWebSettings = builder::class.java
                .getDeclaredField("mAgentWebSettings")

            mAgentWebSettings.isAccessible = true

            mAgentWebSettings.set(builder, IAgentWebSettingsImpl(this))
        } catch (e: Throwable) {
        }
        // Fills rlWebView and uses strict security checks. It asks the user before handing links
        // to other apps and intercepts unknown URL schemes, then loads mReviewUrl.
        mAgentWeb = builder.setAgentWebParent(
            findViewById(R.id.rlWebView),
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
            .setCustomIndicator(CoolIndicatorLayout(this))
            .setWebChromeClient(mWebChromeClient)
            .setWebViewClient(mWebViewClient)
            .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .interceptUnkownUrl()
            .createAgentWeb()
            .ready()
            .go(mReviewUrl)

        // Page scripts reach the object as window.android. The activity is passed in as the
        // listener that receives stop-record results.
        mAgentWeb.jsInterfaceHolder
            .addJavaObject("android", MyJavaScriptInterface(mYunPresenter,this)) //设置 上层需要注入的对象。
        val webView = mAgentWeb.webCreator.webView
        initWebViewSetting(webView)

    }

    /**
     * Applied to the WebView AgentWeb created. LOAD_NO_CACHE makes every load go to the network.
     * Mixed content uses compatibility mode on API 21 and later. File access is on, but pages
     * loaded from file URLs cannot reach other files or origins.
     */
    private fun initWebViewSetting(webView: WebView){
        with(webView){
            overScrollMode = View.OVER_SCROLL_NEVER

            settings.javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= 21) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            settings.loadsImagesAutomatically = true
            settings.setNeedInitialFocus(true)
            settings.useWideViewPort = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.domStorageEnabled = true
            settings.builtInZoomControls = true
            settings.setSupportZoom(true)
            settings.displayZoomControls = false
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
            settings.mediaPlaybackRequiresUserGesture = false

        }
    }



    override fun onResume() {
        super.onResume()
        // Resumed after super; onPause mirrors this by pausing before super.
        mAgentWeb.webLifeCycle.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb consumes the key first (for example back, when page history exists); otherwise
        // the default handling runs.
        return if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    /**
     * Stops recording, then clears AgentWeb's disk cache and the WebView cache before destroying
     * the WebView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mYunPresenter.cancelRecord()
        AgentWebConfig.clearDiskCache(this)
        mAgentWeb.clearWebCache()
        mAgentWeb.webLifeCycle.onDestroy()
    }

    override fun onSuccess(
        param: MyJavaScriptInterfaceParam.StopRecord,
        result: String
    ) {
        // param.success, as a string, is the JS function name, called with the result; onFail
        // calls param.fail with no arguments.
        mAgentWeb.jsAccessEntrace.quickCallJs(param.success.toString(),result)
    }

    override fun onFail(param: MyJavaScriptInterfaceParam.StopRecord) {
        mAgentWeb.jsAccessEntrace.quickCallJs(param.fail.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the file chooser hand the picked file back to the page's pending callback.
        mFileChooserPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns the installed versionName. The value "1.0.0" is returned only when the package
     * lookup throws.
     */
    fun getVersion(): String? {
        val pm = packageManager
        try {
            val info = pm.getPackageInfo(packageName, 0)
            return info.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "1.0.0"
    }

    /**
     * Injected into the builder by reflection in initWeb so that downloads are wired through
     * setDownloader.
     */
    class IAgentWebSettingsImpl(private val act: Activity) : AbsAgentWebSettings() {

        private var mSettingAgentWeb: AgentWeb? = null

        /**
         * Must run before setDownloader is called without a listener, since that path dereferences
         * the stored AgentWeb.
         */
        override fun bindAgentWebSupport(agentWeb: AgentWeb?) {
            this.mSettingAgentWeb = agentWeb
        }

        /**
         * A supplied listener passes through unchanged. A null one is replaced by a
         * DefaultDownloadImpl built from the activity, the WebView and the AgentWeb's permission
         * interceptor.
         */
        override fun setDownloader(webView: WebView?, downloadListener: DownloadListener?): WebListenerManager {
            var d = downloadListener
            if (d == null) d = DefaultDownloadImpl.create(
              act,
                webView!!,
                mSettingAgentWeb!!.permissionInterceptor
            )



            return super.setDownloader(webView, d)
        }

    }


}
