/*
 * Gson targets for the start and stop recording JSON arguments.
 */
package com.evmevex.ustudy.ui.home.interf

object MyJavaScriptInterfaceParam {
    class StartRecord(val langType: Int, val content: String)
    class StopRecord(val success: String, val fail: String)
}
