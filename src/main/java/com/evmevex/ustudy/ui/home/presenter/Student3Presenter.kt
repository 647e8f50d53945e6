/*
 * Presenter bound to Student3View with nothing beyond BaseMvpPresenter.
 */
package com.evmevex.ustudy.ui.home.presenter

import com.evmevex.ustudy.base.mvp.BaseMvpPresenter
import com.evmevex.ustudy.ui.home.view.Student3View

class Student3Presenter(view: Student3View) : BaseMvpPresenter<Student3View>(view)
