/*
 * Collects mutable evaluation settings with defaults: service type, audio and language flags,
 * voice activity timings in milliseconds, a score adjustment factor, user and server identifiers,
 * timeout and log buffering. It implements Serializable, so whole instances can be written with
 * Java serialization.
 */
package com.evmevex.ustudy.ui.home.entity

import java.io.Serializable

class ReviewConfig: Serializable {
    /**
     * 评测类型
     */
    var serviceType = "E"
    var mp3Audio = true
    var isCN = true
    /**
    是否使用被动式调用(主观题) ,主观题目需要被动式调用
     */
    var isVadEnable = false
    /**
     * 单次发音主观题题目文本
     */
    var oralText: String? = null

    var setAsyncRecognize = false

    /**
     * V开始时间
     */
    var vadBeforeMs = 1000

    /**
     * V结束时间
     */
    var vadAfterMs = 1000
    var _scoreAdjuest = 1.8f
    /**
     * 用户唯一标识
     */
    var uid = ""
    /**
     * sdk服务器地址
     */
    var online_ip = ""

    /**
     * 密钥
     */
    var secret = "YOUR_SECRET_HERE"
    var socket_timeout = 0
    var bufferLog = true

    /**
     * Explicit no-argument constructor; every field keeps its declared default.
     */
    constructor()

}
