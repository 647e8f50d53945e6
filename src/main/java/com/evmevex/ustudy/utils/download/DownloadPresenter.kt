/*
 * Downloads a file with Aria through one shared instance that also acts as the task listener.
 * downloadFile takes a file name from the URL and passes it to download. download registers the
 * listener, stores the request in fields, builds the target path from the type, and creates the
 * task. Aria's callbacks then read those fields to report progress, errors and completion to the
 * OnDownloadListener, and they unregister after cancel, failure or completion. All of this state
 * sits in a single set of fields, so a second download started before the first one ends replaces
 * the activity, type, path and listener that the first task's callbacks use.
 */
package com.evmevex.ustudy.utils.download

import android.app.Activity
import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadTaskListener
import com.arialyy.aria.core.task.DownloadTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.evmevex.ustudy.global.Constants
import com.evmevex.ustudy.global.Router
import java.io.File
import kotlin.LazyThreadSafetyMode

class DownloadPresenter : DownloadTaskListener {
    private val TAG = "DownloadPresenter"

    /**
     * Holds the task id returned by Aria's create().
     */
    private var mTaskId: Long = -1
    private lateinit var mActivity: Activity
    private var mDownloadType: Int = -1
    private var mDownloadUrl: String? = null
    private var mFileName: String? = null
    /**
     * These fields are set only in download. Any callback that arrives before download has run
     * would read an uninitialized lateinit field.
     */
    private lateinit var mFilePath: String
    private lateinit var mOnDownloadListener: OnDownloadListener

    companion object {

        /**
         * Built lazily under a lock, so every caller shares this one listener and its fields.
         */
        val INSTANCE: DownloadPresenter by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DownloadPresenter()
        }
    }

    /**
     * 下载文件
     * @param type 下载方式：正常下载、升级下载、下载图片
     * @param downloadUrl 下载地址，文件名取自最后一个"/"与最后一个"."之间
     */
    fun downloadFile(activity: Activity, type: Int, downloadUrl: String, listener: OnDownloadListener) {
        val lastIndexOf = downloadUrl.lastIndexOf("/")
        val lastIndexOf1 = downloadUrl.lastIndexOf(".")
        if (lastIndexOf == -1 || lastIndexOf1 < lastIndexOf) {
            listener.onError("下载地址有误")
            return
        }
        val fileName = downloadUrl.substring(lastIndexOf + 1, lastIndexOf1)
        download(activity, type, downloadUrl, fileName, listener)
    }

    fun download(activity: Activity, type: Int, downloadUrl: String, fileName: String, listener: OnDownloadListener) {
        // Registers again on each call. The terminal callbacks undo it through unRegister.
        Aria.download(this).register()
        mActivity = activity
        mDownloadType = type
        mDownloadUrl = downloadUrl
        mFileName = fileName
        mOnDownloadListener = listener

        var filePathTemp = when (type) {
            DOWNLOAD_TYPE_APK -> Constants.DOWNLOAD_APK_PATH
            DOWNLOAD_TYPE_IMAGE -> Constants.DOWNLOAD_IMAGE_PATH
            else -> Constants.DOWNLOAD_FILE_PATH
        }
        // The extension keeps its dot and comes from the last "." in the whole URL. The directory
        // constant is joined with no separator added. For type APK, name "app" and a URL ending in
        // ".apk", the path is DOWNLOAD_APK_PATH + "app.apk".
        val indexOf = downloadUrl.lastIndexOf(".")
        val fileExtension = downloadUrl.substring(indexOf)
        filePathTemp = "$filePathTemp$fileName$fileExtension"
        mFilePath = filePathTemp
        mTaskId = Aria.download(this).load(downloadUrl)
                .setFilePath(filePathTemp).resetState().create()
    }

    override fun onWait(task: DownloadTask?) {
        LogUtils.d(TAG, "onWait")
    }

    override fun onPre(task: DownloadTask?) {
        LogUtils.d(TAG, "onPre")
    }

    override fun onTaskPre(task: DownloadTask?) {
        LogUtils.d(TAG, "onTaskPre")
    }

    override fun onTaskResume(task: DownloadTask?) {
        LogUtils.d(TAG, "resume")
    }

    override fun onTaskStart(task: DownloadTask?) {
        LogUtils.d(TAG, "onStart")
    }

    override fun onTaskStop(task: DownloadTask?) {
        LogUtils.d(TAG, "stop")
    }

    override fun onTaskCancel(task: DownloadTask?) {
        LogUtils.d(TAG, "cancel")
        unRegister()
    }

    override fun onTaskFail(task: DownloadTask?, e: Exception?) {
        LogUtils.d(TAG, "fail")
        // The listener hears about a failure only when the exception and its message are non-null.
        e?.message?.let { mOnDownloadListener.onError(it) }
        unRegister()
    }

    override fun onTaskComplete(task: DownloadTask?) {
        // UI work is posted to the main thread, but onFinish is called directly afterward, so it
        // may run before the toast or install screen. Images get no toast here because
        // refreshAlbum shows its own.
        mActivity.runOnUiThread {
            when (mDownloadType) {
                DOWNLOAD_TYPE_FILE -> ToastUtils.showShort("下载成功")
                DOWNLOAD_TYPE_APK -> {
                    ToastUtils.showShort("下载成功")
                    Router.gotoInstall(mActivity, File(mFilePath))
                }
                DOWNLOAD_TYPE_IMAGE -> {
                    refreshAlbum(mActivity, File(mFilePath))
                }
            }
        }
        mOnDownloadListener.onFinish(File(mFilePath))
        LogUtils.d(TAG, "onTaskComplete")
        unRegister()
    }

    override fun onTaskRunning(task: DownloadTask?) {
        LogUtils.d(TAG, "running")
        // The guard avoids dividing by zero while the size is unknown. For example, 512000 bytes
        // done of 2048000 gives 25.
        if ((task?.fileSize ?: 0L) > 0L) {
            mOnDownloadListener.onProgress(task?.currentProgress!! * 100 / task.fileSize)
        }
    }

    override fun onNoSupportBreakPoint(task: DownloadTask?) {
        LogUtils.d(TAG, "onNoSupportBreakPoint")
    }

    private fun unRegister() {
        Aria.download(this).unRegister()
    }

    private fun refreshAlbum(context: Activity, file: File) {
        // A missing or empty file is not inserted and only the failure toast is shown.
        if (file.exists() && file.length() > 0) {
            // On Q and later, a row is inserted that points at the file path with a fixed JPEG
            // MIME type. Older versions use insertImage with the file's name as the title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, file.name, null);
            }
            context.runOnUiThread {
                ToastUtils.showShort("保存成功")
            }
        } else {
            context.runOnUiThread {
                ToastUtils.showShort("保存失败")
            }
        }
    }
}
