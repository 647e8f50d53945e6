/*
 * Drives the on-screen video controller. A tap on the video area or the gesture cover toggles the
 * controller bar; the play button pauses, resumes or reloads; and the seek bar both shows the
 * position and sets it. It is a Fragment added to an activity but has no view of its own: every
 * view comes in through setters, and its state follows VideoDelegate24 callbacks. The views used
 * inside listeners must be set before those listeners fire.
 */
package com.evmevex.ustudy.global.video.delegate;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evmevex.ustudy.global.video.widget.GestureCover10;

/**
 * 视频控制器代理：点击视频显示/隐藏控制条，播放/暂停按钮，进度条和时间。
 * 全屏按钮由VideoFullScreenDelegate17处理。
 */
public class VideoControllerDelegate24 extends Fragment {

	private View mLayoutVideo;
	private View mLayoutController;
	private ImageView mBtnPlay;
	private TextView mTvCurrentTime;
	private SeekBar mSbProgress;
	private TextView mTvMaxTime;
	private ImageView mBtnSwitchScreen;
	private GestureCover10 mGestureCover;
	private VideoDelegate24 mVideoDelegate;
	/**
	 * True while the user drags the seek bar. Progress ticks are then ignored, so the thumb does
	 * not jump back under the finger.
	 */
	private boolean mIsTrackingTouch;

	private View.OnClickListener mToggleControllerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flips between VISIBLE and GONE; INVISIBLE also counts as hidden and becomes VISIBLE.
			mLayoutController.setVisibility(mLayoutController.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	};

	public void setLayoutVideo(View layoutVideo) {
		mLayoutVideo = layoutVideo;
		mLayoutVideo.setOnClickListener(mToggleControllerListener);
	}

	public void setLayoutController(View layoutController) {
		mLayoutController = layoutController;
	}

	public void setBtnPlay(ImageView btnPlay) {
		mBtnPlay = btnPlay;
		// Starts with the play icon. The status callbacks switch it to pause on onPlay and back to
		// play on pause, stop, error and completion.
		mBtnPlay.setImageResource(android.R.drawable.ic_media_play);
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three cases: a playing video pauses; a prepared but idle one resumes; with no
				// prepared player (after stop, error or release) the current index is reloaded.
				// With index -1 the tap does nothing.
				if (mVideoDelegate.isPlaying()) {
					mVideoDelegate.pauseVideo();
				} else if (mVideoDelegate.isPrepared()) {
					mVideoDelegate.startVideo();
				} else if (mVideoDelegate.getCurrentMp4Index() >= 0) {
					mVideoDelegate.selectVideo(mVideoDelegate.getCurrentMp4Index());
				}
			}
		});
	}

	public void setTvCurrentTime(TextView tvCurrentTime) {
		mTvCurrentTime = tvCurrentTime;
	}

	public void setSbProgress(SeekBar sbProgress) {
		mSbProgress = sbProgress;
		mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the time label here; programmatic updates from onProgress
				// set the label themselves.
				if (fromUser) {
					mTvCurrentTime.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mIsTrackingTouch = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mIsTrackingTouch = false;
				// Seeks once on release, not on every drag step. Progress is already in
				// milliseconds because max is the duration.
				mVideoDelegate.seekTo(seekBar.getProgress());
			}
		});
	}

	public void setTvMaxTime(TextView tvMaxTime) {
		mTvMaxTime = tvMaxTime;
	}

	public void setBtnSwitchScreen(ImageView btnSwitchScreen) {
		mBtnSwitchScreen = btnSwitchScreen;
	}

	/**
	 * With gestures on (full screen) the cover takes the touches, so its single tap toggles the
	 * controller too.
	 */
	public void setGestureCover(GestureCover10 gestureCover) {
		mGestureCover = gestureCover;
		mGestureCover.setOnClickListener(mToggleControllerListener);
	}

	public void setVideoDelegate(VideoDelegate24 videoDelegate) {
		mVideoDelegate = videoDelegate;
		mVideoDelegate.addVideoStatusListener(new VideoStatusListener() {
			@Override
			public void onSelect(int oldIndex, int newIndex) {
				// A new selection resets the bar and both labels to 00:00 until onPrepareEnd
				// supplies the real duration.
				mSbProgress.setProgress(0);
				mTvCurrentTime.setText(formatTime(0));
				mTvMaxTime.setText(formatTime(0));
			}

			@Override
			public void onPrepareEnd() {
				int duration = mVideoDelegate.getDuration();
				// The seek bar counts milliseconds, so max equals the duration, e.g. 125000 for a
				// video shown as 02:05.
				mSbProgress.setMax(duration);
				mTvMaxTime.setText(formatTime(duration));
			}

			@Override
			public void onPlay() {
				mBtnPlay.setImageResource(android.R.drawable.ic_media_pause);
			}

			@Override
			public void onPause() {
				mBtnPlay.setImageResource(android.R.drawable.ic_media_play);
			}

			@Override
			public void onStop() {
				mBtnPlay.setImageResource(android.R.drawable.ic_media_play);
			}

			@Override
			public void onError() {
				mBtnPlay.setImageResource(android.R.drawable.ic_media_play);
			}

			@Override
			public void onComplete() {
				mBtnPlay.setImageResource(android.R.drawable.ic_media_play);
				// Fills the bar on completion, because progress ticks stop here and the last tick
				// may fall up to one interval short.
				mSbProgress.setProgress(mSbProgress.getMax());
			}

			@Override
			public void onProgress(int currP) {
				if (!mIsTrackingTouch) {
					mSbProgress.setProgress(currP);
					mTvCurrentTime.setText(formatTime(currP));
				}
			}
		});
	}

	public void addToActivity(FragmentActivity activity, String tag) {
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state.
		activity.getSupportFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	private static String formatTime(int millis) {
		// Truncates to whole seconds: 65999 ms becomes 65 s, shown as 01:05.
		return DateUtils.formatElapsedTime(millis / 1000);
	}
}
