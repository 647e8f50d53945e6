/*
 * Loads and submits the profile data a user must complete, and builds the grade and class lists
 * for its pickers. getUserInfoByLoginToken asks UxueUserApi for the current user and passes the
 * result to the view. completeUserInfo sends the entered fields through UserApi. Both calls report
 * through an rx Subscriber and treat only a non-null response with code 200 as success. After a
 * successful submit, the values are written to the local UserInfo store and the calling activity
 * is closed.
 */
package com.evmevex.ustudy.ui.user.presenter

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.evmevex.ustudy.YyxxApplication
import com.evmevex.ustudy.api.UserApi
import com.evmevex.ustudy.api.UxueUserApi
import com.evmevex.ustudy.base.mvp.BaseActivity
import com.evmevex.ustudy.base.mvp.BaseMvpPresenter
import com.evmevex.ustudy.model.login.UserInfo
import com.evmevex.ustudy.model.register.EmailResponse
import com.evmevex.ustudy.model.user.UserInfoResponse
import com.evmevex.ustudy.ui.user.view.CompleteUserInfoView
import com.evmevex.ustudy.utils.GradeUtil
import rx.Subscriber

class CompleteUserInfoPresenter(view: CompleteUserInfoView) : BaseMvpPresenter<CompleteUserInfoView>(view) {


    /**
     * A thrown error and a non-200 response both end in the same "please retry later" toast. The
     * safe call on view skips the update when view is null.
     */
    fun getUserInfoByLoginToken() {
        UxueUserApi.getInstance().getUserInfoByLoginToken(YyxxApplication.getInstance(), object : Subscriber<UserInfoResponse>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable) {
                LogUtils.i("e----"+e.message)
                ToastUtils.showShort("获取用户信息失败,请稍后重试")
            }

            override fun onNext(t: UserInfoResponse?) {
                if (t != null && t.code == 200) {
                    view?.setUserInfo(t.user)
                } else {
                    ToastUtils.showShort("获取用户信息失败,请稍后重试")
                }
            }
        })
    }

    /**
     * Returns 100 fixed labels, "1 班级" through "100 班级", so list position p holds class p + 1
     * (position 0 is "1 班级").
     */
    fun getClassList(): List<String> {
        val list = ArrayList<String>()
        for (index in 1..100) {
            list.add(index.toString() + " 班级")
        }
        return list
    }

    /**
     * Returns nine grade names taken from GradeUtil for indices 1 to 9, so position p holds the
     * name of grade p + 1.
     */
    fun getGradeList(): List<String> {
        val list = ArrayList<String>()
        for (index in  1..9) {
            list.add(GradeUtil.getInstance().getGradeName(index))
        }
        return list
    }

    fun completeUserInfo(activity: BaseActivity, name: String, number: String, schoolId: String, schoolName: String, grade: String, classId: String) {
        UserApi.getInstance().completeUserInfo(activity, name, number, schoolId, schoolName, grade, classId, object : Subscriber<EmailResponse>() {
            override fun onError(e: Throwable) {
                (e as java.lang.Throwable).printStackTrace()
                activity.toast("网络异常，请稍后再试")
            }

            override fun onNext(t: EmailResponse?) {
                // The submitted number is stored under the "stuStatus" key, and both completion
                // flags are set to false. grade is sent to the server but is not stored here.
                if (t != null && t.code == 200) {
                    activity.toast("完善信息成功")
                    UserInfo.setUserInfo(activity, "name", name)
                    UserInfo.setUserInfo(activity, "stuStatus", number)
                    UserInfo.setUserInfo(activity, "schoolId", schoolId)
                    UserInfo.setUserInfo(activity, "schoolName", schoolName)
                    UserInfo.setUserInfo(activity, "classId", classId)
                    UserInfo.setUserInfo(activity, "completeSchool", false)
                    UserInfo.setUserInfo(activity, "completeStuStatus", false)
                    activity.finish()
                } else {
                    // This runs for a null response too. In that case t?.msg is null and the toast
                    // receives null.
                    activity.toast(t?.msg)
                }
            }

            override fun onCompleted() {
            }

        })
    }
}
