/*
 * Loads one page of weekly list items through BookApi and routes them to the Chinese or English
 * view method by type. The subscription is registered with addSubscription, and each subscriber
 * keeps the type of its own request.
 */
package com.evmevex.ustudy.ui.home.presenter

import android.text.TextUtils

import com.evmevex.ustudy.api.BookApi
import com.evmevex.ustudy.base.mvp.BaseMvpPresenter
import com.evmevex.ustudy.ui.home.entity.WeeklyResponse
import com.evmevex.ustudy.ui.home.view.WeeklyView

import rx.Subscriber

class WeeklyPresenter(view: WeeklyView) : BaseMvpPresenter<WeeklyView>(view) {

    /**
     * Each request asks for the given page with a fixed page size of 10.
     */
    fun getWeeklyList(type: Int, page: Int) {
        addSubscription(
            BookApi.getInstance().getWeeklyList(getWeeklySubscriber(type), type, page, 10)
        )
    }

    private fun getWeeklySubscriber(type: Int): Subscriber<*> {
        return object : Subscriber<WeeklyResponse>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                (e as java.lang.Throwable).printStackTrace()
                view?.toast(e.message)
            }

            override fun onNext(response: WeeklyResponse?) {
                // A blank or missing server msg becomes an empty string for the failure toast.
                val msg =
                    if (TextUtils.isEmpty(response?.msg)) {
                        ""
                    } else {
                        response?.msg
                    }
                if (response != null && response.code == 200) {
                    // Type 2 goes to showChinese and any other type to showEnglish; a code-200
                    // response with a null list shows nothing.
                    if (2 == type) {
                        val list = response.data?.list
                        if (list != null) {
                            view?.showChinese(list)
                        }
                    } else {
                        val list = response.data?.list
                        if (list != null) {
                            view?.showEnglish(list)
                        }
                    }
                } else {
                    view?.toast(msg)
                }
            }
        }
    }
}
