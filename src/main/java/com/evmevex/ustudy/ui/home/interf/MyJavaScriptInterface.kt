/*
 * Exposes methods that page JavaScript can call through a WebView bridge: a logout hook and start
 * and stop recording commands. Recording arguments arrive as JSON strings. Gson parses them into
 * MyJavaScriptInterfaceParam classes, which are handed to the YunPresenter, and each recording
 * call also shows a toast.
 */
package com.evmevex.ustudy.ui.home.interf

import android.Manifest
import android.app.Activity
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.just.agentweb.AgentWeb
import com.evmevex.ustudy.model.login.UserInfo
import com.evmevex.ustudy.ui.home.presenter.YunPresenter
import com.evmevex.ustudy.utils.AppUtil

class MyJavaScriptInterface {
    private var mAgentWeb: AgentWeb? = null
    private var mYunPresenter: YunPresenter? = null
    private var mActivity: Activity? = null

    constructor() {

    }

    constructor(agentWeb: AgentWeb, activity: Activity) : this() {
        mAgentWeb = agentWeb
        mActivity = activity
    }

    constructor(yunPresenter: YunPresenter, activity: Activity) : this() {
        mYunPresenter = yunPresenter
        mActivity = activity
    }

    @JavascriptInterface
    fun login(msg: String) {
        UserInfo.setUserInfo(mActivity, "passWord", "")
        UserInfo.setUserInfo(mActivity, "loginToken", "")
        AppUtil.loginOut(mActivity)
    }

    @JavascriptInterface
    fun startRecord(json: String) {
        // The JSON is parsed and recording started only from onGranted, after the audio and
        // storage permissions are requested; onDenied leaves everything untouched.
        PermissionUtils.permission(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(granted: MutableList<String>) {
                        val startRecord = GsonUtils.fromJson(json,
                                MyJavaScriptInterfaceParam.StartRecord::class.java)
                        // The flag is true only when langType equals LANG_TYPE_CN, so a page
                        // sending langType 2 asks for Chinese and any other number gives false.
                        // The ?. call is skipped when the object was built without a YunPresenter.
                        mYunPresenter?.startRecord(mActivity!!, startRecord.langType == LANG_TYPE_CN, startRecord.content)
                        Toast.makeText(mActivity, "开始录音", Toast.LENGTH_LONG).show()
                    }

                    override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    }
                })
                .request()
    }

    @JavascriptInterface
    fun stopRecord(json: String) {
        // StopRecord carries the page's success and fail strings to the presenter as one object.
        val stopRecord =
                GsonUtils.fromJson(json, MyJavaScriptInterfaceParam.StopRecord::class.java)
        mYunPresenter?.stopRecord(stopRecord)
        Toast.makeText(mActivity, "停止录音", Toast.LENGTH_LONG).show()
    }
}
