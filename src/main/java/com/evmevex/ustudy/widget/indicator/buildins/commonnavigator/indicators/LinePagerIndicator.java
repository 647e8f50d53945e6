/*
 * Draws one filled, optionally rounded bar along the bottom edge that slides and stretches between
 * two tabs as the pager scrolls. Only onPageScrolled moves it: it picks the current and next tab
 * from the list given to onPositionDataProvide, blends the paint between two configured colors,
 * interpolates the left and right edges separately, and invalidates so onDraw paints the stored
 * rectangle. The setters take effect at the next scroll.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * 直线viewpager指示器，画在标签底部，随翻页在两个标签间移动
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /**
     * Any mode other than MODE_EXACTLY takes the tab's full left and right edges.
     */
    public static final int MODE_MATCH_EDGE = 0;   // 直线宽度 == title宽度
    public static final int MODE_EXACTLY = 2;      // 直线宽度 == mLineWidth

    private int mMode = MODE_MATCH_EDGE;

    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();

    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;

    private Paint mPaint;
    private List<PositionData> mPositionDataList;
    private List<Integer> mColors;
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    /**
     * Filled by onPageScrolled and drawn as it stands; until the first scroll it is the empty
     * rectangle, so nothing shows.
     */
    private RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // Sizes are dp times density, e.g. density 2 gives a 6 px high, 20 px wide line;
        // mRoundRadius stays 0, so corners are square until set.
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }

        // The color index wraps: with three colors, position 4 blends color 1 into color 2 by
        // positionOffset, so 0.5 gives the halfway color; without colors the paint keeps its
        // previous color.
        if (mColors != null && mColors.size() > 0) {
            int currentColor = mColors.get(Math.abs(position) % mColors.size());
            int nextColor = mColors.get(Math.abs(position + 1) % mColors.size());
            mPaint.setColor((Integer) mArgbEvaluator.evaluate(positionOffset, currentColor, nextColor));
        }

        // 越界时取最近的一个
        int last = mPositionDataList.size() - 1;
        // Clamping both indices means that on the last of three tabs, position 2, current and next
        // are both tab 2, so the line holds still.
        PositionData current = mPositionDataList.get(Math.max(0, Math.min(position, last)));
        PositionData next = mPositionDataList.get(Math.max(0, Math.min(position + 1, last)));

        float leftX;
        float nextLeftX;
        float rightX;
        float nextRightX;
        if (mMode == MODE_EXACTLY) {
            leftX = current.mLeft + (current.width() - mLineWidth) / 2;
            nextLeftX = next.mLeft + (next.width() - mLineWidth) / 2;
            rightX = current.mLeft + (current.width() + mLineWidth) / 2;
            nextRightX = next.mLeft + (next.width() + mLineWidth) / 2;
        } else {
            leftX = current.mLeft;
            nextLeftX = next.mLeft;
            rightX = current.mRight;
            nextRightX = next.mRight;
        }

        // Separate interpolators for the two edges let one edge lead the other, so the line
        // stretches mid-scroll and shrinks back as positionOffset reaches 1.
        mLineRect.left = leftX + (nextLeftX - leftX) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = rightX + (nextRightX - rightX) * mEndInterpolator.getInterpolation(positionOffset);
        mLineRect.top = getHeight() - mLineHeight;
        mLineRect.bottom = getHeight();

        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    /**
     * Passing null restores linear easing, so onPageScrolled never interpolates through null.
     */
    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }
}
