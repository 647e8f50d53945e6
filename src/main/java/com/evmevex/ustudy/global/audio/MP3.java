package com.evmevex.ustudy.global.audio;

/**
 * An audio item: where to play it from (a local path or a URL).
 */
public interface MP3 {
    String getMp3FilePath();
}
