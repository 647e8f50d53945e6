/*
 * Shares a local file through the WeChat OpenSDK and learns the outcome from a broadcast rather
 * than a direct callback. registerWeixinReceiver must be called before share, and
 * unregisterWeixinReceiver afterwards. The receiver reads the "weixin_result" extra and calls the
 * listener saved by the latest share call with the channel given to the constructor, passing
 * result 1 when the code is 0 and result 2 otherwise.
 */
package com.evmevex.ustudy.global.share.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evmevex.ustudy.global.share.bean.ShareEntity;
import com.evmevex.ustudy.global.share.interfaces.OnShareListener;
import com.evmevex.ustudy.global.share.util.ManifestUtil;

public class ShareByWeixin extends ShareBase {

    private IWXAPI api;

    private int mTargetScene = 0;

    private ShareEntity data;

    private OnShareListener listener;

    private int channel;

    private WeixinShareReceiver receiver;

    public ShareByWeixin(Context context, int channel) {
        super(context);
        // Replaces the context stored by the superclass with the application context, so receiver
        // registration and the API object do not hold an activity.
        this.context = context.getApplicationContext();
        this.channel = channel;
        // The WeChat app id is read from the manifest through ManifestUtil.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), ManifestUtil.getWeixinKey(this.context));
    }

    /**
     * Each call creates a new receiver, and the field keeps only the latest, which is the one
     * unregisterWeixinReceiver removes.
     */
    public void registerWeixinReceiver() {
        receiver = new WeixinShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.financial360.nicaifu.share.action.WEIXIN_CALLBACK");
        context.registerReceiver(receiver, filter);
    }

    public void unregisterWeixinReceiver() {
        if (context != null) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }

    private void start() {
        if (api.isWXAppInstalled()) {
            data.getImgUrl();
        } else {
            if (listener != null) {
                listener.onShare(channel, 2);
            }
        }
    }


    @Override
    public void share(String url, OnShareListener onListener) {
        // With a null listener nothing is sent, since the receiver would have nobody to report to.
        if (onListener == null) {
            return;
        }
        listener = onListener;
        // Reports result 2 to the listener when WeChat is not installed.
        if (!api.isWXAppInstalled()) {
            if (listener != null) {
                listener.onShare(channel, 2);
            }
        }
        WXFileObject file = new WXFileObject();
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        file.setContentLengthLimit(10 * 1024 * 1024);
        // The url argument is used as a local file path, not a web link.
        file.setFilePath(url);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = file;
        msg.title = "我的录音";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "file" plus the current milliseconds, for example "file12345".
        req.transaction = buildTransaction("file");
        req.message = msg;
        req.scene = mTargetScene;
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        // A null type yields the bare millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private class WeixinShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the "weixin_result" extra are ignored.
            if (intent.hasExtra("weixin_result")) {
                int errCode = intent.getIntExtra("weixin_result", -2);
                if (errCode == 0) {
                    if (listener != null) {
                        listener.onShare(channel, 1);
                    }
                } else {
                    if (listener != null) {
                        listener.onShare(channel, 2);
                    }
                }
            }
        }
    }
}
