package com.evmevex.ustudy.base.mvp

/**
 * Screen with a presenter. The presenter lets go of the view when the screen is destroyed.
 */
abstract class BaseMvpActivity<P : BaseMvpPresenter<*>> : BaseActivity(), BaseMvpView {

    abstract fun getPresenter(): P

    override fun onDestroy() {
        super.onDestroy()
        getPresenter().detachView()
    }
}
