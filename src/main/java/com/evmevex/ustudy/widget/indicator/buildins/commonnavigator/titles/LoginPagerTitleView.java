/*
 * Keeps the parent's color swap on selection and adds the bold default typeface for the selected
 * tab, switching back to the plain default when it is deselected.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 登录方式标签：选中的标签加粗
 */
public class LoginPagerTitleView extends SimplePagerTitleView {

    public LoginPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}
