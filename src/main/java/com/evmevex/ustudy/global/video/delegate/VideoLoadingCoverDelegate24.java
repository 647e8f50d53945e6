/*
 * Switches two layers from video status callbacks. The prepare cover, showing the selected item's
 * album picture, stays up from selection until playback starts or fails. The loading cover shows
 * while preparing and while buffering. Setters must run before init, and the list must be the one
 * the video delegate plays, because onSelect indexes it with the new position.
 */
package com.evmevex.ustudy.global.video.delegate;

import android.view.View;
import android.widget.ImageView;

import com.evmevex.ustudy.global.video.model.MP4;

import java.util.List;

/**
 * 加载代理：选中视频后显示封面，准备和缓冲时显示加载中，开始播放后都隐藏
 */
public class VideoLoadingCoverDelegate24 {

	private List<? extends MP4> mMp4List;
	private View mPrepareCover;
	private View mLoadingCover;
	private ImageView mIvPrepareAlbum;
	private VideoDelegate24 mVideoDelegate;

	public void setMp4List(List<? extends MP4> mp4List) {
		mMp4List = mp4List;
	}

	public void setPrepareCover(View prepareCover) {
		mPrepareCover = prepareCover;
	}

	public void setLoadingCover(View loadingCover) {
		mLoadingCover = loadingCover;
	}

	public void setIvPrepareAlbum(ImageView ivPrepareAlbum) {
		mIvPrepareAlbum = ivPrepareAlbum;
	}

	public void setVideoDelegate(VideoDelegate24 videoDelegate) {
		mVideoDelegate = videoDelegate;
	}

	public void init() {
		mVideoDelegate.addVideoStatusListener(new VideoStatusListener() {
			@Override
			public void onSelect(int oldIndex, int newIndex) {
				mPrepareCover.setVisibility(View.VISIBLE);
				// The picture comes from the newly selected item through loadAlbum, so the cover
				// never shows the previous item's image.
				mMp4List.get(newIndex).loadAlbum(mIvPrepareAlbum);
			}

			@Override
			public void onPrepareStart(int index) {
				mLoadingCover.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPrepareEnd() {
				// Preparing is over, but the prepare cover stays until onPlay, so an intercepted
				// start leaves the album picture showing.
				mLoadingCover.setVisibility(View.GONE);
			}

			@Override
			public void onPlay() {
				mPrepareCover.setVisibility(View.GONE);
				mLoadingCover.setVisibility(View.GONE);
			}

			@Override
			public void onBufferingStart() {
				mLoadingCover.setVisibility(View.VISIBLE);
			}

			@Override
			public void onBufferingEnd() {
				mLoadingCover.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				// Both layers are hidden on error, so neither one covers the error layer.
				mPrepareCover.setVisibility(View.GONE);
				mLoadingCover.setVisibility(View.GONE);
			}
		});
	}
}
