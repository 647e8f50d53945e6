/*
 * Lets the presenter hand a loaded user record to the profile screen.
 */
package com.evmevex.ustudy.ui.user.view

import com.evmevex.ustudy.base.mvp.BaseMvpView
import com.evmevex.ustudy.model.user.UserInfoResponse

interface CompleteUserInfoView : BaseMvpView {

    fun setUserInfo(user: UserInfoResponse.UserVO)
}
