package com.evmevex.ustudy.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 列表条目下半部分的展开/收起动画，通过bottomMargin实现：
 * 收起时bottomMargin为负的视图高度且视图GONE，展开时bottomMargin为0
 */
public class ViewExpandAnimation extends Animation {
    private static final int DURATION = 300;

    private View mAnimationView;
    private ViewGroup.MarginLayoutParams mViewLayoutParams;
    private int mMarginStart;
    private int mMarginEnd;
    private boolean mIsVisibleAfter;

    /**
     * Toggles: a collapsed view expands, an expanded one collapses.
     */
    public ViewExpandAnimation(View view) {
        this(view, false);
    }

    /**
     * With collapse true the view always collapses.
     */
    public ViewExpandAnimation(View view, boolean collapse) {
        setDuration(DURATION);
        mAnimationView = view;
        mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mMarginStart = mViewLayoutParams.bottomMargin;
        if (collapse || mMarginStart == 0) {
            int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
            mMarginEnd = -height;
        } else {
            mMarginEnd = 0;
        }
        mIsVisibleAfter = mMarginEnd == 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            mAnimationView.requestLayout();
        } else {
            mViewLayoutParams.bottomMargin = mMarginEnd;
            mAnimationView.requestLayout();
            if (!mIsVisibleAfter) {
                mAnimationView.setVisibility(View.GONE);
            }
        }
    }
}
