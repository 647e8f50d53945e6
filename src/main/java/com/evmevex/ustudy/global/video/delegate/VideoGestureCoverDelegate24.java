/*
 * Turns a finished horizontal swipe on the gesture cover into a seek relative to the current
 * position. Both setters must run before init.
 */
package com.evmevex.ustudy.global.video.delegate;

import com.evmevex.ustudy.global.video.widget.GestureCover10;

/**
 * 手势代理：全屏时横向滑动调节播放进度，滑过整个宽度等于整段视频
 */
public class VideoGestureCoverDelegate24 {

	private GestureCover10 mGestureCover;
	private VideoDelegate24 mVideoDelegate;

	public void setGestureCover(GestureCover10 gestureCover) {
		mGestureCover = gestureCover;
	}

	public void setVideoDelegate(VideoDelegate24 videoDelegate) {
		mVideoDelegate = videoDelegate;
	}

	public void init() {
		mGestureCover.setOnGestureListener(new GestureCover10.OnGestureListener() {
			@Override
			public void onHorizontalScrollEnd(float percent) {
				int duration = mVideoDelegate.getDuration();
				// Duration is 0 until the video is prepared, so swipes before that are ignored.
				if (duration <= 0) {
					return;
				}
				// A swipe across the full width moves by the whole duration: at 30000 of 120000
				// ms, percent -0.5 gives -30000, which is clamped to 0.
				int target = mVideoDelegate.getCurrentPosition() + (int) (percent * duration);
				mVideoDelegate.seekTo(Math.max(0, Math.min(target, duration)));
			}
		});
	}
}
