/*
 * Runs one spoken-text evaluation through the oral-evaluation SDK and reports its result to an
 * OnReviewFinishedListener. startRecord fills a StartConfig via getCfg and starts the SDK with a
 * callback. stopRecord stores the caller's param and asks the SDK to stop. The SDK then answers
 * through onStop, which passes the parsed result to listener.onSuccess, or through onError, which
 * calls listener.onFail. Each of onStop, onError and onCancel calls clear first, which drops the
 * SDK handle so later stop or cancel calls do nothing.
 */
package com.evmevex.ustudy.ui.home.presenter

import android.app.Activity
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory
import com.unisound.edu.oraleval.sdk.sep15.SDKError
import com.unisound.edu.oraleval.sdk.sep15.utils.OralEvalEnum
import com.evmevex.ustudy.global.Constants
import com.evmevex.ustudy.ui.home.entity.ReviewConfig
import com.evmevex.ustudy.ui.home.entity.YZSResult
import com.evmevex.ustudy.ui.home.interf.MyJavaScriptInterfaceParam
import com.evmevex.ustudy.ui.home.interf.OnReviewFinishedListener
import java.io.File
import java.io.FileOutputStream

/**
 * The listener receives the param given to the latest stopRecord call together with the outcome.
 */
class YunPresenter(val listener: OnReviewFinishedListener) {

    private val mFileDir: File by lazy {
        File(Constants.RECORD_PATH + System.currentTimeMillis() + "/")
    }
    private var recordName: String? = null
    private var opusName: String? = null
    private var recordFileLength: Int = 0
    private var mIOralEvalSDK: IOralEvalSDK? = null
    private var recordFileOut: FileOutputStream? = null
    private var opusFileOut: FileOutputStream? = null

    private var content = "这是一段测试文本"

    /**
     * Set only by stopRecord and read by the onStop and onError callbacks, so it ties a result to
     * the request that stopped it.
     */
    private lateinit var param: MyJavaScriptInterfaceParam.StopRecord



    /**
     * 开始录音
     *
     * @param activity
     * @param content 需要测试的文本
     */
    fun startRecord(activity: Activity, isCn: Boolean, content: String) {
        // The text passed in here is kept only if ReviewConfig supplies an empty oralText;
        // otherwise getCfg overwrites it.
        val startCfg = OralEvalSDKFactory.StartConfig(content)
        getCfg(startCfg, isCn)

        // The returned handle is what stopRecord and cancelRecord act on until clear sets it back
        // to null.
        mIOralEvalSDK = OralEvalSDKFactory.start(activity, startCfg, object : IOralEvalSDK.ICallback {

            override fun onVolume(who: IOralEvalSDK?, value: Int) {
                LogUtils.i("YunPresenter", "onVolume")
            }

            override fun onAsyncResult(who: IOralEvalSDK?, url: String?) {
                LogUtils.i("YunPresenter", "onAsyncResult")
            }

            override fun onCancel() {
                clear()
                LogUtils.i("YunPresenter", "onCancel")
            }

            override fun onError(iOralEvalSDK: IOralEvalSDK?, error: SDKError?, ofError: IOralEvalSDK.OfflineSDKError?) {
                clear()
                LogUtils.i("YunPresenter", "onError")
                // param is assigned only in stopRecord, so an error before any stopRecord call
                // is not reported to the listener.
                if (this@YunPresenter::param.isInitialized) listener.onFail(param)
            }

            override fun onAudioData(iOralEvalSDK: IOralEvalSDK?, bytes: ByteArray?, offset: Int, len: Int) {
                LogUtils.i("YunPresenter", "onAudioData")
            }

            override fun onOpusData(iOralEvalSDK: IOralEvalSDK?, bytes: ByteArray?, offset: Int, len: Int) {
                LogUtils.i("YunPresenter", "onOpusData")
            }

            override fun onStart(iOralEvalSDK: IOralEvalSDK?, audioId: Int) {
                // 开始录音
                LogUtils.i("YunPresenter", "onStart")
            }

            override fun onStop(iOralEvalSDK: IOralEvalSDK?, s: String?, offline: Boolean, url: String,
                                stoptype: IOralEvalSDK.EndReason?) {
                LogUtils.i("YunPresenter", "onStop")
                // Cleared before parsing, so the handle is gone even if parsing the result throws.
                clear()

                LogUtils.i("result====>$s")
                // A null result string ends the session with no listener call at all.
                if (s != null) {
                    val result = GsonUtils.fromJson(s, YZSResult::class.java)
                    result.resourceUrl = url
                    // Reading param requires stopRecord to have run first, since a lateinit
                    // property throws when read before assignment.
                    listener.onSuccess(param, GsonUtils.toJson(result))
                }
            }

            override fun onStartOralEval() {
                // 开始评测
                LogUtils.i("YunPresenter", "onStartOralEval")
            }
        })
    }

    /**
     * Copies defaults from a fresh ReviewConfig into cfg and sets the language from isCn: true
     * gives mode OnlineCH with service type "E", false gives OnlineUS with "A".
     */
    private fun getCfg(cfg: OralEvalSDKFactory.StartConfig, isCn: Boolean) {
        val reviewCfg = ReviewConfig()
        if (!TextUtils.isEmpty(reviewCfg.oralText)) {
            cfg.oralText = reviewCfg.oralText
        }
        if (isCn) cfg.oralEvalMode = OralEvalEnum.OnlineCH else cfg.oralEvalMode = OralEvalEnum.OnlineUS
        cfg.isVadEnable = reviewCfg.isVadEnable
        cfg.vadAfterMs = reviewCfg.vadAfterMs
        cfg.vadBeforeMs = reviewCfg.vadBeforeMs
        cfg.setScoreAdjuest(reviewCfg._scoreAdjuest)
        if (isCn) {
            cfg.setServiceType("E") // 中文评测
        } else {
            cfg.setServiceType("A") // 英文评测
        }
        cfg.isMp3Audio = reviewCfg.mp3Audio
        cfg.uid = reviewCfg.uid
        cfg.online_ip = reviewCfg.online_ip
        cfg.setSecret(reviewCfg.secret)
        cfg.socket_timeout = reviewCfg.socket_timeout
        cfg.setAsyncRecognize(reviewCfg.setAsyncRecognize)
        // 设置是否缓存日志
        cfg.setBufferLog(reviewCfg.bufferLog)
        // 设置连接服务器失败时是否使用离线评测
        cfg.set_useOfflineWhenFailedToConnectToServer(false)
        // 设置是否重试
        cfg.isReTry = false

        cfg.appKey = "YOUR_APP_KEY"
    }

    private fun clear() {
        // Nulling the handle makes stopRecord and cancelRecord no-ops until the next startRecord.
        mIOralEvalSDK = null
        if (recordFileOut != null) {
            recordFileOut!!.close()
            recordFileOut = null
        }
        if (opusFileOut != null) {
            opusFileOut!!.close()
            opusFileOut = null
        }
    }


    /**
     * param is replaced even when no session is running, and in that case no callback follows.
     */
    fun stopRecord(param: MyJavaScriptInterfaceParam.StopRecord) {
        // Assigned before stop() so that the onStop or onError callback sees this request's param.
        this.param = param
        if (mIOralEvalSDK != null) {
            mIOralEvalSDK!!.stop()
        }
    }


    /**
     * Only asks the SDK to cancel; the cleanup happens in the onCancel callback.
     */
    fun cancelRecord() {
        if (mIOralEvalSDK != null) {
            mIOralEvalSDK!!.cancel()
        }
    }

}
