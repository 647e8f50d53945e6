/*
 * Shares an audio URL to QQ through the Tencent SDK, sending a request bundle with a fixed title
 * and summary. The outcome reaches the OnShareListener as onShare(8, 1) on completion, or
 * onShare(8, 2) on error or cancel. An empty URL or a null context returns at once without calling
 * the listener.
 */
package com.evmevex.ustudy.global.share.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evmevex.ustudy.global.share.interfaces.OnShareListener;
import com.evmevex.ustudy.utils.StringUtil;

public class ShareByQQ extends ShareBase {


    protected Tencent mTencent;


    public ShareByQQ(Context context) {
        super(context);
        // One Tencent instance is created per ShareByQQ, using the app id passed here and the
        // given context.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    @Override
    public void share(String url, final OnShareListener listener) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        if (context == null) {
            return;
        }

        // A null listener is tolerated in every callback, so the share still runs with no result
        // reported.
        IUiListener mListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                if (listener != null) {
                    listener.onShare(8, 1);
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (listener != null) {
                    listener.onShare(8, 2);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onShare(8, 2);
                }
            }
        };
        Bundle mBundle = new Bundle();
        // 分享类型：音频
        mBundle.putInt("req_type", 2);
        // 分享的标题
        mBundle.putString("title", "我的录音");
        // 分享的内容
        mBundle.putString("summary", "分享我的录音");
        mBundle.putString("audio_url", url);
        mBundle.putInt("cflag", 1);

        // The context must be an Activity here, or the cast throws ClassCastException.
        mTencent.shareToQQ((Activity) context, mBundle, mListener);
    }

}
