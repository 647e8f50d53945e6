/*
 * Runs a Chinese "walkman" screen with two modes: audio playback of character, word and text
 * content with a lyric pager and transport controls, and a scrolling list of videos that share one
 * VideoView. init builds the views and then the presenters in a fixed order; once the audio
 * presenter's service connects, the lyric, control, unit-switch and type presenters are
 * initialised. Choosing a type stops audio, resets progress and asks the data presenter for
 * content, and its callback re-enables the type tabs and fills either the audio views or the video
 * list from the repository contents. Audio callbacks update progress, lyrics, the play icon and a
 * global playing flag, while tab changes, pause and destroy release the video player.
 */
package com.evmevex.ustudy.ui.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PermissionUtils;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.hpplay.sdk.source.api.IBindSdkListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Activity.SearchTVActivity;
import com.evmevex.ustudy.global.Activity.TVManager;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.global.video.model.MP4;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.practice.CnPracticeActivity;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanOfflinePresenter;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.adapter.VideoRecyclerViewAdapter;
import com.evmevex.ustudy.ui.home.event.ChangeTabEvent;
import com.evmevex.ustudy.ui.home.interf.OnItemChildClickListener;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanAudioPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanControlPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanDataPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanLrcPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanSwitchUnitPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanTypePresenter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalkmanCnFragment extends BaseFragment {
    private static final String TAG = "CnWalkmanActivity";
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";

    /**
     * Set in onAttach by casting the host, so this fragment must be attached to a MainActivity or
     * the cast throws ClassCastException.
     */
    private MainActivity mActivity;
    // 1: 生字, 2: 词语, 3: 课文, 4: 视频
    private int currentType = 0;
    /**
     * Stays -1 until init reads the saved current book for the user; the same id is handed to the
     * data and offline presenters and to the lyric presenter on each delivery.
     */
    private int mBookId = -1;

    /**
     * Replaced on every data delivery; the audio callbacks and setProgress check its size before
     * using it, and setProgress indexes it by play position.
     */
    private ArrayList<CnWalkmanInfo.Contents> contents = new ArrayList<>();

    // audio
    private FragmentCnWalkmanAudioPresenter mAudioPresenter;
    private FragmentCnWalkmanDataPresenter mDataPresenter;
    private FragmentCnWalkmanTypePresenter mTypePresenter;
    private FragmentCnWalkmanLrcPresenter mLrcPresenter;
    private FragmentCnWalkmanControlPresenter mControlPresenter;
    private FragmentCnWalkmanSwitchUnitPresenter mSwitchUnitPresenter;
    private TextView tvBookName;
    private ViewPager viewPager;
    private ImageView changeTV;
    private TVManager tvManager;

    // video
    private LinearLayout circles;
    private ImageView ivNext;
    private ImageView ivStart;
    private ImageView ivPrevious;
    private TextView tvProgress;
    private TextView tvMax;
    private SeekBar sbSeekBar;
    private ImageView ivListIcon;
    private TextView tvSection;
    private TextView tvChar;
    private TextView tvWord;
    private TextView tvVideo;

    private RelativeLayout mLayoutAudio;
    private RelativeLayout mLayoutVideo;
    private ImageView mBtnMode;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Every presenter and the TV manager are built with this activity, so it must be set
        // before onCreateView runs init.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_student2_cn, container, false);
        // init runs before the view is returned, so all presenters exist by the time the view is
        // handed back to the framework.
        init(view);
        return view;
    }

    private void init(View view) {
        // The numeric user id is turned into a string because it keys the preference lookup of the
        // current book.
        String userId = "" + UserInfo.getUserId(mActivity);
        mBookId = SharedPreferencesTools.getCurrBookId(mActivity, userId);
        tvManager = new TVManager(mActivity);
        initVideoView();
        findViews(view);
        initViews();
        // createAudioPresenter must run before the lyric, control and switch-unit presenters,
        // because their constructors take mAudioPresenter and would otherwise receive null;
        // findViews must also run first so the presenters receive real views.
        createAudioPresenter();
        createDataPresenter();
        createTypePresenter();
        createLrcPresenter();
        createControlPresenter();
        createSwitchUnitPresenter();
        createOfflinePresenter();
        // Runs last because it only starts the audio service connection; the other presenters are
        // initialised from its callback.
        initAllPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews(View view) {
        // The practice button asks for storage permissions first; on grant it stops audio and
        // opens the practice screen, and on denial nothing happens.
        practiceBtn = view.findViewById(R.id.practice);
        practiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.permission(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                if (mAudioPresenter != null) {
                                    mAudioPresenter.stop();
                                }
                                Intent intent = new Intent(mActivity, CnPracticeActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                            }

                        }).request();
            }
        });
        tvMax = view.findViewById(R.id.tvMax);
        tvSection = view.findViewById(R.id.tvSection);
        tvChar = view.findViewById(R.id.tvChar);
        tvWord = view.findViewById(R.id.tvWord);
        tvVideo = view.findViewById(R.id.tvVideo);
        mLayoutAudio = view.findViewById(R.id.layout_audio);
        mLayoutVideo = view.findViewById(R.id.layout_video);
        tvBookName = view.findViewById(R.id.tvBookName);
        ivNext = view.findViewById(R.id.ivNext);
        ivStart = view.findViewById(R.id.ivStart);
        viewPager = view.findViewById(com.evmevex.study.R.id.viewPager);
        circles = view.findViewById(R.id.circles);
        ivPrevious = view.findViewById(R.id.ivPrevious);
        tvProgress = view.findViewById(R.id.tvProgress);
        sbSeekBar = view.findViewById(R.id.sbSeekBar);
        changeTV = view.findViewById(R.id.changeTV);
        ivListIcon = view.findViewById(R.id.ivListIcon);
        mRvVideo = view.findViewById(R.id.rv_video);
        // Kept in a field because startPlay looks up the tapped row with findViewByPosition.
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mRvVideo.setLayoutManager(mLinearLayoutManager);
        videoNoData = view.findViewById(R.id.no_data_layout);
        tvAudioFailedPrompt = view.findViewById(R.id.tvAudioFailedPrompt);
        audioNoData = view.findViewById(R.id.no_audio_data_layout);
        mBtnMode = view.findViewById(R.id.btn_mode);

        // The adapter is built around mVideos itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged is how the video list is updated.
        mAdapter = new VideoRecyclerViewAdapter(mVideos);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int position) {
                startPlay(position);
            }
        });
        mRvVideo.setAdapter(mAdapter);

        // The shared player lives inside one row at a time, so it is released when that row
        // scrolls off and is detached.
        mRvVideo.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                FrameLayout frameLayout = view.findViewById(R.id.player_container);
                View v = frameLayout.getChildAt(0);
                // Only the row whose container holds the shared player at index 0 triggers a
                // release, and not while the player is full screen, so playback continues when
                // full screen causes a detach.
                if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                    releaseVideoView();
                }
            }
        });
    }

    private RecyclerView mRvVideo;
    protected LinearLayoutManager mLinearLayoutManager;
    protected List<MP4> mVideos = new ArrayList<>();
    protected VideoRecyclerViewAdapter mAdapter;

    protected int mCurPos = -1;
    protected int mLastPos = -1;
    private Button practiceBtn;
    private RelativeLayout videoNoData;
    private TextView tvAudioFailedPrompt;
    private RelativeLayout audioNoData;

    /**
     * Tapping the row that is already playing does nothing. Example: with mCurPos 2 and a tap on
     * row 5, the old player is released, row 5's URL and title are set, the VideoView is moved
     * into row 5's container, started, and mCurPos becomes 5. If row 5 is not laid out, the URL is
     * set but nothing starts and mCurPos stays -1.
     */
    protected void startPlay(int position) {
        if (mCurPos == position) return;
        if (mCurPos != -1) {
            releaseVideoView();
        }

        MP4 mp4 = mVideos.get(position);
        mVideoView.setUrl(mp4.getUrl());
        mTitleView.setTitle(mp4.getVideoName());
        View itemView = mLinearLayoutManager.findViewByPosition(position);
        if (itemView == null) return;
        VideoRecyclerViewAdapter.VideoHolder viewHolder = (VideoRecyclerViewAdapter.VideoHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。
        mController.addControlComponent(viewHolder.mPrepareView, true);
        // A view can have only one parent, so the player is detached from its previous row before
        // addView; without this addView throws IllegalStateException.
        Utils.removeViewFromParent(mVideoView);
        viewHolder.mPlayerContainer.addView(mVideoView, 0);
        //播放之前将VideoView添加到VideoViewManager以便在别的页面也能操作它
        VideoViewManager.instance().add(mVideoView, "list");
        mVideoView.start();
        mCurPos = position;
        // The same URL is also passed to the TV manager, so an open screen-cast session follows
        // the list selection.
        tvManager.playOnTV(mp4.getUrl(), 102);
    }

    /**
     * 释放VideoView
     */
    private void releaseVideoView() {
        // Releases playback first, then leaves full screen and forces portrait, because the
        // controller may have rotated the screen.
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Resetting mCurPos lets the same row be started again; otherwise the equality check in
        // startPlay would skip it.
        mCurPos = -1;
    }

    private void initViews() {
        // The header shows the book name saved in preferences; it is read once when the view is
        // created.
        tvBookName.setText(SharedPreferencesTools.getCurrBookName(mActivity));
        changeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is stopped before the phone-state permission request, so it is not left
                // playing while the cast search opens; the SDK is bound only once permission is
                // granted.
                if (mAudioPresenter != null) {
                    mAudioPresenter.stop();
                }
                PermissionUtils.permission(android.Manifest.permission.READ_PHONE_STATE)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                initTvSDK();
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                            }

                        }).request();
            }
        });

        tvBookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * SearchTVActivity opens from the bind callback only when binding succeeded.
     */
    private void initTvSDK() {
        /************************投屏********************************/
        LelinkSourceSDK.getInstance().bindSdk(YyxxApplication.getInstance(), "YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET", new IBindSdkListener() {
            @Override
            public void onBindCallback(boolean isSuccess) {
                Log.i("xx", "er");
                if (isSuccess) {
                    Intent intent = new Intent(mActivity, SearchTVActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化视屏播放器
     */
    protected VideoView mVideoView;
    protected StandardVideoController mController;
    protected ErrorView mErrorView;
    protected CompleteView mCompleteView;
    protected TitleView mTitleView;

    protected void initVideoView() {
        // One VideoView is created for the whole fragment and moved between rows by startPlay.
        mVideoView = new VideoView<>(getActivity());
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //监听VideoViewManager释放，因为案例中的视频需要在离开当前页面时释放掉，所以需要在这里进行监听，然后释放
                if (playState == VideoView.STATE_IDLE) {
                    // When the player goes idle it is removed from its row and the playing
                    // position is kept in mLastPos before mCurPos is cleared.
                    Utils.removeViewFromParent(mVideoView);
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });

        // Error, complete, title, VOD control and gesture components are added in this order; the
        // title view is kept in a field so startPlay can set each video's name.
        mController = new StandardVideoController(getActivity());
        mErrorView = new ErrorView(getActivity());
        mController.addControlComponent(mErrorView);
        mCompleteView = new CompleteView(getActivity());
        mController.addControlComponent(mCompleteView);
        mTitleView = new TitleView(getActivity());
        mController.addControlComponent(mTitleView);
        VodControlView vodControlView = new VodControlView(getActivity());
        mController.addControlComponent(vodControlView);
        GestureView gestureView = new GestureView(getActivity());
        mController.addControlComponent(gestureView);
        //根据屏幕方向自动进入/退出全屏
        mController.setEnableOrientation(true);

        // The controller is attached only after all of its components have been added.
        mVideoView.setVideoController(mController);
    }

    private void createAudioPresenter() {
        mAudioPresenter = new FragmentCnWalkmanAudioPresenter(mActivity);
        // The listener is attached at creation, so every audio callback reaches
        // mAudioStatusListener below.
        mAudioPresenter.setAudioStatusListener(mAudioStatusListener);
    }


    private void createDataPresenter() {
        mDataPresenter = new FragmentCnWalkmanDataPresenter(mActivity);
        mDataPresenter.setBookId(mBookId);
        mDataPresenter.setOnDataDeliveredListener(new FragmentCnWalkmanDataPresenter.OnDataDeliveredListener() {
            @Override
            public void onGetDataError(int currentType) {
                // The error path also re-enables the type tabs, so a failed request does not leave
                // them locked.
                onDataError(mBookId, currentType);
                mTypePresenter.setCanClick(true);
            }

            // 获取地址成功
            @Override
            public void onDataDelivered(List<? extends MP3> mp3List, CnWalkmanInfo.BookContent bookContent) {
                // For the video type the audio presenter's list is left untouched; only audio
                // types replace it.
                if (currentType != FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
                    mAudioPresenter.setMp3List(mp3List);
                }
                WalkmanCnFragment.this.onDataDelivered(bookContent);
                // Pairs with setCanClick(false) in the type-selection callback, so a second type
                // tap is blocked while a request is in flight.
                mTypePresenter.setCanClick(true);
            }
        });
    }

    private void createTypePresenter() {
        mTypePresenter = new FragmentCnWalkmanTypePresenter(mActivity);
        mTypePresenter.setTvSection(tvSection);
        mTypePresenter.setTvChar(tvChar);
        mTypePresenter.setTvWord(tvWord);
        mTypePresenter.setTvVideo(tvVideo);
        mTypePresenter.setLayoutAudio(mLayoutAudio);
        mTypePresenter.setLayoutVideo(mLayoutVideo);
        mTypePresenter.setOnTypeSelectedListener(new FragmentCnWalkmanTypePresenter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int currentType, boolean isVideoType) {
                // The tabs are locked before the request and unlocked by either data callback.
                mTypePresenter.setCanClick(false);
                // 请求数据
                WalkmanCnFragment.this.onTypeSelected(currentType, isVideoType);
            }
        });
    }

    private void createLrcPresenter() {
        // The lyric, control and switch-unit presenters all share the one audio presenter.
        mLrcPresenter = new FragmentCnWalkmanLrcPresenter(mActivity, mAudioPresenter);
        mLrcPresenter.setViewPager(viewPager);
        mLrcPresenter.setLayoutIndicator(circles);
    }

    private void createControlPresenter() {
        mControlPresenter = new FragmentCnWalkmanControlPresenter(mActivity, mAudioPresenter);
        mControlPresenter.setBtnMode(mBtnMode);
        mControlPresenter.setIvNext(ivNext);
        mControlPresenter.setIvPrevious(ivPrevious);
        mControlPresenter.setIvStart(ivStart);
        mControlPresenter.setSbSeekBar(sbSeekBar);
        mControlPresenter.setTvMax(tvMax);
        mControlPresenter.setTvProgress(tvProgress);
    }

    private void createSwitchUnitPresenter() {
        mSwitchUnitPresenter = new FragmentCnWalkmanSwitchUnitPresenter(mActivity, mAudioPresenter);
        mSwitchUnitPresenter.setIvListIcon(ivListIcon);
    }

    private void createOfflinePresenter() {
        // Kept only as a local; it is added to the activity under the tag "offline" with the
        // current book id, and the fragment holds no reference to it.
        CnWalkmanOfflinePresenter mOfflinePresenter = new CnWalkmanOfflinePresenter();
        mOfflinePresenter.setBookId(mBookId);
        mOfflinePresenter.addToActivity(mActivity, "offline");
    }

    private void initAllPresenter() {
        mAudioPresenter.init(new FragmentCnWalkmanAudioPresenter.AudioServiceConnection() {
            @Override
            public void onServiceConnected() {
                // These inits wait for the audio service, so none of these presenters runs against
                // an unconnected service; the type presenter is initialised last.
                mLrcPresenter.init();
                mControlPresenter.init();
                mSwitchUnitPresenter.init();
                mTypePresenter.init();
            }
        });
    }

    /**
     * Audio stops and progress resets before the request. The video type skips the lyric reset
     * and video release, so only the data is reloaded.
     */
    private void onTypeSelected(int type, boolean isVideoType) {
        // Stored first so that the data callbacks, showPrompt and the unit listener read the newly
        // chosen type.
        currentType = type;
        if (mAudioPresenter != null) {
            mAudioPresenter.stop();
        }
        // Uses the previous type's contents: if any exist, the first unit's name is shown and the
        // seek bar goes to 0 with max 0.
        setProgress(0,0); // 进度置为初始状态

        if (!isVideoType) {
            //处理歌词区域列表
            mLrcPresenter.setType(type);
            releaseVideoView(); // 释放掉列表中的播放器
        }
        mDataPresenter.getDataByType(type);
    }

    private void onDataDelivered(CnWalkmanInfo.BookContent bookContent) {
        // The repository result is cast to ArrayList; a null result becomes an empty list.
        contents = (ArrayList<CnWalkmanInfo.Contents>) CnWalkmanInfoRepository.getInstance().getContents();
        // Later size checks and the audio-mode progress call rely on contents never being null
        // from here on.
        if (contents == null) {
            contents = new ArrayList<>();
        }
        boolean isContentsEmpty = contents == null || contents.isEmpty();
        if (isContentsEmpty) {
            // The audio no-data layout is shown whenever contents are empty, whatever the type,
            // and showPrompt picks its text from currentType.
            audioNoData.setVisibility(View.VISIBLE);
            showPrompt();
        } else {
            audioNoData.setVisibility(View.GONE);
        }

        if (currentType == FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
            // 视频栏目
            if (contents != null && contents.size() > 0) {
                // Parallel arrays hold one entry per unit; a video name joins unit name and
                // cartoon title with a space, so unit "Unit 1" and title "Spring" give "Unit 1
                // Spring".
                unitNames = new String[contents.size()];
                videoUrl = new String[contents.size()];
                videoCoverUrl = new String[contents.size()];
                videoName = new String[contents.size()];
                for (int i = 0; i < contents.size(); i++) {
                    unitNames[i] = contents.get(i).unitName;
                    videoUrl[i] = contents.get(i).cartoonUrl;
                    videoCoverUrl[i] = contents.get(i).cartoonCoverUrl;
                    videoName[i] = contents.get(i).unitName + " " + contents.get(i).cartoonTitle;
                }

                mRvVideo.setVisibility(View.VISIBLE);
                videoNoData.setVisibility(View.GONE);
                // The adapter's backing list is replaced with the delivered contents and the whole
                // list is redrawn.
                mVideos.clear();
                mVideos.addAll(contents);
                mAdapter.notifyDataSetChanged();

            } else {
                // 显示无数据状态
                mRvVideo.setVisibility(View.GONE);
                videoNoData.setVisibility(View.VISIBLE);
            }
        } else {
            // 只有音频栏目才会用到进度
            setProgress(mAudioPresenter.getCurrentPlayPosition(), contents.size() - 1);
            // The cover URL from the delivered book content and the book id go to the lyric
            // presenter to redraw its pages.
            mLrcPresenter.invalidate(bookContent.bookCoverPicUrl, mBookId);
        }
        // A new unit-selection listener is installed on each delivery. A non-negative position
        // starts that unit in audio mode or refreshes the video list with all contents. A negative
        // position means the unit has nothing of the current type, and a toast names the missing
        // kind; the video type shows no toast.
        mSwitchUnitPresenter.initData(new FragmentCnWalkmanSwitchUnitPresenter.OnListSelectedListener() {
            @Override
            public void onSelected(int position) {
                if (position >= 0) {
                    if (currentType == FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
                        mVideos.clear();
                        mVideos.addAll(contents);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAudioPresenter.start(position);
                    }
                } else {
                    switch (currentType) {
                        case FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_CHAR:
                            showToast("该单元没有生字");
                            break;
                        case FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_WORD:
                            showToast("该单元没有词语");
                            break;
                        case FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION:
                            showToast("该单元没有课文");
                            break;
                    }
                }
            }
        });

    }

    /**
     * Shows the unit name of contents[position] when contents exist, then sets the seek bar to
     * position out of max.
     */
    private void setProgress(int position, int max) {
        if (contents.size() > 0) {
            mSwitchUnitPresenter.setCurrentPlayingUnit(contents.get(position).unitName);
        }

        mControlPresenter.setSeekBarProgress(position, max);
    }

    private String[] unitNames;

    private String[] videoUrl;
    private String[] videoCoverUrl;
    private String[] videoName;

    private void onDataError(int bookId, int currentType) {
        // Any exception while showing the error state is caught and only its stack trace is
        // printed, so the error callback cannot crash the screen.
        try {
            if (currentType == FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
                // 显示无数据状态
                mRvVideo.setVisibility(View.GONE);
                videoNoData.setVisibility(View.VISIBLE);
            } else {
                audioNoData.setVisibility(View.VISIBLE);
                showPrompt();
                // The lyric presenter gets the book id and type so it can show its own error
                // state.
                mLrcPresenter.onDataError(bookId, currentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All three callbacks do nothing while contents is empty, so audio events from before any
     * delivery leave the UI unchanged.
     */
    private AudioStatusListener mAudioStatusListener = new AudioStatusListener() {
        @Override
        public void onSelect(int position, int duration) {
            if (contents.size() > 0) {
                // The duration argument is unused; progress is measured in units, with max
                // contents.size() - 1.
                setProgress(position, contents.size() - 1);
                mLrcPresenter.onAudioSelect(position);
            }
        }

        @Override
        public void onPlay() {
            if (contents.size() > 0) {
                mLrcPresenter.onAudioPlay();
                mControlPresenter.setPlayIconImage(false);
                mControlPresenter.setIsPlay(true);
                // The application-wide flag is set to true on play and false on stop, so code
                // outside this fragment can tell whether audio is playing.
                YyxxApplication.getInstance().isPlayingMp3 = true;
            }

        }

        @Override
        public void onStop() {
            if (contents.size() > 0) {
                mLrcPresenter.onAudioStop();
                mControlPresenter.setPlayIconImage(true);
                mControlPresenter.setIsPlay(false);
                YyxxApplication.getInstance().isPlayingMp3 = false;
            }

        }
    };

    /**
     * A single Toast is reused, so a new message replaces the text of the current one instead of
     * queuing another.
     */
    private Toast toast;

    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(mActivity, "", Toast.LENGTH_LONG);
        }
        // The toast is created with empty text, and an empty or null message is never shown.
        if (!TextUtils.isEmpty(msg)) {
            toast.setText(msg);
            toast.show();
        }

    }

    // ---------------------------event----------------------------//
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ChangeTabEvent event) {
        // Runs on the main thread; the lyric and control views are reset to stopped before audio
        // stops and the video player is released.
        mLrcPresenter.onAudioStop();
        mControlPresenter.setPlayIconImage(true);
        mControlPresenter.setIsPlay(false);
        if (mAudioPresenter != null) {
            mAudioPresenter.stop();
        }
        releaseVideoView();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The video player is released on every pause, so video does not keep playing when the
        // fragment is not in the foreground.
        releaseVideoView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each presenter is destroyed in turn, then the audio presenter if it exists, and finally
        // the video player is released.
        mLrcPresenter.destroy();
        mControlPresenter.destroy();
        mSwitchUnitPresenter.destroy();
        if (mAudioPresenter != null) {
            mAudioPresenter.destroy();
        }
        releaseVideoView();

    }

    /**
     * A public hook for the host that stops audio and releases the video, but unlike the tab event
     * it leaves the play icon and lyric state as they are.
     */
    public void onTabChanged() {
        if (mAudioPresenter != null) {
            mAudioPresenter.stop();
        }
        releaseVideoView();
    }

    private void showPrompt() {
        // -1 selects the network-failure message and the char, word and section types each select
        // their own empty-data message; any other value leaves the previous text in place.
        switch (currentType) {
            case -1:
                tvAudioFailedPrompt.setText("网络连接有问题，请稍后再试");
                break;
            case FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_CHAR:
                tvAudioFailedPrompt.setText("本教材暂无生字数据");
                break;
            case FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_WORD:
                tvAudioFailedPrompt.setText("本教材暂无词语数据");
                break;
            case FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION:
                tvAudioFailedPrompt.setText("本教材暂无课文数据");
                break;
        }
    }

    private void createVideoPresenter() {
    }
}
