// Stand-in for happy-bubble's BubbleLayout (not served by any registry here): a rounded box with a
// small triangle on top pointing at the clicked view.
package com.xujiaji.happybubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBubbleColor = 0xFFFFFFFF;
    private int mBubbleRadius;
    private int mLookWidth;
    private int mLookLength;

    public BubbleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        mBubbleRadius = Util.dpToPx(context, 8);
        mLookWidth = Util.dpToPx(context, 13);
        mLookLength = Util.dpToPx(context, 12);
        updatePadding();
    }

    public void setBubbleColor(int bubbleColor) {
        mBubbleColor = bubbleColor;
        invalidate();
    }

    public void setBubbleRadius(int bubbleRadius) {
        mBubbleRadius = bubbleRadius;
        updatePadding();
    }

    public void setLookWidth(int lookWidth) {
        mLookWidth = lookWidth;
        invalidate();
    }

    public void setLookLength(int lookLength) {
        mLookLength = lookLength;
        updatePadding();
    }

    private void updatePadding() {
        setPadding(mBubbleRadius, mLookLength + mBubbleRadius / 2, mBubbleRadius, mBubbleRadius / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mPath.reset();
        mPath.addRoundRect(new RectF(0, mLookLength, w, h), mBubbleRadius, mBubbleRadius, Path.Direction.CW);
        // The look is always drawn on the top edge, centred; happy-bubble's BubbleLayout can put
        // it on any side at a set position.
        mPath.moveTo(w / 2 - mLookWidth / 2f, mLookLength);
        mPath.lineTo(w / 2, 0);
        mPath.lineTo(w / 2 + mLookWidth / 2f, mLookLength);
        mPath.close();
        mPaint.setColor(mBubbleColor);
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
