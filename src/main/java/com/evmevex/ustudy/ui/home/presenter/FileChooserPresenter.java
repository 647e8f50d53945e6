/*
 * Opens the system content picker on behalf of a WebView and returns the chosen files to it.
 * Either openFileChooser or onShowFileChooser stores the WebView's callback and starts a chooser
 * for images under request code 101. The host activity must then forward its onActivityResult
 * here, and that method routes the result to whichever callback is pending. Each callback is
 * cleared after it receives a value, so one picker launch answers one request.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 打开资源管理器
 */
public class FileChooserPresenter {

    private final static String TAG = "FileChooserPresenter";

    /**
     * Pending single-URI callback set by openFileChooser; it stays null while the array form is in
     * use.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-URI callback set by onShowFileChooser; it takes priority over mUploadMessage
     * when both are set.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 101;
    private AppCompatActivity mActivity;

    public FileChooserPresenter(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 从其他Activity回调过来需重写该方法
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes belong to the host activity, so they are ignored here.
        if (requestCode != FILE_CHOOSER_RESULT_CODE)
            return;
        if (mUploadMessage == null && mUploadCallbackAboveL == null)
            return;
        // A cancelled pick or a missing intent yields null, which still has to be passed on so the
        // callback is answered.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        // The array callback is handled separately because it may receive several URIs from clip
        // data.
        if (mUploadCallbackAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        // Stays null on cancel, so the WebView callback receives null rather than an empty array.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select result arrives as clip data, giving one array slot per item; for
                // example, three items fill results[0] to results[2].
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                        Log.w(TAG, "onActivityResultAboveL: " + results[i].getPath());
                    }
                }
                // When the intent also carries a data string, that single URI replaces any array
                // built from the clip data.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
                Log.w(TAG, "onActivityResultAboveL: " + (results == null ? 0 : results.length));
            }
        }
        // Clearing the field after delivery keeps a later unrelated result from reaching a
        // callback that has already been answered.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * @param uploadMsg
     * @param AcceptType
     * @param capture
     */

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
        Log.w(TAG, "openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
        // Stored until onActivityResult delivers the picked URI.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * 调用前需判断 5.0系统以上
     *  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
     * @param mWebView
     * @param filePathCallback
     * @param fileChooserParams
     * @return
     */

    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Log.w(TAG, "onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)");
        // Stored until onActivityResultAboveL delivers the picked URIs.
        mUploadCallbackAboveL = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
        // Returning true tells the WebView that this code will invoke the callback itself.
        return true;
    }

}
