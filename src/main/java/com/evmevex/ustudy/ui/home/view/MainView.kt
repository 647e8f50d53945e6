/*
 * View contract for the main screen, which receives its tab list.
 */
package com.evmevex.ustudy.ui.home.view

import com.evmevex.ustudy.base.mvp.BaseMvpView
import com.evmevex.ustudy.ui.home.entity.MainTabEntity

interface MainView : BaseMvpView {
    fun showTab(data: MutableList<MainTabEntity>)
}
