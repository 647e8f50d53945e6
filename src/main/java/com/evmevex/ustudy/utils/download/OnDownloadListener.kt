/*
 * Callbacks a caller supplies to receive download progress, results and errors.
 */
package com.evmevex.ustudy.utils.download

import java.io.File

interface OnDownloadListener {

    fun onStartDownload()

    fun onProgress(progress: Long)

    fun onFinish(file: File)

    fun onError(msg: String)
}
