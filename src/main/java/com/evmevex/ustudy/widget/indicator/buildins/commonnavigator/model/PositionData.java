/*
 * Holds a tab's pixel bounds; width and height subtract opposite edges, and horizontalCenter adds
 * half the width, truncated.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.model;

/**
 * 保存标签的位置，供指示器绘制
 */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
