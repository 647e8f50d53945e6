/*
 * A custom view that draws a box filled from the bottom up by a percentage, framed by several
 * stroked outlines. Colors, frame width, corner radius and initial progress come from styled
 * attributes, with defaults. The setters change the fields and call invalidate, so onDraw repaints
 * with the new values. onDraw treats progress as a percentage of the inner height.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evmevex.ustudy.R;

public class SquareProgressBar extends View {

    String TAG = "SquareProgressBar";

    private int  frameBackgroundColor;
    private int  frameColor,progressColor,backgroundColor;
    private float frameWidth,progress;
    private int frameArc;

    private Context mContext;
    private Paint paint;


    public SquareProgressBar(Context context) {
        // Delegates to the three-argument constructor, which reads all the attributes.
        this(context, null, 0);
        mContext = context;
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public SquareProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareProgressBar, defStyle, 0);

        frameBackgroundColor = a.getColor(R.styleable.SquareProgressBar_frameBackgroundColor, Color.parseColor("#f1f4ef"));
        frameColor = a.getColor(R.styleable.SquareProgressBar_frameColor, Color.parseColor("#61BCF9"));
        // Defaults to 3 pixels when the attribute is absent. The drawing offsets are derived from
        // this value.
        frameWidth =  a.getDimension(R.styleable.SquareProgressBar_frameWidth, 3);
        progress =  a.getFloat(R.styleable.SquareProgressBar_progress, 0);
        // Used as both the x and y corner radius of the rounded frames.
        frameArc = a.getInteger(R.styleable.SquareProgressBar_frameArc, 9);
        progressColor = a.getColor(R.styleable.SquareProgressBar_progressColor, Color.parseColor("#B9E6FF"));
        backgroundColor = a.getColor(R.styleable.SquareProgressBar_backgroundColor, Color.parseColor("#FFFFFF"));

        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        a.recycle();
    }

    /**
     * Zero means "keep current". A color value of 0 (fully transparent) can't be set here, and
     * progress of 0 or less is ignored, so resetting to 0 needs setProgress.
     */
    public void setFrameAndProgressColor(int pFrameColor, int pProgressColor, int pFrameBackgroundColor, float pProgress) {
        if (pFrameColor != 0) {
            this.frameColor = pFrameColor;
        }
        if (pProgressColor != 0) {
            this.progressColor = pProgressColor;
        }
        if (pFrameBackgroundColor != 0) {
            this.frameBackgroundColor = pFrameBackgroundColor;
        }
        if (pProgress > 0) {
            this.progress = pProgress;
        }
        invalidate();
    }

    public void setFrameBackgroundColor(int pFrameBackgroundColor) {
        if (pFrameBackgroundColor != 0) {
            this.frameBackgroundColor = pFrameBackgroundColor;
        }
        invalidate();
    }

    /**
     * Unlike the combined setter, this accepts any value, including 0, and stores it unchanged.
     */
    public void setProgress(float pProgress) {

            this.progress = pProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //背景色
        canvas.drawColor(backgroundColor);

        // offset is twice the frame width. With frameWidth 3 and height 100: offset 6, height
        // 100-12-3+2=87, and at progress 50 boxHeight is 43.5. bottom is 100-6-1.5+1=93.5, so the
        // fill spans y 50 to 93.5.
        float offset = frameWidth * 2;
        float height = getHeight() - offset * 2 - frameWidth + 2;
        float boxHeight = (progress / 100) * height;
        float bottom = getHeight() - offset - frameWidth / 2 + 1;
        //进度
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(progressColor);
        // The fill is inset horizontally by offset + frameWidth/2 on each side. For a width of 60
        // with frameWidth 3, it runs from x 7.5 to 52.5.
        canvas.drawRect(new RectF(offset + frameWidth / 2, bottom - boxHeight, getWidth() - offset - frameWidth / 2, bottom), paint);

        //背景边框
        paint.setStrokeWidth(offset);//笔刷的粗细程度
        paint.setColor(frameBackgroundColor);//笔刷颜色
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of width offset centered at offset/2 covers the band from the view edge to
        // offset. This paints the margin around the main frame, including over the fill's edges.
        canvas.drawRoundRect(new RectF(offset / 2, offset / 2, getWidth() - offset / 2, getHeight() - offset / 2), frameArc, frameArc, paint);

        paint.setStrokeWidth(frameWidth);//笔刷的粗细程度
        paint.setColor(frameBackgroundColor);//笔刷颜色
        paint.setStyle(Paint.Style.STROKE);
        // A square-cornered stroke along the very edge fills the outer corners that the rounded
        // stroke above leaves uncovered.
        canvas.drawRect(new RectF(frameWidth / 2, frameWidth / 2, getWidth() - frameWidth / 2, getHeight() - frameWidth / 2), paint);
        //边框
        paint.setStrokeWidth(frameWidth);//笔刷的粗细程度
        paint.setColor(frameColor);//笔刷颜色
        paint.setStyle(Paint.Style.STROKE);
        // Drawn last, so the frameColor outline sits on top of everything else. It is centered on
        // offset and spans offset ± frameWidth/2.
        canvas.drawRoundRect(new RectF(offset, offset, getWidth() - offset, getHeight() - offset), frameArc, frameArc, paint);

    }
}
