/*
 * Keeps the view passed to the constructor in a weak reference and also in the view property. Rx
 * subscriptions are collected in a CompositeSubscription created on first use. detachView clears
 * both references and unsubscribes everything, but only while the weak reference still resolves.
 */
package com.evmevex.ustudy.base.mvp

import java.lang.ref.WeakReference
import rx.Subscription
import rx.subscriptions.CompositeSubscription

open class BaseMvpPresenter<V : BaseMvpView>(view: V) {
    private var mViewWeakReference: WeakReference<V>? = null
    var view: V? = null
        private set

    protected var mCompositeSubscription: CompositeSubscription? = null

    fun detachView() {
        if (isViewAttached()) {
            mViewWeakReference!!.clear()
            mViewWeakReference = null
            view = null
            mCompositeSubscription?.unsubscribe()
            // An unsubscribed CompositeSubscription unsubscribes anything added later, so it is
            // dropped and addSubscription builds a new one.
            mCompositeSubscription = null
            System.gc() //提醒系统及时回收
        }
    }

    init {
        mViewWeakReference = WeakReference(view)
        this.view = mViewWeakReference?.get()
    }

    /**
     * Returns false after detachView or once the view has been collected, and detachView then does
     * nothing.
     */
    private fun isViewAttached(): Boolean {
        return mViewWeakReference != null && mViewWeakReference!!.get() != null
    }

    /**
     * 添加订阅者
     */
    protected open fun addSubscription(s: Subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = CompositeSubscription()
        }
        mCompositeSubscription!!.add(s)
    }
}
