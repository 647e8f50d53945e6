/*
 * Adapts Android's MediaPlayer to BasePlayer: each call is forwarded unchanged. The constructor
 * installs MediaPlayer callbacks that pass preparation, completion, errors, buffering info and
 * buffering percent on to the listeners kept in BasePlayer. The callbacks read those fields only
 * when they fire, so listeners can be set after construction as long as that happens before
 * prepareAsync. A released MediaPlayer cannot be reused, so each video needs a new instance, which
 * is what VideoDelegate24 creates on every selection.
 */
package com.evmevex.ustudy.global.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * 基于系统MediaPlayer的播放器
 */
public class SysMediaPlayer extends BasePlayer {

	private MediaPlayer mMediaPlayer;

	public SysMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					// Passes the wrapper rather than the MediaPlayer, so callers only deal with
					// BasePlayer.
					mOnPreparedListener.onPrepared(SysMediaPlayer.this);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnPlayerEventListener != null) {
					mOnPlayerEventListener.onCompletion();
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mOnPlayerEventListener != null) {
					mOnPlayerEventListener.onError(what, extra);
				}
				// Handled here, so no completion follows the error.
				return true;
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (mOnPlayerEventListener != null) {
					// Only buffering start and end are relayed; other info codes, such as
					// rendering start, are dropped.
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						mOnPlayerEventListener.onBufferingStart();
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						mOnPlayerEventListener.onBufferingEnd();
					}
				}
				// Returning false marks the info as not handled here.
				return false;
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnPlayerEventListener != null) {
					// percent is the share of the stream buffered so far, from 0 to 100.
					mOnPlayerEventListener.onBufferingUpdate(percent);
				}
			}
		});
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		mMediaPlayer.setDataSource(context, uri);
	}

	@Override
	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	@Override
	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void release() {
		mMediaPlayer.release();
	}

	@Override
	public void seekTo(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public int getDuration() {
		// MediaPlayer gives milliseconds, or -1 when no duration is available, as with live
		// streams.
		return mMediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		// Milliseconds, matching the progress values that VideoDelegate24 reports.
		return mMediaPlayer.getCurrentPosition();
	}
}
