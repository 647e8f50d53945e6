/*
 * Base fragment that asks the subclass for its presenter when attached and requires its host to be
 * a BaseActivity. Toast and loading calls are forwarded to that activity. Subclasses supply the
 * layout id and set up views in initView, which runs after the view is created. The fragment is
 * registered with EventBus from onCreate to onDestroy, and it detaches the presenter when its view
 * is destroyed.
 */
package com.evmevex.ustudy.base.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.BarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 基类Fragment
 */
abstract class BaseFragment<T : BaseMvpPresenter<*>> : Fragment(), BaseMvpView {

    protected var mPresenter: T? = null
    lateinit var mActivity: BaseActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(bindContentView(), container, false)
        // A clickable root consumes taps on empty areas instead of letting them pass to views
        // behind the fragment.
        view.isClickable = true
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not extend BaseActivity.
        mActivity = context as BaseActivity
        // Created in onAttach, so the presenter already exists before onCreateView and initView
        // run.
        mPresenter = getPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    protected abstract fun bindContentView(): Int

    protected abstract fun getPresenter(): T

    protected abstract fun initView(view: View)

    /**
     * Adds the status bar height as a top margin so content clears the translucent status bar.
     * Only LinearLayout or RelativeLayout params are changed; any other type is assigned back
     * unchanged.
     */
    protected fun calculateMarginTopStatusBar(linearLayout: LinearLayout) {
        val params = linearLayout.layoutParams as ViewGroup.LayoutParams
        if (params is LinearLayout.LayoutParams) {
            params.topMargin = BarUtils.getStatusBarHeight()
        } else if (params is RelativeLayout.LayoutParams) {
            params.topMargin = BarUtils.getStatusBarHeight()
        }
        linearLayout.layoutParams = params
    }

    protected fun stopRefreshing(swipeRefreshLayout: SwipeRefreshLayout) {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun showLoading() {
        mActivity.showLoading()
    }

    override fun hideLoading() {
        mActivity.hideLoading()
    }

    override fun toast(msg: String?) {
        mActivity.toast(msg)
    }

    protected open fun onClickEmptyView() {

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is created on attach but detached each time the view is destroyed.
        mPresenter!!.detachView()
    }
}
