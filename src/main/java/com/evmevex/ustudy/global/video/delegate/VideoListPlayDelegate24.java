package com.evmevex.ustudy.global.video.delegate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表播放代理：整个列表只有一个视频渲染View，放在正在播放的条目里。
 * 条目绑定时通过addVideoRender询问是否放入渲染View。
 */
public class VideoListPlayDelegate24 {

	private RecyclerView mRecyclerView;
	private View mLayoutVideoRender;
	private VideoDelegate24 mVideoDelegate;
	private int mCurrentPlayPosition = -1;

	public VideoListPlayDelegate24(RecyclerView recyclerView) {
		mRecyclerView = recyclerView;
	}

	public void setLayoutVideoRender(View layoutVideoRender) {
		mLayoutVideoRender = layoutVideoRender;
	}

	public void setVideoDelegate(VideoDelegate24 videoDelegate) {
		mVideoDelegate = videoDelegate;
	}

	/**
	 * Puts the render view into the container of the playing row and returns true; for any other
	 * row it returns false, taking the render view out if the recycled container still holds it.
	 */
	public boolean addVideoRender(FrameLayout container, int position) {
		if (position == mCurrentPlayPosition) {
			if (mLayoutVideoRender.getParent() != container) {
				if (mLayoutVideoRender.getParent() != null) {
					((ViewGroup) mLayoutVideoRender.getParent()).removeView(mLayoutVideoRender);
				}
				container.addView(mLayoutVideoRender, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			return true;
		}
		if (mLayoutVideoRender.getParent() == container) {
			container.removeView(mLayoutVideoRender);
		}
		return false;
	}

	/**
	 * 播放列表中position位置的视频
	 */
	public void playVideoAtPosition(int position) {
		setCurrentPlayPosition(position);
		mVideoDelegate.selectVideo(position);
	}

	public boolean isCurrentPlay(int position) {
		return position == mCurrentPlayPosition;
	}

	/**
	 * Rebinds the old and new rows so the render view moves; -1 means no row holds it.
	 */
	public void setCurrentPlayPosition(int position) {
		int oldPosition = mCurrentPlayPosition;
		mCurrentPlayPosition = position;
		RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
		if (adapter == null) {
			return;
		}
		if (oldPosition >= 0 && oldPosition != position) {
			adapter.notifyItemChanged(oldPosition);
		}
		if (position >= 0) {
			adapter.notifyItemChanged(position);
		}
	}
}
