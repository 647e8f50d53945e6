/*
 * Plays a list of MP4 items in a RecyclerView by moving one shared render view, holding the
 * texture view, controller and covers, between list rows and a full-screen container. init()
 * inflates that view and builds the video, controller, gesture, full-screen and completion
 * delegates, each given the same video delegate. showVideoList() then hands over a list and builds
 * the list-play, loading and error delegates for it. Turning to landscape moves the render view
 * into the parent activity's content frame and enables gestures, while portrait gives it back to
 * the list at the current item. A detach listener pauses playback when the playing row leaves the
 * screen.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.video.delegate.VideoCompleteCoverDelegate24;
import com.evmevex.ustudy.global.video.delegate.VideoControllerDelegate24;
import com.evmevex.ustudy.global.video.delegate.VideoDelegate24;
import com.evmevex.ustudy.global.video.delegate.VideoErrorCoverDelegate24;
import com.evmevex.ustudy.global.video.delegate.VideoFullScreenDelegate17;
import com.evmevex.ustudy.global.video.delegate.VideoGestureCoverDelegate24;
import com.evmevex.ustudy.global.video.delegate.VideoListPlayDelegate24;
import com.evmevex.ustudy.global.video.delegate.VideoLoadingCoverDelegate24;
import com.evmevex.ustudy.global.video.model.MP4;
import com.evmevex.ustudy.global.video.player.PlayerFactory;
import com.evmevex.ustudy.global.video.widget.GestureCover10;
import com.evmevex.ustudy.ui.english.walkman.adapter.VideoAdapter;

import java.util.ArrayList;

//包括列表方式播放控制，以及视频播放的各种界面控制(全屏、错误显示、准备动画、加载动画等)
public class EnWalkmanVideoPresenter {
    private FragmentActivity mActivity;
    private RecyclerView mRvVideo;
    private RelativeLayout videoNoData;

    private VideoDelegate24 mVideoDelegate;
    private VideoListPlayDelegate24 mListPlayDelegate;
    private VideoControllerDelegate24 mControllerDelegate;
    private VideoGestureCoverDelegate24 mGestureCoverDelegate;
    private VideoFullScreenDelegate17 mFullScreenDelegate;
    private VideoLoadingCoverDelegate24 mLoadingCoverDelegate;
    private VideoCompleteCoverDelegate24 mCompleteCoverDelegate;
    private VideoErrorCoverDelegate24 mErrorCoverDelegate;
    private ImageView mBtnSwitchScreen;
    private GestureCover10 mGestureCover;
    /**
     * The one render view shared by every row and by full screen; a view can have only one parent,
     * which is why onLandscape() detaches it before adding it.
     */
    private View mLayoutVideoRender;
    /**
     * Kept so the next showVideoList() can remove the previous listener before adding a new one;
     * otherwise each call would stack another listener.
     */
    private RecyclerView.OnChildAttachStateChangeListener mDetachListener;

    public EnWalkmanVideoPresenter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setRvVideo(RecyclerView rvVideo) {
        this.mRvVideo = rvVideo;
    }

    public void setVideoNoData(RelativeLayout videoNoData) {
        this.videoNoData = videoNoData;
    }

    /**
     * Requires setRvVideo() first, because the render view is inflated against the RecyclerView.
     * Views come first, then the video delegate that every later delegate receives.
     */
    public void init() {
        initViews();
        initVideoDelegate();
        initControllerDelegate();
        initGestureCoverDelegate();
        initFullScreenDelegate();
        initCompleteDelegate();
    }

    public void onResume() {

    }

    /**
     * Same effect as onPause(): pauses through the video delegate, and does nothing before init().
     */
    public void stop() {
        if (mVideoDelegate != null) {
            mVideoDelegate.onPause();
        }
    }

    public void onPause() {
        if (mVideoDelegate != null) {
            mVideoDelegate.onPause();
        }
    }

    /**
     * Requires init() first, because it uses mVideoDelegate and mLayoutVideoRender. Each call
     * builds a new list-play delegate and adapter, and replaces the detach listener.
     */
    public void showVideoList(int bookId, ArrayList<? extends MP4> mp4List) {
        mVideoDelegate.setMp4List(mp4List);
        initVideoListPlayDelegate(mp4List);
        initLoadingDelegate(mp4List);
        initErrorDelegate(mp4List);
    }

    /**
     * The full-screen delegate gets the back press first, so back leaves full screen instead of
     * the screen; false lets the activity handle it. Requires init().
     */
    public boolean onBackPressed() {
        if (mFullScreenDelegate.onBackPressed()) {
            return true;
        }
        return false;
    }


    //----------------------------------------------以下Presenter内部使用的方法------------------------------------------------

    private void initViews() {
        // Inflated with mRvVideo only for layout params and not attached, so it can later go into
        // a row or into the full-screen container.
        mLayoutVideoRender = LayoutInflater.from(mActivity).inflate(R.layout.layout_video_render22, mRvVideo, false);
        mBtnSwitchScreen = mLayoutVideoRender.findViewById(R.id.btn_switch_screen);
        mGestureCover = mLayoutVideoRender.findViewById(R.id.layout_gesture_cover);
    }

    /**
     * Builds the delegate that every other delegate shares; it draws into the render view's
     * TextureView and uses the MEDIA player type.
     */
    private void initVideoDelegate() {
        TextureView ttvVideo = mLayoutVideoRender.findViewById(R.id.ttv_video);
        mVideoDelegate = new VideoDelegate24();
        mVideoDelegate.setTextureView(ttvVideo);
        mVideoDelegate.setPlayerType(PlayerFactory.PlayerType.MEDIA);
        mVideoDelegate.addToActivity(mActivity, "videoDelegate");
    }

    private void initControllerDelegate() {
        View layoutVideo = mLayoutVideoRender.findViewById(R.id.layout_video);
        View layoutController = mLayoutVideoRender.findViewById(R.id.layout_controller);
        ImageView btnPlay = mLayoutVideoRender.findViewById(R.id.btn_play);
        TextView currentTime = mLayoutVideoRender.findViewById(R.id.tv_current_time);
        SeekBar seekBar = mLayoutVideoRender.findViewById(R.id.sb_progress);
        TextView maxTime = mLayoutVideoRender.findViewById(R.id.tv_max_time);
        mControllerDelegate = new VideoControllerDelegate24();
        mControllerDelegate.setLayoutVideo(layoutVideo);
        mControllerDelegate.setLayoutController(layoutController);
        mControllerDelegate.setBtnPlay(btnPlay);
        mControllerDelegate.setTvCurrentTime(currentTime);
        mControllerDelegate.setSbProgress(seekBar);
        mControllerDelegate.setTvMaxTime(maxTime);
        mControllerDelegate.setBtnSwitchScreen(mBtnSwitchScreen);
        mControllerDelegate.setGestureCover(mGestureCover);
        mControllerDelegate.setVideoDelegate(mVideoDelegate);
        mControllerDelegate.addToActivity(mActivity, "videoControllerDelegate");
    }

    private void initGestureCoverDelegate() {
        // Gestures start off because the portrait list is the first layout; onLandscape() enables
        // them and onPortrait() disables them again.
        mGestureCover.setGestureEnable(false);
        mGestureCoverDelegate = new VideoGestureCoverDelegate24();
        mGestureCoverDelegate.setGestureCover(mGestureCover);
        mGestureCoverDelegate.setVideoDelegate(mVideoDelegate);
        //手机播放器手势控制控件
        mGestureCoverDelegate.init();
    }

    /**
     * Each call replaces mListPlayDelegate, and the adapter callbacks read that field when they
     * fire, so they act on the newest delegate.
     */
    private void initVideoListPlayDelegate(ArrayList<? extends MP4> mp4List) {
        mListPlayDelegate = new VideoListPlayDelegate24(mRvVideo);
        mListPlayDelegate.setLayoutVideoRender(mLayoutVideoRender);
        mListPlayDelegate.setVideoDelegate(mVideoDelegate);

        VideoAdapter adapter = new VideoAdapter(mp4List);
        // Lets each row ask the list-play delegate to put the shared render view into its cover
        // frame for that position, and returns the delegate's answer to the adapter.
        adapter.setRenderAttacher(new VideoAdapter.RenderAttacher() {
            @Override
            public boolean addVideoRender(FrameLayout layoutVideoCover, int position) {
                return mListPlayDelegate.addVideoRender(layoutVideoCover, position);
            }
        });
        // Tapping a row starts playback at that row's position.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mListPlayDelegate.playVideoAtPosition(position);
            }
        });
        mRvVideo.setAdapter(adapter);
        if (mDetachListener != null) {
            mRvVideo.removeOnChildAttachStateChangeListener(mDetachListener);
        }
        mDetachListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) { }
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A detached row can report a position of -1, for example after the adapter has
                // been replaced, so negative positions are ignored.
                int position = mRvVideo.getChildAdapterPosition(view);
                if (position < 0) {
                    return;
                }
                // Only the playing row pauses playback when it scrolls away; other rows detaching
                // has no effect.
                if (mListPlayDelegate.isCurrentPlay(position)) {
                    mVideoDelegate.pauseVideo();
                }
            }
        };
        mRvVideo.addOnChildAttachStateChangeListener(mDetachListener);
    }

    private void initFullScreenDelegate() {
        // Uses the parent activity's content frame, so this activity must have a parent; the
        // full-screen delegate is also added to that parent.
        FrameLayout layoutFullContainer = mActivity.getParent().findViewById(android.R.id.content);
        mFullScreenDelegate = new VideoFullScreenDelegate17();
        mFullScreenDelegate.setBtnSwitchScreen(mBtnSwitchScreen);
        mFullScreenDelegate.setOnOrientationChangedListener(new VideoFullScreenDelegate17.OnOrientationChangedListener() {
            @Override
            public void onLandscape() {
                // Clears the list's playing position so that no row holds the render view while it
                // is full screen.
                mListPlayDelegate.setCurrentPlayPosition(-1);
                if (mLayoutVideoRender.getParent() != null) {
                    ((ViewGroup) mLayoutVideoRender.getParent()).removeView(mLayoutVideoRender);
                }
                // The render view has been taken out of its row just above, so adding it here does
                // not fail.
                layoutFullContainer.addView(mLayoutVideoRender);
                mGestureCover.setGestureEnable(true);
            }
            @Override
            public void onPortrait() {
                // Takes the view out of the full-screen frame, then sets the list's playing
                // position back to the video delegate's current index.
                layoutFullContainer.removeView(mLayoutVideoRender);
                mListPlayDelegate.setCurrentPlayPosition(mVideoDelegate.getCurrentMp4Index());
                mGestureCover.setGestureEnable(false);
            }
        });
        //视频全屏与竖屏切换控制
        mFullScreenDelegate.addToActivity(mActivity.getParent(), "videoFullScreenDelegate");
    }

    /**
     * Rebuilt for each list because it receives the MP4 list; besides the loading cover it drives
     * the prepare cover and its album image.
     */
    private void initLoadingDelegate(ArrayList<? extends MP4> mp4List) {
        View loadingCover = mLayoutVideoRender.findViewById(R.id.layout_loading_cover);
        View prepareCover = mLayoutVideoRender.findViewById(R.id.layout_prepare_cover);
        ImageView ivPrepareAlbum = mLayoutVideoRender.findViewById(R.id.iv_prepare_album);

        mLoadingCoverDelegate = new VideoLoadingCoverDelegate24();
        mLoadingCoverDelegate.setMp4List(mp4List);
        mLoadingCoverDelegate.setPrepareCover(prepareCover);
        mLoadingCoverDelegate.setLoadingCover(loadingCover);
        mLoadingCoverDelegate.setIvPrepareAlbum(ivPrepareAlbum);
        mLoadingCoverDelegate.setVideoDelegate(mVideoDelegate);
        mLoadingCoverDelegate.init();
    }

    /**
     * Built once in init(), unlike the loading and error delegates, because it takes no list.
     */
    private void initCompleteDelegate() {
        View completeCover = mLayoutVideoRender.findViewById(R.id.layout_complete_cover);
        View replay = mLayoutVideoRender.findViewById(R.id.btn_replay);
        mCompleteCoverDelegate = new VideoCompleteCoverDelegate24();
        mCompleteCoverDelegate.setCompleteCover(completeCover);
        mCompleteCoverDelegate.setBtnReplay(replay);
        mCompleteCoverDelegate.setVideoDelegate(mVideoDelegate);
        mCompleteCoverDelegate.init();
    }

    /**
     * Rebuilt on every showVideoList() with the new list, and given the error text and the retry
     * button.
     */
    private void initErrorDelegate(ArrayList<? extends MP4> mp4List) {
        View errorCover = mLayoutVideoRender.findViewById(R.id.layout_error_cover);
        TextView errorInfo = mLayoutVideoRender.findViewById(R.id.tv_error_info);
        TextView retry = mLayoutVideoRender.findViewById(R.id.btn_retry);
        mErrorCoverDelegate = new VideoErrorCoverDelegate24();
        mErrorCoverDelegate.setMp4List(mp4List);
        mErrorCoverDelegate.setErrorCover(errorCover);
        mErrorCoverDelegate.setTvErrorInfo(errorInfo);
        mErrorCoverDelegate.setBtnRetry(retry);
        mErrorCoverDelegate.setVideoDelegate(mVideoDelegate);
        mErrorCoverDelegate.init();
    }
}
