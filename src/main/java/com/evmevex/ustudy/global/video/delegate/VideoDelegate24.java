/*
 * Owns the single video player and the video list, and forwards player events to the registered
 * VideoStatusListeners in the order they were added. selectVideo is the entry point: it releases
 * any old player, creates a new one through PlayerFactory, attaches the kept Surface and prepares
 * asynchronously. Once prepared, the video starts on its own, and a main-thread handler reports
 * the position every 500 ms until pause, completion or release. The host lifecycle drives it too:
 * pausing pauses the video, stopping releases the player, and destroying also frees the Surface
 * and its texture.
 */
package com.evmevex.ustudy.global.video.delegate;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evmevex.ustudy.global.video.model.MP4;
import com.evmevex.ustudy.global.video.player.BasePlayer;
import com.evmevex.ustudy.global.video.player.OnPreparedListener;
import com.evmevex.ustudy.global.video.player.PlayerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放代理：无界面的Fragment，跟随宿主Activity暂停/销毁。
 * 持有视频列表和播放器，把播放状态通知给各个VideoStatusListener（控制器、加载、完成、错误等代理）。
 */
public class VideoDelegate24 extends Fragment {

	/**
	 * Milliseconds between progress reports.
	 */
	private static final int PROGRESS_INTERVAL = 500;

	private TextureView mTextureView;
	/**
	 * Kept for the fragment's lifetime and reused by every new player, so a player can draw as
	 * soon as it is created.
	 */
	private SurfaceTexture mSurfaceTexture;
	private Surface mSurface;
	private PlayerFactory.PlayerType mPlayerType = PlayerFactory.PlayerType.MEDIA;
	private BasePlayer mPlayer;
	/**
	 * Set by the prepared callback and cleared on each release. While it is false, most calls do
	 * nothing or return 0, because the player must not be started or queried before it is
	 * prepared.
	 */
	private boolean mIsPrepared;
	private List<? extends MP4> mMp4List;
	/**
	 * -1 until the first selectVideo. It keeps its value after a release, so replay and retry can
	 * reload the same item.
	 */
	private int mCurrentMp4Index = -1;
	private ArrayList<VideoStatusListener> mVideoStatusListeners = new ArrayList<>();

	private Handler mProgressHandler = new Handler(Looper.getMainLooper());
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself only while a prepared player exists, so a release also ends the
			// loop.
			if (mPlayer != null && mIsPrepared) {
				int position = mPlayer.getCurrentPosition();
				for (VideoStatusListener listener : mVideoStatusListeners) {
					listener.onProgress(position);
				}
				mProgressHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * The render view moves between list rows and the full-screen container. Its SurfaceTexture is
	 * kept across those moves and given back to the view, so the picture is not lost.
	 */
	public void setTextureView(TextureView textureView) {
		mTextureView = textureView;
		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The first texture is adopted and wrapped in a Surface. Any later view gets that
				// same texture back instead of keeping its own new one.
				if (mSurfaceTexture == null) {
					mSurfaceTexture = surface;
					mSurface = new Surface(surface);
					if (mPlayer != null) {
						mPlayer.setSurface(mSurface);
					}
				} else if (mTextureView.getSurfaceTexture() != mSurfaceTexture) {
					mTextureView.setSurfaceTexture(mSurfaceTexture);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false stops the view from releasing the texture when it is detached,
				// so the texture can be reattached; onDestroy frees it.
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
	}

	public void setPlayerType(PlayerFactory.PlayerType playerType) {
		mPlayerType = playerType;
	}

	public void addToActivity(FragmentActivity activity, String tag) {
		activity.getSupportFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	public void addVideoStatusListener(VideoStatusListener listener) {
		mVideoStatusListeners.add(listener);
	}

	/**
	 * Only stores the list; selectVideo plays an item of it.
	 */
	public void setMp4List(List<? extends MP4> mp4List) {
		mMp4List = mp4List;
	}

	public int getCurrentMp4Index() {
		return mCurrentMp4Index;
	}

	/**
	 * Drops the current player and prepares the video at index, which then starts by itself.
	 */
	public void selectVideo(int index) {
		// The old index is captured before it changes, so listeners can tell which item was left.
		int oldIndex = mCurrentMp4Index;
		// Releasing before notifying means listeners in onSelect already see no prepared player.
		releasePlayer();
		mCurrentMp4Index = index;
		for (VideoStatusListener listener : mVideoStatusListeners) {
			listener.onSelect(oldIndex, index);
		}

		mPlayer = PlayerFactory.get(mPlayerType);
		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(BasePlayer player) {
				mIsPrepared = true;
				for (VideoStatusListener listener : mVideoStatusListeners) {
					listener.onPrepareEnd();
				}
				// Preparing always leads straight into startVideo, so a selection autoplays unless
				// a listener intercepts it.
				startVideo();
			}
		});
		mPlayer.setOnPlayerEventListener(new BasePlayer.OnPlayerEventListener() {
			@Override
			public void onCompletion() {
				// Stops progress ticks but keeps the prepared player, so replay can seek to 0 and
				// start without reloading.
				mProgressHandler.removeCallbacks(mProgressRunnable);
				for (VideoStatusListener listener : mVideoStatusListeners) {
					listener.onComplete();
				}
			}

			@Override
			public void onError(int what, int extra) {
				notifyError();
			}

			@Override
			public void onBufferingStart() {
				for (VideoStatusListener listener : mVideoStatusListeners) {
					listener.onBufferingStart();
				}
			}

			@Override
			public void onBufferingEnd() {
				for (VideoStatusListener listener : mVideoStatusListeners) {
					listener.onBufferingEnd();
				}
			}

			@Override
			public void onBufferingUpdate(int percent) {
				for (VideoStatusListener listener : mVideoStatusListeners) {
					listener.onBufferingUpdate(percent);
				}
			}
		});
		// With no texture yet, the Surface is attached later by onSurfaceTextureAvailable.
		if (mSurface != null) {
			mPlayer.setSurface(mSurface);
		}
		for (VideoStatusListener listener : mVideoStatusListeners) {
			listener.onPrepareStart(index);
		}
		try {
			// A bad index or an unset list fails here as a RuntimeException and is reported
			// through onError, like an IOException from the data source.
			mPlayer.setDataSource(getContext(), mMp4List.get(index).getVideoUri(getContext()));
			mPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			notifyError();
		}
	}

	private void notifyError() {
		// Releasing first means a retry must go through selectVideo, since no player remains.
		releasePlayer();
		for (VideoStatusListener listener : mVideoStatusListeners) {
			listener.onError();
		}
	}

	/**
	 * Starts or resumes a prepared video unless a listener intercepts it.
	 */
	public void startVideo() {
		if (mPlayer == null || !mIsPrepared) {
			return;
		}
		for (VideoStatusListener listener : mVideoStatusListeners) {
			// The first listener that returns true cancels the start; later listeners are not
			// asked and no onPlay is sent.
			if (listener.onPlayIntercepted()) {
				return;
			}
		}
		mPlayer.start();
		for (VideoStatusListener listener : mVideoStatusListeners) {
			listener.onPlay();
		}
		// Removing before posting keeps a single progress loop, even when startVideo runs twice.
		mProgressHandler.removeCallbacks(mProgressRunnable);
		mProgressHandler.post(mProgressRunnable);
	}

	public void pauseVideo() {
		if (mPlayer != null && mIsPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			mProgressHandler.removeCallbacks(mProgressRunnable);
			for (VideoStatusListener listener : mVideoStatusListeners) {
				listener.onPause();
			}
		}
	}

	/**
	 * 从头重新播放当前视频
	 */
	public void replay() {
		if (mPlayer != null && mIsPrepared) {
			// The player survives completion, so seeking to 0 restarts without preparing again.
			mPlayer.seekTo(0);
			startVideo();
		} else if (mCurrentMp4Index >= 0) {
			// With no prepared player, e.g. after stop or error, the video is reloaded from its
			// index.
			selectVideo(mCurrentMp4Index);
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mIsPrepared && mPlayer.isPlaying();
	}

	public boolean isPrepared() {
		return mPlayer != null && mIsPrepared;
	}

	public void seekTo(int msec) {
		if (mPlayer != null && mIsPrepared) {
			mPlayer.seekTo(msec);
		}
	}

	public int getDuration() {
		// Returns 0 until prepared; the gesture delegate uses this to skip seeking.
		return mPlayer != null && mIsPrepared ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mPlayer != null && mIsPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	private void releasePlayer() {
		mProgressHandler.removeCallbacks(mProgressRunnable);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mIsPrepared = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseVideo();
	}

	/**
	 * Also called by the presenters to stop the video: the player is released, so playing again
	 * needs selectVideo.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// onStop is sent only when a player existed, so a second stop stays silent.
		if (mPlayer != null) {
			releasePlayer();
			for (VideoStatusListener listener : mVideoStatusListeners) {
				listener.onStop();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		// Frees the Surface and the texture that onSurfaceTextureDestroyed kept alive.
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}
}
