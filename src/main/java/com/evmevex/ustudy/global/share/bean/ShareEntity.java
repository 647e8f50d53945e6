/*
 * Holds the image address of content to share, read through getImgUrl.
 */
package com.evmevex.ustudy.global.share.bean;

/**
 * 分享内容
 */
public class ShareEntity {

    private String imgUrl;   //分享图片地址

    public String getImgUrl() {
        return imgUrl;
    }
}
