/*
 * Presenter bound to WebviewView, adding nothing to BaseMvpPresenter.
 */
package com.evmevex.ustudy.ui.home.presenter

import com.evmevex.ustudy.base.mvp.BaseMvpPresenter
import com.evmevex.ustudy.ui.home.view.WebviewView

class WebviewPresenter(view: WebviewView) : BaseMvpPresenter<WebviewView>(view)
