/*
 * A RelativeLayout that logs each size change and forwards the new and old dimensions to one
 * optional listener. Measuring and layout are left to the parent class. Only one listener is held:
 * setting another replaces it, and null stops forwarding.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {
    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On the first layout oldw and oldh are 0, so a listener first sees values such as (1080,
        // 1920, 0, 0).
        Log.i("TEST","onSizeChanged: w:"+w+"--h:"+h+"---oldw:"+oldw+"---oldh:"+oldh);
        if (listener != null){
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }




    private  OnSizeChangedListener listener;

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener){
        this.listener = listener;
    }
}
