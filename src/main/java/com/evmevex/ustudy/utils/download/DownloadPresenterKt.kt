@file:JvmName("DownloadPresenterKt")

package com.evmevex.ustudy.utils.download

/**
 * 下载文件
 */
const val DOWNLOAD_TYPE_FILE = 1
/**
 * 下载apk
 */
const val DOWNLOAD_TYPE_APK = 2
/**
 * 下载图片
 */
const val DOWNLOAD_TYPE_IMAGE = 3
