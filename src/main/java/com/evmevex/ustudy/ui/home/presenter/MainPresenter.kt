/*
 * Builds the navigation tab list for the home screen and pushes it to MainView. The role stored in
 * UserInfo picks both the set of tabs and whether student or teacher drawable selectors are used.
 */
package com.evmevex.ustudy.ui.home.presenter

import android.content.Context

import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.mvp.BaseMvpPresenter
import com.evmevex.ustudy.model.login.UserInfo
import com.evmevex.ustudy.ui.home.entity.MainTabEntity
import com.evmevex.ustudy.ui.home.view.MainView

class MainPresenter(view: MainView) : BaseMvpPresenter<MainView>(view) {

    /**
     * 初始化导航栏
     */
    fun getTabList(context: Context?) {
        val mainTabEntities = mutableListOf<MainTabEntity>()
        // Students get four tabs including 学习足迹; anyone else gets three, with 个人中心 using the third
        // teacher selector.
        if (UserInfo.isStudent(context)) {
            mainTabEntities.apply {
                add(MainTabEntity("首页", R.drawable.student_tab1_selector))
                add(MainTabEntity("随身听", R.drawable.student_tab2_selector))
                add(MainTabEntity("学习足迹", R.drawable.student_tab3_selector))
                add(MainTabEntity("个人中心", R.drawable.student_tab4_selector))
            }
        } else {
            mainTabEntities.apply {
                add(MainTabEntity("首页", R.drawable.teacher_tab1_selector))
                add(MainTabEntity("随身听", R.drawable.teacher_tab2_selector))
                add(MainTabEntity("个人中心", R.drawable.teacher_tab3_selector))
            }
        }
        view?.showTab(mainTabEntities)
    }
}
