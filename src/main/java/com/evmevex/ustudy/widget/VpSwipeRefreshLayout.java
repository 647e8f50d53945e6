/*
 * A SwipeRefreshLayout that stops intercepting a gesture once it turns mostly horizontal, so a
 * horizontally scrolling child keeps it. In every other case the decision goes to
 * SwipeRefreshLayout. The start point is recorded on DOWN, and the horizontal flag is cleared on
 * DOWN, UP and CANCEL.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout的子控件viewpager，实现viewpager滑动时SwipeRefreshLayout不触发下拉
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float startY;
    private float startX;
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system touch slop in pixels: the smallest movement counted as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsVpDragger = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the gesture is marked horizontal, every later MOVE in it returns false
                // without checking again.
                if (mIsVpDragger) {
                    return false;
                }

                final float endY = ev.getY();
                final float endX = ev.getX();

                float x = Math.abs(endX - startX);
                float y = Math.abs(endY - startY);

                // The horizontal distance must exceed both the slop and the vertical distance.
                // With slop 16, dx 20 and dy 10 the gesture goes to the child. With dx 20 and dy
                // 25 it stays with the refresh logic.
                if (x > mTouchSlop && x > y) {
                    mIsVpDragger = true;
                    return false;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        //交给父View（SwipeRefreshLayout）处理
        return super.onInterceptTouchEvent(ev);
    }


}
