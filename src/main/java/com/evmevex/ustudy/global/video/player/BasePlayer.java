/*
 * Abstract player used by VideoDelegate24. A subclass takes a data source and a surface, prepares
 * asynchronously, and reports readiness and events through the two listener fields stored here.
 * Subclasses read those protected fields directly, and either one may still be null when an event
 * arrives.
 */
package com.evmevex.ustudy.global.video.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * 播放器的抽象，PlayerFactory按类型创建具体播放器
 */
public abstract class BasePlayer {

	protected OnPreparedListener mOnPreparedListener;
	protected OnPlayerEventListener mOnPlayerEventListener;

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	public void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
		mOnPlayerEventListener = onPlayerEventListener;
	}

	public abstract void setDataSource(Context context, Uri uri) throws IOException;

	public abstract void setSurface(Surface surface);

	/**
	 * Reports to the OnPreparedListener when ready.
	 */
	public abstract void prepareAsync();

	public abstract void start();

	public abstract void pause();

	public abstract void release();

	public abstract void seekTo(int msec);

	public abstract boolean isPlaying();

	/**
	 * In milliseconds.
	 */
	public abstract int getDuration();

	/**
	 * Position in milliseconds, the same unit that seekTo takes.
	 */
	public abstract int getCurrentPosition();

	/**
	 * Events other than preparation: completion, errors with the player's own codes, and buffering
	 * start, end and percent.
	 */
	public interface OnPlayerEventListener {
		void onCompletion();

		void onError(int what, int extra);

		void onBufferingStart();

		void onBufferingEnd();

		void onBufferingUpdate(int percent);
	}
}
