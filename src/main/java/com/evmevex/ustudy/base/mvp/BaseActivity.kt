/*
 * Base screen that makes the status bar transparent with dark icons, and registers itself with the
 * default EventBus for its whole lifetime. It listens for network changes only between onStart and
 * onStop, and shows a toast when the connection drops or comes back. It also keeps one reusable
 * loading dialog and a Handler, both cleaned up in onDestroy so neither outlives the activity.
 * Toolbar view fields are nullable and reached through safe calls, so the toolbar helpers do
 * nothing until a subclass assigns those views.
 */
package com.evmevex.ustudy.base.mvp

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.NetworkUtils
import com.evmevex.ustudy.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseActivity : AppCompatActivity(), NetworkUtils.OnNetworkStatusChangedListener {

    private var mLlGrade: LinearLayout? = null
    private lateinit var mRlLeft: RelativeLayout

    protected var mTvGrade: TextView? = null
    var mTvTitle: TextView? = null
    var mIvLeft: ImageView? = null
    private var mToolbarUnderline: View? = null

    var mRlRight: RelativeLayout? = null
    var mIvRight: ImageView? = null

    private var loadDialog: Dialog? = null
    lateinit var mToolBar: RelativeLayout

    var mHandler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus rejects registration of a class with no @Subscribe method, so the empty onEvent
        // below is what lets this call succeed.
        EventBus.getDefault().register(this)
        BarUtils.transparentStatusBar(this) // 全透明
        BarUtils.setStatusBarLightMode(this, true) // 状态栏浅色模式
        // Lets window content extend beneath the status bar instead of starting below it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
    }


    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so network toasts only appear while the screen is
        // visible.
        NetworkUtils.registerNetworkStatusChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    protected fun setLeftImageRes(resId: Int) = mIvLeft?.setImageResource(resId)

    /**
     * The right-hand container is made visible first, because setting the icon alone would not
     * show a hidden container.
     */
    protected fun setRightImageRes(resId: Int) {
        mRlRight?.visibility = View.VISIBLE
        mIvRight?.setImageResource(resId)
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    protected open fun onIvRightClick() {

    }

    /**
     * By default the left toolbar button closes the screen.
     */
    protected open fun onIvLeftClick() {
        finish()
    }

    protected fun showGrade() {
        mLlGrade?.visibility = View.VISIBLE
    }

    protected fun hideToolbarUnderline() {
        mToolbarUnderline?.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // A null token removes every pending callback and message, so delayed work posted here
        // cannot run after destruction.
        mHandler.removeCallbacksAndMessages(null)
        // Dismissing here keeps the dialog window from outliving its activity.
        loadDialog?.dismiss()
    }

    protected fun stopRefreshing(swipeRefreshLayout: SwipeRefreshLayout) {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Passing false turns off light-status-bar mode, giving light icons meant for dark
     * backgrounds.
     */
    protected fun setStatusBarWhiteColor() {
        BarUtils.setStatusBarLightMode(this, false)
    }

    protected fun setStatusBarDarkColor() {
        BarUtils.setStatusBarLightMode(this, true)
    }

    /**
     * Empty subscriber; its presence is what allows the register call in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent?) {

    }

    /**
     * The dialog is created once and reused, but each call inflates a fresh layout and replaces
     * the dialog content. It then hides rlLoad, starts the frame animation and shows the dialog.
     */
    open fun showLoading() {
        if (loadDialog == null) {
            loadDialog = Dialog(this@BaseActivity, R.style.CustomProgressDialog)
        }
        /**设置对话框布局  */
        val v = View.inflate(this@BaseActivity, R.layout.dialog_network_process, null)
        /**提示内容  */
        v.findViewById<View>(R.id.rlLoad).visibility = View.GONE
        loadDialog?.setContentView(v)

        // 动画
        val loadingAnimation1 = v.findViewById<View>(R.id.loading_inim) as ImageView
        // The layout must give loading_inim an AnimationDrawable background, or this cast throws.
        val loadingAnimDrawable = loadingAnimation1.background as AnimationDrawable
        loadingAnimDrawable.start()


        loadDialog?.show()
        // Taps outside the dialog do not cancel it, so it stays up until hideLoading is called.
        loadDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Safe to call before any showLoading or when already hidden; it then does nothing.
     */
    open fun hideLoading() {
        if (loadDialog != null) {
            if (loadDialog!!.isShowing) {
                loadDialog!!.dismiss()
            }
        }
    }

    open fun toast(msg: String?) {
        Toast.makeText(this@BaseActivity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called by NetworkUtils while registered, between onStart and onStop.
     */
    override fun onDisconnected() {
        toast(getString(R.string.NetworkError))
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        toast(getString(R.string.NetworkRestore))
    }

}
