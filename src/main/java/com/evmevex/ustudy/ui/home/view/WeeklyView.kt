/*
 * View contract for the weekly screen, which receives separate Chinese and English item lists.
 */
package com.evmevex.ustudy.ui.home.view

import com.evmevex.ustudy.base.mvp.BaseMvpView
import com.evmevex.ustudy.ui.home.entity.WeeklyItemEntity

interface WeeklyView : BaseMvpView {

    fun showChinese(data: MutableList<WeeklyItemEntity>)
    fun showEnglish(data: MutableList<WeeklyItemEntity>)
}
