/*
 * Adds nothing to SimplePagerTitleView's text setup, padding and color swap beyond its own
 * constructor.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles;

import android.content.Context;

/**
 * 选择城市/学校标签：第一个标签的文字会换成选中的城市名
 */
public class SchoolPickerTitleView extends SimplePagerTitleView {

    public SchoolPickerTitleView(Context context) {
        super(context);
    }
}
