package com.evmevex.ustudy.global.audio;

/**
 * 播放模式
 */
public enum AudioPlayMode {
    SINGLE,         //单个文件
    SINGLE_ASSERT,  //单个assets文件
    LIST,           //列表顺序播放
    LOOP            //列表循环播放
}
