/*
 * Fades the text color between the selected and normal colors as the pager moves; onSelected and
 * onDeselected set nothing, so the color comes only from onEnter and onLeave.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

/**
 * 两种颜色过渡的指示器标题
 */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // leavePercent 0 gives the selected color, 1 the normal color, and 0.5 the midpoint blend.
        int color = (Integer) mArgbEvaluator.evaluate(leavePercent, mSelectedColor, mNormalColor);
        setTextColor(color);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        int color = (Integer) mArgbEvaluator.evaluate(enterPercent, mNormalColor, mSelectedColor);
        setTextColor(color);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }
}
