package com.evmevex.ustudy.global.share.interfaces;

/**
 * 分享渠道
 */
public interface IShareBase {
    /**
     * url is whatever the channel shares: a web address or a local file path.
     */
    void share(String url, OnShareListener listener);
}
