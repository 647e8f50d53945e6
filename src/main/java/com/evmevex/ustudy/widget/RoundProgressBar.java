package com.evmevex.ustudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evmevex.ustudy.R;

/**
 * 圆环进度条：底色圆环上从顶部顺时针画出进度弧
 * setProgress may be called from a worker thread, so it redraws with postInvalidate.
 */
public class RoundProgressBar extends View {

    private Paint mPaint;

    private int mCircleColor;           //圆环的颜色

    private int mCircleProgressColor;   //圆环进度的颜色

    private float mRoundWidth;          //圆环的宽度

    private int mMax;                   //最大进度

    private int mProgress;              //当前进度

    private RectF mOval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);

        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        mCircleColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
        mCircleProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff20a6fe);
        mRoundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
        mMax = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) - mRoundWidth / 2;

        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(centerX, centerY, radius, mPaint);

        if (mMax > 0 && mProgress > 0) {
            mOval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            mPaint.setColor(mCircleProgressColor);
            canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
        }
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        this.mMax = max;
    }

    public synchronized void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

    public void setCircleColor(int circleColor) {
        this.mCircleColor = circleColor;
        postInvalidate();
    }

    public void setCircleProgressColor(int circleProgressColor) {
        this.mCircleProgressColor = circleProgressColor;
        postInvalidate();
    }
}
