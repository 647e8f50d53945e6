/*
 * Shows an error layer naming the failed video and offers a retry that reloads the current index.
 * The list, views and video delegate come through setters and must be set before init. The list
 * must be the same one the video delegate plays, because the failing index from getCurrentMp4Index
 * is looked up in it.
 */
package com.evmevex.ustudy.global.video.delegate;

import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.global.video.model.MP4;

import java.util.List;

/**
 * 错误提示代理：视频加载失败时显示错误层，点重试重新加载当前视频
 */
public class VideoErrorCoverDelegate24 {

	private List<? extends MP4> mMp4List;
	private View mErrorCover;
	private TextView mTvErrorInfo;
	private TextView mBtnRetry;
	private VideoDelegate24 mVideoDelegate;

	public void setMp4List(List<? extends MP4> mp4List) {
		mMp4List = mp4List;
	}

	public void setErrorCover(View errorCover) {
		mErrorCover = errorCover;
	}

	public void setTvErrorInfo(TextView tvErrorInfo) {
		mTvErrorInfo = tvErrorInfo;
	}

	public void setBtnRetry(TextView btnRetry) {
		mBtnRetry = btnRetry;
	}

	public void setVideoDelegate(VideoDelegate24 videoDelegate) {
		mVideoDelegate = videoDelegate;
	}

	public void init() {
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorCover.setVisibility(View.GONE);
				// The failed player was released, so retry has to go through selectVideo, whose
				// onSelect also hides the layer.
				mVideoDelegate.selectVideo(mVideoDelegate.getCurrentMp4Index());
			}
		});
		mVideoDelegate.addVideoStatusListener(new VideoStatusListener() {
			@Override
			public void onSelect(int oldIndex, int newIndex) {
				mErrorCover.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				// The index still points at the failed item after the error; with index 3, the
				// message names item 3 of the list.
				int index = mVideoDelegate.getCurrentMp4Index();
				mTvErrorInfo.setText("《" + mMp4List.get(index).getVideoName() + "》加载失败，请检查网络后重试");
				mErrorCover.setVisibility(View.VISIBLE);
			}
		});
	}
}
