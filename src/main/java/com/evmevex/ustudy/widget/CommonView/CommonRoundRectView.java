/*
 * Draws a rounded rectangle, outlined or filled depending on style, with one line of text centred
 * inside it. The XML constructor reads sizes, colours, text and style from the CommonRoundRectView
 * styleable attributes. The one-argument constructor keeps the field defaults instead, which leave
 * both colours at 0. The setters only change fields, and onDraw reads all of them on each pass.
 */
package com.evmevex.ustudy.widget.CommonView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evmevex.ustudy.R;

public class CommonRoundRectView extends View {

    private Paint paint;
    private int roundColor;
    private int textColor;
    private float roundWidth = 5;
    private float round = 10;
    /**
     * These are the values for style. Any other value leaves the paint's style as it was on the
     * previous draw, which for a new Paint is FILL.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;
    private float textSize = 42;
    private String myText = "重做";
    private int style;
    private Context mContext;

    public CommonRoundRectView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public CommonRoundRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRoundRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CommonRoundRectView, defStyle, 0);
        // The fallback values are raw pixels, not scaled dp or sp.
        roundWidth = array.getDimension(R.styleable.CommonRoundRectView_roundWidth, 5);
        round = array.getDimension(R.styleable.CommonRoundRectView_roundRectRound, 10);
        textSize = array.getDimension(R.styleable.CommonRoundRectView_textSize, 42);
        myText = array.getString(R.styleable.CommonRoundRectView_myText);
        roundColor = array.getColor(R.styleable.CommonRoundRectView_roundColor, Color.parseColor("#7ACD88"));
        textColor = array.getColor(R.styleable.CommonRoundRectView_textColor, Color.parseColor("#7ACD88"));
        style = array.getInteger(R.styleable.CommonRoundRectView_style, STROKE);
        // A missing or empty text attribute becomes an empty string, so onDraw can still measure
        // it.
        if (TextUtils.isEmpty(myText))
            myText = "";
        paint = new Paint();
        paint.setAntiAlias(true);
        array.recycle();
    }

    public void setMyText(String text) {
        myText = text;
        mRefresh();
    }

    /**
     * This setter and the style and text-colour setters do not redraw; call mRefresh afterwards,
     * as setMyText does.
     */
    public void setRoundColor(int color) {
        roundColor = color;
    }

    public void setStyle(int style_type) {
        style = style_type;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void mRefresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(roundColor);
        paint.setAntiAlias(true);
        //设置边框的宽度
        paint.setStrokeWidth(roundWidth);

        //处理空心还是实心
        if (style == STROKE) {
            paint.setStyle(Paint.Style.STROKE);

        } else if (style == FILL) {
            paint.setStyle(Paint.Style.FILL);
        }
        // The rectangle is inset by half the stroke width because a stroke is centred on its path.
        // With a width of 100 and roundWidth 5, the rectangle runs from 2.5 to 97.5, so the whole
        // stroke stays inside the view.
        RectF oval = new RectF(roundWidth / 2, roundWidth / 2,
                getWidth() - roundWidth / 2, getHeight() - roundWidth / 2);
        canvas.drawRoundRect(oval, round, round, paint);
        //文字
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // 左对齐，再按文字宽度手动居中
        paint.setTextAlign(Paint.Align.LEFT);
        Rect rect = new Rect();
        paint.getTextBounds(myText, 0, myText.length(), rect);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the font's top-to-bottom span vertically. With height 100, top -40 and bottom
        // 10, the baseline is (100-10-40)/2+40 = 65, so the text spans 25 to 75.
        int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        // The horizontal start uses integer division: a width of 200 and 60 px text bounds give x
        // = 70.
        canvas.drawText(myText, getMeasuredWidth() / 2 - rect.width() / 2, baseline, paint);
    }
}
