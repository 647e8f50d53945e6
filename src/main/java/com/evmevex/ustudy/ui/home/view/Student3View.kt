/*
 * View contract that adds no methods beyond those of BaseMvpView.
 */
package com.evmevex.ustudy.ui.home.view

import com.evmevex.ustudy.base.mvp.BaseMvpView

interface Student3View : BaseMvpView {


}
