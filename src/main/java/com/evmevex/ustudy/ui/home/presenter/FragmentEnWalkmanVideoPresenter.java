/*
 * Builds one shared video render view and wires a set of playback delegates around it, so that a
 * RecyclerView of videos can play inline and switch to full screen. The caller must call
 * setRvVideo, then init, then showVideoList. init inflates the render view and creates the player,
 * controller, gesture, full-screen and completion delegates. showVideoList hands the list to the
 * player and builds the adapter and the list-play, loading and error delegates. Every delegate
 * receives the same mVideoDelegate, so they all act on one player, and the render view moves
 * between a list item container and the full-screen container as the orientation changes.
 */
package com.evmevex.ustudy.ui.home.presenter;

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

public class FragmentEnWalkmanVideoPresenter
{
    private FragmentActivity        mActivity                  = null;
    private RecyclerView            mRvVideo                   = null;
    private RelativeLayout          videoNoData                = null;
    /**
     * A single instance is reused: it sits either inside the list item that is playing or inside
     * the full-screen container, never both, because a View can have only one parent.
     */
    private View                    mLayoutVideoRender         = null;//视频渲染View
    private VideoDelegate24         mVideoDelegate             = null;//视频播放代理
    private VideoFullScreenDelegate17 mFullScreenDelegate         = null;//视频全屏代理
    private VideoControllerDelegate24 mControllerDelegate         = null;//视频控制器代理
    private VideoGestureCoverDelegate24 mGestureCoverDelegate      = null;//手势Cover代理
    private GestureCover10          mGestureCover              = null;//手势Cover
    private VideoListPlayDelegate24 mListPlayDelegate          = null;//视频列表播放代理
    private VideoLoadingCoverDelegate24 mLoadingCoverDelegate      = null;//加载Cover代理
    private VideoCompleteCoverDelegate24 mCompleteCoverDelegate     = null;//播放完成Cover代理
    private VideoErrorCoverDelegate24 mErrorCoverDelegate        = null;//错误提示Cover代理

    private ImageView               mBtnSwitchScreen           = null;
    /**
     * Kept so that a later showVideoList can remove the listener it added before, instead of
     * stacking another listener on the RecyclerView each time.
     */
    private RecyclerView.OnChildAttachStateChangeListener mChildAttachListener = null;

    /**
     * The activity supplies the inflater context, the lookup for the full-screen container and the
     * host that the delegates are added to.
     */
    public FragmentEnWalkmanVideoPresenter(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 设置视频显示列表
     * @param mRvVideo
     */
    public void setRvVideo(RecyclerView mRvVideo)
    {
        // Must be set before init, because initViews uses it as the inflation parent and
        // showVideoList attaches the adapter and listener to it.
        this.mRvVideo = mRvVideo;
    }

    /**
     * 无视频提示
     * @param viewById
     */
    public void setVideoNoData(RelativeLayout viewById) {
        this.videoNoData = viewById;
    }

    /**
     * 初始化视频播放器
     */
    public void init()
    {
        // Order matters: initViews must run first because every later step looks up views in
        // mLayoutVideoRender. initVideoDelegate must come before the rest because each of them is
        // handed mVideoDelegate, which would otherwise still be null.
        initViews();
        initVideoDelegate();
        initControllerDelegate();
        initGestureCoverDelegate();
        initFullScreenDelegate();
        initCompleteDelegate();
    }

    /**
     * Requires init to have run, since it uses mVideoDelegate and mLayoutVideoRender. Each call
     * builds a fresh adapter and fresh list-play, loading and error delegates for the given list.
     */
    public void showVideoList(int bookId, ArrayList<? extends MP4> mVideoList)
    {
        mVideoDelegate.setMp4List(mVideoList);
        initVideoListPlayDelegate(mVideoList);
        initLoadingDelegate(mVideoList);
        initErrorDelegate(mVideoList);
    }

    /**
     * 视频停止播放
     */
    public void stop()
    {
        // Both stop and onPause do nothing when init has not yet created the player delegate.
        if (null != mVideoDelegate)
        {
            mVideoDelegate.onStop();
        }
    }

    public void onPause()
    {
        if (null != mVideoDelegate)
        {
            mVideoDelegate.onPause();
        }
    }

    public void onResume()
    {
    }

    private void initViews()
    {
        // attachToRoot is false, so mRvVideo only supplies layout parameters; the view stays
        // detached until the list-play delegate or the full-screen listener places it.
        mLayoutVideoRender = LayoutInflater.from(mActivity).inflate(R.layout.layout_video_render22, mRvVideo, false);
        mBtnSwitchScreen = mLayoutVideoRender.findViewById(R.id.btn_switch_screen);
        mGestureCover = mLayoutVideoRender.findViewById(R.id.layout_gesture_cover);
    }

    private void initVideoDelegate()
    {
        TextureView textureView = mLayoutVideoRender.findViewById(R.id.ttv_video);
        mVideoDelegate = new VideoDelegate24();
        mVideoDelegate.setTextureView(textureView);
        mVideoDelegate.setPlayerType(PlayerFactory.PlayerType.MEDIA);
        mVideoDelegate.addToActivity(mActivity, "videoDelegate");
    }

    private void initControllerDelegate()
    {
        //视频播放布局
        View layoutVideo = mLayoutVideoRender.findViewById(R.id.layout_video);
        //控制器布局
        View layoutController = mLayoutVideoRender.findViewById(R.id.layout_controller);
        //播放按钮
        ImageView btnPlay = (ImageView) mLayoutVideoRender.findViewById(R.id.btn_play);
        //当前播放时间
        TextView tvCurrentTime = (TextView) mLayoutVideoRender.findViewById(R.id.tv_current_time);
        //播放进度条
        SeekBar sbProgress = (SeekBar) mLayoutVideoRender.findViewById(R.id.sb_progress);
        //最大播放时长
        TextView tvMaxTime = (TextView) mLayoutVideoRender.findViewById(R.id.tv_max_time);

        //初始化控制器代理并设置对应View
        mControllerDelegate = new VideoControllerDelegate24();
        mControllerDelegate.setLayoutVideo(layoutVideo);
        mControllerDelegate.setLayoutController(layoutController);
        mControllerDelegate.setBtnPlay(btnPlay);
        mControllerDelegate.setTvCurrentTime(tvCurrentTime);
        mControllerDelegate.setSbProgress(sbProgress);
        mControllerDelegate.setTvMaxTime(tvMaxTime);
        // The same switch-screen button is also handed to the full-screen delegate.
        mControllerDelegate.setBtnSwitchScreen(mBtnSwitchScreen);
        mControllerDelegate.setGestureCover(mGestureCover);
        mControllerDelegate.setVideoDelegate(mVideoDelegate);

        //将控制器加入到Activity
        mControllerDelegate.addToActivity(mActivity, "videoControllerDelegate");
    }

    /**
     * Gestures start disabled; onLandscape enables them and onPortrait disables them again, so
     * they only work in full screen.
     */
    private void initGestureCoverDelegate()
    {
        //初始化手势操作回调，该回调中对手势滑动进行了处理
        mGestureCover.setGestureEnable(false);
        mGestureCoverDelegate = new VideoGestureCoverDelegate24();
        mGestureCoverDelegate.setGestureCover(mGestureCover);
        mGestureCoverDelegate.setVideoDelegate(mVideoDelegate);
        //初始化手势代理
        mGestureCoverDelegate.init();
    }

    /**
     * Runs on every showVideoList call, so it replaces the adapter and re-registers the detach
     * listener each time.
     */
    private void initVideoListPlayDelegate(ArrayList<? extends MP4> mp4List)
    {
        mListPlayDelegate = new VideoListPlayDelegate24(mRvVideo);
        mListPlayDelegate.setLayoutVideoRender(mLayoutVideoRender);
        mListPlayDelegate.setVideoDelegate(mVideoDelegate);
        VideoAdapter adapter = new VideoAdapter(mp4List);
        // Each bound item asks the list-play delegate to place the shared render view into its
        // container at that position; the returned boolean is whatever that delegate reports.
        adapter.setRenderAttacher(new VideoAdapter.RenderAttacher()
        {
            @Override
            public boolean addVideoRender(FrameLayout container, int position)
            {
                return mListPlayDelegate.addVideoRender(container, position);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mListPlayDelegate.playVideoAtPosition(position);
            }
        });
        mRvVideo.setAdapter(adapter);
        // Removing the previous listener first keeps exactly one detach listener on the
        // RecyclerView across repeated showVideoList calls.
        if (null != mChildAttachListener)
        {
            mRvVideo.removeOnChildAttachStateChangeListener(mChildAttachListener);
        }
        mChildAttachListener = new RecyclerView.OnChildAttachStateChangeListener()
        {
            @Override
            public void onChildViewAttachedToWindow(View view)
            {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view)
            {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) when the view's
                // adapter position is unknown, so such views are skipped.
                int position = mRvVideo.getChildAdapterPosition(view);
                if (position >= 0)
                {
                    // Only the currently playing item pauses the player when it detaches, for
                    // example when it is scrolled off screen; detaching any other item leaves
                    // playback alone.
                    boolean isCurrentPlay = mListPlayDelegate.isCurrentPlay(position);
                    if (isCurrentPlay)
                    {
                        mVideoDelegate.pauseVideo();
                    }
                }
            }
        };
        mRvVideo.addOnChildAttachStateChangeListener(mChildAttachListener);
    }

    private void initFullScreenDelegate()
    {
        FrameLayout layoutFullContainer;
        // Activity.getParent() is non-null only for an embedded child activity. In that case the
        // parent's R.id.content hosts full screen and the parent receives the delegate; otherwise
        // this activity's R.id.flContainer is used.
        if ((mActivity.getParent() == null)) {
            layoutFullContainer = mActivity.findViewById(R.id.flContainer);
        } else {
            layoutFullContainer =  mActivity.getParent().findViewById(R.id.content);
        }

        mFullScreenDelegate = new VideoFullScreenDelegate17();
        mFullScreenDelegate.setBtnSwitchScreen(mBtnSwitchScreen);
        mFullScreenDelegate.setOnOrientationChangedListener(new VideoFullScreenDelegate17.OnOrientationChangedListener()
        {
            @Override
            public void onPortrait()
            {
                // The view is only taken out of the full-screen container here; it is not added
                // back to any list item in this method.
                layoutFullContainer.removeView(mLayoutVideoRender);
                //因为我们对列表复用回收机制的处理，需要在每次从大屏切到小屏时需要将之前播放的界面给重新刷新(rebind)到列表中。
                mListPlayDelegate.setCurrentPlayPosition(mVideoDelegate.getCurrentMp4Index());
                mGestureCover.setGestureEnable(false);
            }

            @Override
            public void onLandscape()
            {
                //因为大屏时不需要列表进行播放，所以暂时将播放下标置为-1，这里主要是方便处理切回小屏时候的逻辑判断
                mListPlayDelegate.setCurrentPlayPosition(-1);
                // At this point the render view is normally still inside a list item container,
                // and addView throws IllegalStateException for a view that already has a parent.
                if (null != mLayoutVideoRender.getParent())
                {
                    ((ViewGroup) mLayoutVideoRender.getParent()).removeView(mLayoutVideoRender);
                }
                layoutFullContainer.addView(mLayoutVideoRender);
                mGestureCover.setGestureEnable(true);
            }
        });

        //将全屏代理加入到Activity
        mFullScreenDelegate.addToActivity(mActivity.getParent() != null ? mActivity.getParent() : mActivity, "videoFullScreenDelegate");
    }

    /**
     * Built per list, because it receives the list, unlike the controller and completion delegates
     * created once in init.
     */
    private void initLoadingDelegate(ArrayList<? extends MP4> mp4List)
    {
        //视频加载loading布局
        View layoutLoadingCover = mLayoutVideoRender.findViewById(R.id.layout_loading_cover);
        //初始化封面布局
        View layoutPrepareCover = mLayoutVideoRender.findViewById(R.id.layout_prepare_cover);
        //封面背景
        ImageView ivPrepareAlbum = (ImageView) mLayoutVideoRender.findViewById(R.id.iv_prepare_album);
        //初始化加载回调并设置对应View
        mLoadingCoverDelegate = new VideoLoadingCoverDelegate24();
        mLoadingCoverDelegate.setMp4List(mp4List);
        mLoadingCoverDelegate.setPrepareCover(layoutPrepareCover);
        mLoadingCoverDelegate.setLoadingCover(layoutLoadingCover);
        mLoadingCoverDelegate.setIvPrepareAlbum(ivPrepareAlbum);
        mLoadingCoverDelegate.setVideoDelegate(mVideoDelegate);
        //初始化加载代理
        mLoadingCoverDelegate.init();
    }

    private void initCompleteDelegate()
    {
        View layoutCompleteCover = mLayoutVideoRender.findViewById(R.id.layout_complete_cover);
        View btnReplay = mLayoutVideoRender.findViewById(R.id.btn_replay);
        //初始化播放完成布局回调，并设置对应View
        mCompleteCoverDelegate = new VideoCompleteCoverDelegate24();
        mCompleteCoverDelegate.setCompleteCover(layoutCompleteCover);
        mCompleteCoverDelegate.setBtnReplay(btnReplay);
        mCompleteCoverDelegate.setVideoDelegate(mVideoDelegate);
        mCompleteCoverDelegate.init();
    }

    private void initErrorDelegate(ArrayList<? extends MP4> mp4List)
    {
        View layoutErrorCover = mLayoutVideoRender.findViewById(R.id.layout_error_cover);
        TextView tvErrorInfo = (TextView) mLayoutVideoRender.findViewById(R.id.tv_error_info);
        TextView btnRetry = (TextView) mLayoutVideoRender.findViewById(R.id.btn_retry);
        mErrorCoverDelegate = new VideoErrorCoverDelegate24();
        mErrorCoverDelegate.setMp4List(mp4List);
        mErrorCoverDelegate.setErrorCover(layoutErrorCover);
        mErrorCoverDelegate.setTvErrorInfo(tvErrorInfo);
        mErrorCoverDelegate.setBtnRetry(btnRetry);
        mErrorCoverDelegate.setVideoDelegate(mVideoDelegate);
        mErrorCoverDelegate.init();
    }

    /**
     * Returns true when the full-screen delegate reports that it consumed the back press, and
     * false otherwise. Requires init to have run.
     */
    public boolean onBackPressed()
    {
        if (mFullScreenDelegate.onBackPressed())
        {
            return true;
        }

        return false;
    }
}
