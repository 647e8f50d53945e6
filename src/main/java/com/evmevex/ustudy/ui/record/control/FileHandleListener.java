/*
 * Single-method callback that hands a string message to its implementer.
 */
package com.evmevex.ustudy.ui.record.control;

/**
 * 文件扫描listener
 */
public interface FileHandleListener {
    void scanCompleted(String message);
}
