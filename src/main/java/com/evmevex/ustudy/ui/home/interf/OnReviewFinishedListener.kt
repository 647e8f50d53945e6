/*
 * Reports a review outcome for a StopRecord; success also carries a result string.
 */
package com.evmevex.ustudy.ui.home.interf

interface OnReviewFinishedListener {
    fun onFail(param: MyJavaScriptInterfaceParam.StopRecord)
    fun onSuccess(param: MyJavaScriptInterfaceParam.StopRecord, result: String)
}
