package com.evmevex.ustudy.base.mvp

/**
 * mvp - view 接口父类
 *
 */
interface BaseMvpView {

    /**
     * 土司提示信息
     */
    fun toast(msg: String?)

    /**
     * Meant to be called in pairs with hideLoading. Fragments pass both calls to their host
     * activity.
     */
    fun showLoading()

    fun hideLoading()
}
