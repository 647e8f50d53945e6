/*
 * Shows a completion layer over the video when playback ends, and hides it when a video is
 * selected or replay is tapped. All three setters must run before init, which wires the replay
 * button and registers a status listener on the video delegate.
 */
package com.evmevex.ustudy.global.video.delegate;

import android.view.View;

/**
 * 播放完成代理：播完显示完成层，点重播从头播放
 */
public class VideoCompleteCoverDelegate24 {

	private View mCompleteCover;
	private View mBtnReplay;
	private VideoDelegate24 mVideoDelegate;

	public void setCompleteCover(View completeCover) {
		mCompleteCover = completeCover;
	}

	public void setBtnReplay(View btnReplay) {
		mBtnReplay = btnReplay;
	}

	public void setVideoDelegate(VideoDelegate24 videoDelegate) {
		mVideoDelegate = videoDelegate;
	}

	/**
	 * init dereferences all three fields, so calling it before the setters throws a
	 * NullPointerException.
	 */
	public void init() {
		mBtnReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCompleteCover.setVisibility(View.GONE);
				// replay seeks to 0 on a still-prepared player, or reselects the current index
				// when none is prepared.
				mVideoDelegate.replay();
			}
		});
		mVideoDelegate.addVideoStatusListener(new VideoStatusListener() {
			@Override
			public void onSelect(int oldIndex, int newIndex) {
				mCompleteCover.setVisibility(View.GONE);
			}

			@Override
			public void onComplete() {
				mCompleteCover.setVisibility(View.VISIBLE);
			}
		});
	}
}
