package com.evmevex.ustudy.global.audio;

/**
 * 音频状态监听
 * Every callback has an empty default, so a listener overrides only what it needs.
 */
public abstract class AudioStatusListener {

    /*
      选中音频，duration 为毫秒
    */
    public void onSelect(int index, int duration) {

    }

    /*
      开始播放
    */
    public void onPlay() {

    }

    /*
      停止
    */
    public void onStop() {

    }

    /*
      播放完成
    */
    public void onCompletion() {

    }

    /*
      播放进度
    */
    public void onProgress(int progress) {

    }

    /**
     * Returning true cancels the start. Returns false unless overridden.
     */
    public boolean onPlayIntercepted() {
        return false;
    }
}
