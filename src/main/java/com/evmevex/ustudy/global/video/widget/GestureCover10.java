/*
 * Feeds every touch to a GestureDetector: a single tap becomes performClick, and a mostly
 * horizontal drag is measured from the down point. When the finger lifts or the gesture is
 * cancelled after a horizontal drag, the listener receives the drag distance as a share of the
 * view width.
 */
package com.evmevex.ustudy.global.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 盖在视频上的手势层：横向滑动调节进度，单击交给OnClickListener（显示/隐藏控制器）。
 * 关闭手势时不拦截触摸，事件传给下面的视图。
 */
public class GestureCover10 extends FrameLayout {

	private boolean mGestureEnable = true;
	private OnGestureListener mOnGestureListener;
	private GestureDetector mGestureDetector;
	private boolean mIsHorizontalScroll;
	/**
	 * Total x offset from the down point, not a sum of scroll steps; positive means to the right.
	 */
	private float mScrollDistanceX;

	public GestureCover10(Context context) {
		this(context, null);
	}

	public GestureCover10(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each new touch clears the previous gesture's state.
				mIsHorizontalScroll = false;
				mScrollDistanceX = 0;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A step counts as horizontal when total x travel exceeds y travel, and once set
				// the flag stays for the gesture. The distance is updated only on horizontal
				// steps, and steps where e1 is null are skipped.
				if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					mIsHorizontalScroll = true;
					mScrollDistanceX = e2.getX() - e1.getX();
				}
				return true;
			}
		});
	}

	public void setGestureEnable(boolean gestureEnable) {
		mGestureEnable = gestureEnable;
	}

	public void setOnGestureListener(OnGestureListener onGestureListener) {
		mOnGestureListener = onGestureListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mGestureEnable) {
			// Returning false leaves the event unconsumed, so the views beneath receive it.
			return false;
		}
		// The detector sees each event first, so the last scroll distance is recorded before the
		// UP check below.
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsHorizontalScroll) {
			mIsHorizontalScroll = false;
			if (mOnGestureListener != null && getWidth() > 0) {
				// Example: a 540 px drag to the left on a 1080 px wide view gives -0.5. A zero
				// width is skipped to avoid dividing by zero.
				mOnGestureListener.onHorizontalScrollEnd(mScrollDistanceX / getWidth());
			}
		}
		// Consuming every event keeps the rest of the stream, including UP, coming to this view.
		return true;
	}

	public interface OnGestureListener {
		/**
		 * @param percent 滑动距离占视图宽度的比例，向左为负
		 */
		void onHorizontalScrollEnd(float percent);
	}
}
