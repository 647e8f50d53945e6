package com.evmevex.ustudy.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 倒计时：setBaseSeconds设定秒数并显示，start后每秒减一，到0停止
 */
public class CountDownChronometer extends AppCompatTextView {

    private int mBaseSeconds;
    private long mEndTime;
    private boolean mRunning;

    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                long remain = (mEndTime - SystemClock.elapsedRealtime() + 999) / 1000;
                if (remain <= 0) {
                    updateText(0);
                    mRunning = false;
                } else {
                    updateText(remain);
                    postDelayed(mTickRunnable, 1000);
                }
            }
        }
    };

    public CountDownChronometer(Context context) {
        super(context);
    }

    public CountDownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops a running countdown and shows the given seconds.
     */
    public void setBaseSeconds(int seconds) {
        stop();
        mBaseSeconds = seconds;
        updateText(seconds);
    }

    /**
     * Counts down from the seconds last set.
     */
    public void start() {
        removeCallbacks(mTickRunnable);
        mEndTime = SystemClock.elapsedRealtime() + mBaseSeconds * 1000L;
        mRunning = true;
        post(mTickRunnable);
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mTickRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    private void updateText(long seconds) {
        setText(DateUtils.formatElapsedTime(seconds));
    }
}
