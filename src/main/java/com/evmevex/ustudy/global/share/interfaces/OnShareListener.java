package com.evmevex.ustudy.global.share.interfaces;

/**
 * 分享结果回调
 */
public interface OnShareListener {
    /**
     * @param channel 分享渠道
     * @param status  1 成功，2 失败或取消
     */
    void onShare(int channel, int status);
}
