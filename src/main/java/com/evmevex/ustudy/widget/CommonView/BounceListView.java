/*
 * Adds stretch feedback at the ends of a list. A zero-height white header and footer are added at
 * init, and onScroll keeps the first visible position and item counts so that onTouchEvent can
 * tell whether the list is at its top or bottom edge. Once a drag is anchored at such an edge, its
 * vertical distance times PULL_FACTOR becomes the header height when pulling down, or the footer
 * height when pushing up. On release or cancel, two ValueAnimator instances sharing one
 * interpolator shrink each spacer from its current height back to zero over 400 ms, setting its
 * layout params on every frame.
 */
package com.evmevex.ustudy.widget.CommonView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 具有弹性效果的ListView
 */
public class BounceListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "PullListView";

    private static final int PULL_BACK_REDUCE_STEP = 1;
    private static final int PULL_BACK_TASK_PERIOD = 700;

    /**
     * Dragged distance is halved before it becomes a spacer height, so the stretch lags behind the
     * finger: a 120 px drag gives a 60 px spacer.
     */
    private static final float PULL_FACTOR = 0.5f;

    private View headView;
    private View footerView;

    private int currentScrollState;

    /**
     * Copied from onScroll. The positions include the header and footer, so index 0 means the
     * spacer header is the first visible position.
     */
    private int firstItemIndex;

    private int totalItemCount;

    private int visibleItemCount;

    /**
     * True while the current gesture is anchored at startY. It is set when the drag is at an edge
     * and cleared after the release animations start.
     */
    private boolean isRecorded;

    private int startY;

    private int startPushY;

    private Interpolator interpolator = new AccelerateDecelerateInterpolator();

    private ScheduledExecutorService scheduler;

    private float pushProgressLastValue;
    private ValueAnimator pushProgressValueAnimator;

    private float progressLastValue;
    private ValueAnimator progressValueAnimator;

    public BounceListView(Context context) {
        super(context);
        init();
    }

    private void initValueAnimator() {
        progressValueAnimator = new ValueAnimator();
        progressValueAnimator.setInterpolator(interpolator);
        progressValueAnimator.addUpdateListener(new ProgressAnimatorListener());
    }

    private void initPushValueAnimator() {
        pushProgressValueAnimator = new ValueAnimator();
        pushProgressValueAnimator.setInterpolator(interpolator);
        pushProgressValueAnimator.addUpdateListener(new PushProgressAnimatorListener());
    }

    /**
     * Animates the footer height from its height at release down to zero. pushProgressLastValue is
     * reset first and then follows each frame's value.
     */
    private void startPushProgressValueAnimator(int from) {
        if (pushProgressValueAnimator != null) {
            pushProgressLastValue = 0;
            pushProgressValueAnimator.setFloatValues(from, 0);
            pushProgressValueAnimator.setDuration(400);
            pushProgressValueAnimator.start();
        }
    }

    /**
     * Animates the header the same way. For example, from 80 the header eases from 80 px to 0 over
     * 400 ms.
     */
    public void startAnimator(int from) {
        if (progressValueAnimator != null) {
            progressLastValue = 0;
            progressValueAnimator.setFloatValues(from, 0);
            progressValueAnimator.setDuration(400);
            progressValueAnimator.start();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int State) {
        currentScrollState = State;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initValueAnimator();

        initPushValueAnimator();

        // The view listens to its own scrolling. Replacing this listener would stop the edge
        // fields from updating, and the bounce would then work from stale positions.
        setOnScrollListener(this);

        headView = new View(getContext());
        headView.setBackgroundColor(Color.WHITE);
        // A zero height keeps the spacer invisible until a drag stretches it.
        headView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headView);

        footerView = new View(getContext());
        footerView.setBackgroundColor(Color.WHITE);
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addFooterView(footerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstItemIndex == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                // This test runs separately from the top test, so a list whose items all fit on
                // screen arms the bounce in both directions.
                if (firstItemIndex + visibleItemCount >= totalItemCount) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list is anchored where it first reaches an edge, so the
                // stretch is measured from that point and not from the touch-down point.
                if (!isRecorded && firstItemIndex == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                if (!isRecorded && firstItemIndex + visibleItemCount >= totalItemCount) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                if (!isRecorded) {
                    return super.onTouchEvent(ev);
                }

                int tmpY = (int) ev.getY();
                int change = tmpY - startY;

                // Upward movement stretches the footer: with startY at 300 and the finger at 200,
                // the footer becomes (300-200)*0.5 = 50 px. The event still goes to the list, so
                // it keeps scrolling.
                if (change < 0) {
                    int height = (int) ((startY - tmpY) * PULL_FACTOR);
                    footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                    footerView.invalidate();
                    return super.onTouchEvent(ev);
                }

                // Downward movement stretches the header the same way. The footer keeps whatever
                // height it last had.
                int realHeight = (int) (change * PULL_FACTOR);
                headView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, realHeight));
                headView.invalidate();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both spacers animate back even if only one was stretched; an animator that
                // starts from 0 just holds 0.
                if (isRecorded) {
                    LayoutParams params = (LayoutParams) headView.getLayoutParams();
                    startAnimator(params.height);

                    LayoutParams pushParams = (LayoutParams) footerView.getLayoutParams();
                    startPushProgressValueAnimator(pushParams.height);

                    isRecorded = false;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }


    private class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // getAnimatedValue returns a Float because setFloatValues was used, and rounding turns
            // 12.6 into a 13 px height. The same params object is changed and then set again so
            // that a new layout pass runs.
            Float value = (Float) animation.getAnimatedValue();
            progressLastValue = value;

            LayoutParams params = (LayoutParams) headView.getLayoutParams();
            params.height = Math.round(value);
            headView.setLayoutParams(params);
            headView.invalidate();
        }
    }

    private class PushProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            pushProgressLastValue = value;

            LayoutParams params = (LayoutParams) footerView.getLayoutParams();
            params.height = Math.round(value);
            footerView.setLayoutParams(params);
            footerView.invalidate();
        }
    }

    /**
     * Each message shrinks the header by PULL_BACK_REDUCE_STEP pixels and shuts down scheduler
     * once the height reaches zero or below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LayoutParams params = (LayoutParams) headView.getLayoutParams();
            params.height -= PULL_BACK_REDUCE_STEP;
            headView.setLayoutParams(params);
            headView.invalidate();

            if (params.height <= 0) {
                scheduler.shutdownNow();
            }
        }
    };
}
