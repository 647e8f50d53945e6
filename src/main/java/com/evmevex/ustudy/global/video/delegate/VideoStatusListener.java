/*
 * Gives empty default callbacks for playback events, so a subclass overrides only the ones it
 * needs. onPlayIntercepted returns false unless a subclass overrides it.
 */
package com.evmevex.ustudy.global.video.delegate;

public class VideoStatusListener {

	public void onPrepareStart(int index) {}
	public void onPrepareEnd() {}
	public void onError() {}
	public void onPlay() {}
	public boolean onPlayIntercepted() {
		return false;
	}
	public void onBufferingStart() {}
	public void onBufferingEnd() {}
	public void onStop() {}
	public void onPause() {}
	public void onBufferingUpdate(int percent) {}
	public void onProgress(int currP) {}
	public void onComplete() {}
	public void onSelect(int oldIndex, int newIndex) {}
}
