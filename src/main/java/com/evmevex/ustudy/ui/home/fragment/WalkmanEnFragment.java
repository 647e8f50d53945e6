/*
 * Drives an English listening screen with two modes: audio tracks (words or texts) shown with
 * scrolling lyrics, and a list of cartoon videos played inline. init reads the current book id,
 * builds one shared VideoView with its controller, binds views, and then creates the presenters.
 * The audio presenter comes first because the lyric, control and switch-unit presenters take it in
 * their constructors. Picking a type stops audio and requests data; the data callback fills either
 * the video list or the lyric pager and wires the unit picker. Tab changes, pause and destroy stop
 * playback and release the video.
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

import androidx.annotation.NonNull;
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
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.practice.EnPracticeActivity;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanOfflinePresenter;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.adapter.VideoRecyclerViewAdapter;
import com.evmevex.ustudy.ui.home.event.ChangeTabEvent;
import com.evmevex.ustudy.ui.home.interf.OnItemChildClickListener;
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanAudioPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanControlPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanDataPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanLrcPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanSwitchUnitPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanTypePresenter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public  class WalkmanEnFragment extends BaseFragment {

    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String TAG = "EnWalkmanActivity";
    /**
     * Set in onAttach by a cast, so attaching this fragment to any activity other than
     * MainActivity throws ClassCastException; every presenter is built from it, so init must run
     * after onAttach.
     */
    private MainActivity mActivity;

    // 当前模式
    private int currentType = 1;
    private ImageView mBtnMode;
    private ImageView ivPrevious;

    private TextView tvSection;
    private TextView tvMax;
    private TextView tvProgress;
    private TextView tvVideo;
    private TextView tvWord;
    private RelativeLayout mLayoutAudio;
    private RelativeLayout mLayoutVideo;
    private ImageView ivStart;
    private ImageView ivNext;
    private ViewPager viewPager;
    private LinearLayout circles;
    private TextView bookName;
    private ImageView changeTV;
    private TVManager tvManager;

    private FragmentEnWalkmanLrcPresenter  mLrcPresenter;
    private FragmentEnWalkmanControlPresenter mControlPresenter;
    private FragmentEnWalkmanAudioPresenter mAudioPresenter;
    private FragmentEnWalkmanDataPresenter mDataPresenter;
    private FragmentEnWalkmanTypePresenter mTypePresenter;

    private FragmentEnWalkmanSwitchUnitPresenter mSwitchUnitPresenter;

    /**
     * Stays -1 until init reads the stored id for the logged-in user; the data and offline
     * presenters and the lyric invalidate calls all receive this value.
     */
    private int mBookId = -1;

    private ImageView ivListIcon;
    private SeekBar sbSeekBar;

    private RecyclerView mRvVideo;
    protected VideoRecyclerViewAdapter mAdapter;
    private Button practiceBtn;

    private String[] unitNames;
    private String[] videoUrl;
    private String[] videoCoverUrl;
    private String[] videoName;

    private RelativeLayout videoNoData;
    private RelativeLayout audioNoData;
    private TextView tvAudioFailedPrompt;
    private Toast toast;
    /**
     * Starts empty and is replaced by the repository list on each data delivery; setProgress and
     * the audio listener index it by track position, so positions must stay below its size.
     */
    private ArrayList<EnWalkmanInfo.Contents> contents = new ArrayList<>();

    protected VideoView mVideoView;
    protected StandardVideoController mController;
    protected ErrorView mErrorView;
    protected CompleteView mCompleteView;
    protected TitleView mTitleView;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * Fills the video list in place: it is cleared and refilled, followed by notifyDataSetChanged,
     * rather than the adapter being rebuilt.
     */
    protected List<MP4> mVideos = new ArrayList<>();
    /**
     * Row whose player container holds mVideoView, or -1 when no row holds it; startPlay and
     * releaseVideoView keep this in step with where the view is attached.
     */
    protected int mCurPos = -1;
    /**
     * Receives the playing row when the player goes idle, just before mCurPos is reset.
     */
    protected int mLastPos = mCurPos;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student2_en, container, false);
        this.init(view);
        return view;
    }

    private void init(View view) {
        // Concatenation turns the numeric id into the string key for preferences, e.g. id 42
        // becomes "42".
        String uid = "" + UserInfo.getUserId(mActivity);
        this.mBookId = SharedPreferencesTools.getCurrBookId(mActivity, uid);
        tvManager = new TVManager(mActivity);
        // Must run before the adapter can start anything, because startPlay uses mController and
        // mTitleView created here.
        this.initVideoView();
        this.findViews(view);
        this.initViews();
        // Order matters: the audio presenter must exist before the lyric, control and switch-unit
        // presenters, which are constructed with it, and the type presenter needs the text views
        // bound by findViews.
        this.createAudioPresenter();
        this.createDataPresenter();
        this.createTypePresenter();
        this.createLrcPresenter();
        this.createControlPresenter();
        this.createSwitchUnitPresenter();
        this.createOfflinePresenter();
        // Runs last because its connection callback initialises presenters created by the calls
        // above.
        this.initAllPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews(View parent) {

        this.tvMax = (TextView)parent.findViewById(R.id.tvMax);
        this.tvSection = (TextView)parent.findViewById(R.id.tvSection);
        this.tvVideo = (TextView)parent.findViewById(R.id.tvVideo);
        this.tvWord = (TextView)parent.findViewById(R.id.tvWord);
        this.mLayoutAudio = (RelativeLayout)parent.findViewById(R.id.layout_audio);
        this.mLayoutVideo = (RelativeLayout)parent.findViewById(R.id.layout_video);

        this.bookName = parent.findViewById(R.id.tvBookName);

        this.ivNext = parent.findViewById(R.id.ivNext);
        this.ivStart = parent.findViewById(R.id.ivStart);
        this.viewPager = parent.findViewById(com.evmevex.study.R.id.viewPager);
        this.circles = parent.findViewById(R.id.circles);
        this.ivPrevious = parent.findViewById(R.id.ivPrevious);

        this.tvProgress = parent.findViewById(R.id.tvProgress);
        this.sbSeekBar = parent.findViewById(R.id.sbSeekBar);
        this.changeTV = parent.findViewById(R.id.changeTV);

        this.ivListIcon = parent.findViewById(R.id.ivListIcon);

        this.mRvVideo = (RecyclerView)parent.findViewById(R.id.rv_video);
        // Kept in a field because startPlay looks up the row view for a position through it.
        this.mLinearLayoutManager = new LinearLayoutManager(this.mActivity);
        this.mRvVideo.setLayoutManager(this.mLinearLayoutManager);
        this.videoNoData = parent.findViewById(R.id.no_data_layout);
        this.tvAudioFailedPrompt = parent.findViewById(R.id.tvAudioFailedPrompt);
        this.audioNoData = parent.findViewById(R.id.no_audio_data_layout);

        this.mBtnMode = (ImageView)parent.findViewById(R.id.btn_mode);
        
        this.mAdapter = new VideoRecyclerViewAdapter(this.mVideos);
        this.mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int position) {
                // Tapping a row starts that row's video in place of any other.
                startPlay(position);
            }
        });
        
        this.practiceBtn = parent.findViewById(R.id.practice);

        this.practiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions must be granted; on grant the audio is stopped so it
                // does not keep playing behind the practice screen, and on denial nothing happens.
                PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE").callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        if (WalkmanEnFragment.this.mAudioPresenter != null) {
                            WalkmanEnFragment.this.mAudioPresenter.stop();
                        }
                        WalkmanEnFragment.this.startActivity(new Intent(WalkmanEnFragment.this.mActivity, EnPracticeActivity.class));
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {

                    }
                }).request();
            }
        });

        this.mRvVideo.setAdapter(this.mAdapter);
        this.mRvVideo.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A row leaving the screen releases the player only if the shared VideoView sits
                // at child 0 of its container, which is where startPlay inserts it; a fullscreen
                // video is exempt so it keeps playing.
                FrameLayout player = view.findViewById(R.id.player_container);
                View v = player.getChildAt(0);
                if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                    releaseVideoView();
                }
            }
        });

    }

    /**
     * 开始播放
     * @param position
     */
    protected void startPlay(int position) {
        // Tapping the row that is already playing does nothing, so it is not restarted.
        if (this.mCurPos == position) {
            return;
        }
        // Only one row plays at a time: the previous row's player is released before the URL is
        // changed.
        if (this.mCurPos != -1) {
            this.releaseVideoView();
        }
        MP4 mp4 = this.mVideos.get(position);
        this.mVideoView.setUrl(mp4.getUrl());
        this.mTitleView.setTitle(mp4.getVideoName());
        // If the row is not laid out, the URL and title are set but playback does not start and
        // mCurPos is left unchanged.
        View itemView = this.mLinearLayoutManager.findViewByPosition(position);
        if (itemView == null)
            return;
        VideoRecyclerViewAdapter.VideoHolder viewHolder = (VideoRecyclerViewAdapter.VideoHolder) itemView.getTag();
        //把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。
        this.mController.addControlComponent(viewHolder.mPrepareView, true);
        // The single VideoView is detached from its previous row first, since Android lets a view
        // have only one parent and addView would otherwise throw IllegalStateException.
        Utils.removeViewFromParent(this.mVideoView);
        viewHolder.mPlayerContainer.addView(this.mVideoView, 0);
        //播放之前将VideoView添加到VideoViewManager以便在别的页面也能操作它
        VideoViewManager.instance().add(this.mVideoView, "list");
        this.mVideoView.start();
        // Example: with row 0 playing, tapping row 2 releases (mCurPos becomes -1), attaches the
        // view to row 2, starts it, then sets mCurPos to 2.
        this.mCurPos = position;
        // push to tv
        tvManager.playOnTV(mp4.getUrl(), 102);
    }

    /**
     * 释放播放器
     */
    private void releaseVideoView() {
        // Release comes first, then any fullscreen is left and the activity is forced back to
        // portrait, because the controller follows device orientation and may have rotated it.
        this.mVideoView.release();
        if (this.mVideoView.isFullScreen()) {
            this.mVideoView.stopFullScreen();
        }
        if (this.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Resetting to -1 lets the next startPlay skip releasing again and lets the same row be
        // started anew.
        this.mCurPos = -1;
    }

    /** 初始化书名与投屏按钮
     */
    private void initViews(){
        // The book name comes from stored preferences, not from the loaded data.
        this.bookName.setText(SharedPreferencesTools.getCurrBookName(mActivity));
        
        this.changeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Audio is stopped before the phone-state permission request, so it is silenced
                // even when the permission is then denied.
                if (WalkmanEnFragment.this.mAudioPresenter != null) {
                    WalkmanEnFragment.this.mAudioPresenter.stop();
                }

                PermissionUtils.permission("android.permission.READ_PHONE_STATE").callback(new PermissionUtils.FullCallback() {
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

        this.bookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 绑定投屏SDK后进入设备搜索页
     */
    private void initTvSDK() {
        LelinkSourceSDK.getInstance().bindSdk(YyxxApplication.getInstance(), "YOUR_LELINK_APP_ID", "YOUR_LELINK_APP_SECRET", new IBindSdkListener() {
            @Override
            public void onBindCallback(boolean isSuccess) {
                Log.i("xx", "er");
                // The device search page is opened from the bind callback, so it waits for binding
                // to finish, and only when binding succeeded.
                if (isSuccess) {
                    startActivity(new Intent(mActivity, SearchTVActivity.class));
                }
            }
        });


    }

    /**
     * 视频播放器初始化
     */
    protected void initVideoView() {
        // One VideoView serves the whole list; startPlay moves it into whichever row is tapped.
        mVideoView = new VideoView(getActivity());
        this.mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //监听VideoViewManager释放，重置状态
                if (playState == VideoView.STATE_IDLE) {
                    // Removing the view from its row on idle lets the next startPlay attach it
                    // cleanly, and clearing mCurPos means a tap on the same row starts it again
                    // instead of hitting the early return.
                    Utils.removeViewFromParent(WalkmanEnFragment.this.mVideoView);
                    WalkmanEnFragment.this.mLastPos = WalkmanEnFragment.this.mCurPos;
                    WalkmanEnFragment.this.mCurPos = -1;
                }
            }
        });
        this.mController = new StandardVideoController(getActivity());
        //根据屏幕方向自动进入/退出全屏
        this.mController.setEnableOrientation(true);
        this.mErrorView = new ErrorView(getActivity());
        this.mController.addControlComponent(this.mErrorView);
        this.mCompleteView = new CompleteView(getActivity());
        this.mController.addControlComponent(this.mCompleteView);
        // The title view is kept in a field because startPlay sets it to each video's name.
        this.mTitleView = new TitleView(getActivity());
        this.mController.addControlComponent(this.mTitleView);
        this.mController.addControlComponent(new VodControlView(getActivity()));
        this.mController.addControlComponent(new GestureView(getActivity()));
        this.mVideoView.setVideoController(this.mController);
    }

    private void createAudioPresenter() {
        this.mAudioPresenter = new FragmentEnWalkmanAudioPresenter(this.mActivity);
        // The listener field is initialised at declaration, which runs before onCreateView, so it
        // is already non-null here.
        this.mAudioPresenter.setAudioStatusListener(this.mAudioStatusListener);
    }

    private void createDataPresenter() {
        this.mDataPresenter = new FragmentEnWalkmanDataPresenter(this.mActivity);
        this.mDataPresenter.setBookId(this.mBookId);

        mDataPresenter.setOnDataDeliveredListener(new FragmentEnWalkmanDataPresenter.OnDataDeliveredListener() {
            @Override
            public void onGetDataError(int type) {

                WalkmanEnFragment.this.onDataError(WalkmanEnFragment.this.mBookId, type);
                // Type buttons are unlocked on both error and success, pairing with
                // setCanClick(false) in the type listener so no new type can be picked while a
                // request is outstanding.
                WalkmanEnFragment.this.mTypePresenter.setCanClick(true);
            }

            @Override
            public void onDataDelivered(List<? extends MP3> list, EnWalkmanInfo.BookContent content) {
                // For the video type the audio playlist is left as it was; only audio types
                // replace it.
                if (currentType != FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
                    WalkmanEnFragment.this.mAudioPresenter.setMp3List(list);
                }
                WalkmanEnFragment.this.onDataDelivered(content);
                WalkmanEnFragment.this.mTypePresenter.setCanClick(true);
            }
        });
    }

    /**
     *  类型（单词、课文、动画）切换
     */
    private void createTypePresenter() {
        this.mTypePresenter = new FragmentEnWalkmanTypePresenter(this.mActivity);
        this.mTypePresenter.setTvWord(this.tvWord);
        this.mTypePresenter.setTvSection(this.tvSection);
        this.mTypePresenter.setTvVideo(this.tvVideo);

        mTypePresenter.setLayoutAudio(this.mLayoutAudio);
        mTypePresenter.setLayoutVideo(this.mLayoutVideo);

        this.mTypePresenter.setOnTypeSelectedListener(new FragmentEnWalkmanTypePresenter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type, boolean keepVideo) {
                // Locks the type buttons until the data callback unlocks them.
                WalkmanEnFragment.this.mTypePresenter.setCanClick(false);
                WalkmanEnFragment.this.onTypeSelected(type, keepVideo);
            }


        });
    }

    /**
     *  歌词、文章、对话ViewPager
     */
    private void createLrcPresenter() {
        this.mLrcPresenter = new FragmentEnWalkmanLrcPresenter(this.mActivity, this.mAudioPresenter);
        this.mLrcPresenter.setViewPager(this.viewPager);
        this.mLrcPresenter.setLayoutIndicator(this.circles);
    }

    /**
     * 音频控制
     */
    private void createControlPresenter() {
        this.mControlPresenter = new FragmentEnWalkmanControlPresenter(this.mActivity, this.mAudioPresenter);
        this.mControlPresenter.setBtnMode(this.mBtnMode);
        this.mControlPresenter.setIvNext(this.ivNext);
        this.mControlPresenter.setIvPrevious(this.ivPrevious);
        this.mControlPresenter.setIvStart(this.ivStart);
        this.mControlPresenter.setSbSeekBar(this.sbSeekBar);
        this.mControlPresenter.setTvMax(this.tvMax);
        this.mControlPresenter.setTvProgress(this.tvProgress);
    }

    private void createSwitchUnitPresenter() {
        this.mSwitchUnitPresenter = new FragmentEnWalkmanSwitchUnitPresenter(this.mActivity, this.mAudioPresenter);
        this.mSwitchUnitPresenter.setIvListIcon(this.ivListIcon);
    }

    private void createOfflinePresenter() {
        EnWalkmanOfflinePresenter mOfflinePresenter = new EnWalkmanOfflinePresenter();
        mOfflinePresenter.setBookId(this.mBookId);
        mOfflinePresenter.addToActivity(this.mActivity, "offline");
    }


    private void initAllPresenter() {
        // The other presenters are initialised only once the audio service connects, because each
        // of them works through the shared audio presenter.
        this.mAudioPresenter.init(new FragmentEnWalkmanAudioPresenter.AudioServiceConnection() {
            @Override
            public void onServiceConnected() {
                WalkmanEnFragment.this.mLrcPresenter.init();
                WalkmanEnFragment.this.mControlPresenter.init();
                WalkmanEnFragment.this.mSwitchUnitPresenter.init();
                WalkmanEnFragment.this.mTypePresenter.init();
            }
        });
    }

    /**
     * 类型（单词、课文、动画）点击切换
     * @param type
     * @param keepVideo
     */
    private void onTypeSelected(int type, boolean keepVideo) {
        // The new type is stored before stopping and requesting, so the data callbacks and
        // showPrompt read it.
        this.currentType = type;
        this.mAudioPresenter.stop();
        // Runs against the previous contents: if they are non-empty, unit 0's names are shown
        // while new data loads.
        this.setProgress(0, 0);
        // When keepVideo is true the lyric type and the current video are left alone, so a playing
        // video survives the switch.
        if (!keepVideo) {
            this.mLrcPresenter.setType(this.currentType);
            this.releaseVideoView();
        }

        this.mDataPresenter.getDataByType(this.currentType);
    }

    /**
     * 数据获取完成
     * @param content
     */
    private void onDataDelivered(EnWalkmanInfo.BookContent content) {
        // The unchecked cast throws ClassCastException if the repository returns a list that is
        // not an ArrayList.
        this.contents = (ArrayList<EnWalkmanInfo.Contents>)EnWalkmanInfoRepository.getInstance().getContents();
        if (this.contents == null) {
            this.contents = new ArrayList<>();
        }
        if ((this.contents == null || this.contents.isEmpty())) {
            this.audioNoData.setVisibility(View.VISIBLE);
            this.showPrompt();
        } else {
            this.audioNoData.setVisibility(View.GONE);
        }
        
        if (currentType == FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
            // 数据为空
            if (this.contents == null || this.contents.size() <= 0) {
                this.mRvVideo.setVisibility(View.GONE);
                this.videoNoData.setVisibility(View.VISIBLE);
            } else {
                // The four arrays are parallel by index; e.g. unit "Unit 1" with cartoon title
                // "Hello" gives videoName "Unit 1 Hello".
                this.unitNames = new String[this.contents.size()];
                this.videoUrl = new String[this.contents.size()];
                this.videoCoverUrl = new String[this.contents.size()];
                this.videoName = new String[this.contents.size()];
                for (int i = 0; i < this.contents.size(); i++) {
                    this.unitNames[i] = contents.get(i).unitName;
                    this.videoUrl[i] = contents.get(i).cartoonUrl;
                    this.videoCoverUrl[i] = contents.get(i).cartoonCoverUrl;
                    this.videoName[i] = contents.get(i).unitName + " " + contents.get(i).cartoonTitle;
                }
                this.mRvVideo.setVisibility(View.VISIBLE);
                this.videoNoData.setVisibility(View.GONE);
                this.mVideos.clear();
                // This compiles only because each content item is an MP4, so the rows show the
                // content items themselves.
                this.mVideos.addAll(this.contents);
                this.mAdapter.notifyDataSetChanged();
            }
        }
        else {/*音频类型，加载歌词*/
            // Max is size - 1, the last valid index; e.g. 10 units gives a maximum of 9, with the
            // current position taken from the audio presenter.
            this.setProgress(mAudioPresenter.getCurrentPlayPosition(), this.contents.size() - 1);
            this.mLrcPresenter.invalidate(content.bookCoverPicUrl, this.mBookId);
        }

        Log.d("EnWalkmanSwitchUnit", "onDataDelivered" + currentType);
        // The unit picker is wired only when the data presenter holds non-empty content for the
        // current type.
        if (TextUtils.isEmpty(mDataPresenter.getWalkmanContent(this.currentType))) {
            Log.d("EnWalkmanSwitchUnit", "getWalkmanContent null type= " + currentType);
        }
        else {
            Log.d("EnWalkmanSwitchUnit", "getWalkmanContent type= " + this.currentType);
            this.mSwitchUnitPresenter.initData(this.currentType, new FragmentEnWalkmanSwitchUnitPresenter.OnListSelectedListener() {
                @Override
                public void onSelected(int position) {
                    Log.d("EnWalkmanSwitchUnit", "onSelected" + position);
                    // A valid pick refreshes the video list in video mode or starts that track in
                    // audio modes; a negative pick shows a toast only in the section type and is
                    // silent otherwise.
                    if (position >= 0) {
                        if (WalkmanEnFragment.this.currentType == FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
                            WalkmanEnFragment.this.mVideos.clear();
                            WalkmanEnFragment.this.mVideos.addAll(contents);
                            WalkmanEnFragment.this.mAdapter.notifyDataSetChanged();
                        }
                        else {
                            WalkmanEnFragment.this.mAudioPresenter.start(position);
                        }
                    }
                    else /* position < 0 */ if (WalkmanEnFragment.this.currentType == FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_SECTION) {
                        WalkmanEnFragment.this.showToast("该单元没有课文");
                    }
                }
            });
        }
    }

    /**
     * 点击音频进行切换，切换后刷新seekbar总长与当前播放暂停信息
     * @param position
     * @param count
     */
    private void setProgress(int position, int count) {
        // Only emptiness is guarded, so position must be a valid index into contents or get throws
        // IndexOutOfBoundsException; e.g. (0, 0) with three units shows unit 0's names and a
        // zero-length bar.
        if (this.contents.size() > 0) {
            this.mSwitchUnitPresenter.setCurrentPlayingUnit(this.contents.get(position).unitName, this.contents.get(position).moduleName);
        }

        this.mControlPresenter.setSeekBarProgress(position, count);
    }

    /**
     * 错误处理
     * @param bookId
     * @param type
     */
    private void onDataError(int bookId, int type) {
        // Any exception while showing the error state is printed and swallowed, so a failure here
        // does not propagate to the data callback.
        try {
            if (type == FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
                this.mRvVideo.setVisibility(View.GONE);
                this.videoNoData.setVisibility(View.VISIBLE);
            } else {
                audioNoData.setVisibility(View.VISIBLE);
                showPrompt();
                // Audio types also hand the book id and type to the lyric presenter, so the pager
                // reflects the failed load.
                this.mLrcPresenter.invalidate(bookId, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当课本缺失时对应toast提示
     * @param msg
     */
    private void showToast(String msg) {
        // One Toast is created lazily and reused, so a new message replaces the shown text instead
        // of queueing another toast; an empty message creates it but shows nothing.
        if (this.toast == null) {
            this.toast = Toast.makeText(this.mActivity, "", Toast.LENGTH_LONG);
        }
        if (!TextUtils.isEmpty(msg)) {
            this.toast.setText(msg);
            this.toast.show();
        }
    }

    /**
     * 音频无数据时的提示文字
     */
    private void showPrompt() {
        switch (this.currentType){
            case FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_WORD:
                this.tvAudioFailedPrompt.setText("本教材暂无单词数据");
                break;
            case FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_SECTION:
                this.tvAudioFailedPrompt.setText("本教材暂无课文数据");
                break;
            // Any type other than word or section, the video type included, gets the network
            // prompt.
            default:
                this.tvAudioFailedPrompt.setText("网络连接有问题，请稍后再试");
                break;
        }
    }

    /**
     * Fragment切换将音频停止，并将视频设置释放
     */
    public void onTabChanged() {
        // The audio presenter may not exist yet, hence the check; the video is released
        // regardless.
        if (this.mAudioPresenter != null) {
            this.mAudioPresenter.stop();
        }
        this.releaseVideoView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTabEvent(ChangeTabEvent event) {
        // Lyrics and play icon are reset directly here as well as stopping audio, so the controls
        // show stopped even without an onStop callback.
        this.mLrcPresenter.stopWalkman();
        this.mControlPresenter.setPlayIconImage(true);
        this.mControlPresenter.setIsPlay(false);
        if (this.mAudioPresenter != null) {
            this.mAudioPresenter.stop();
        }
        this.releaseVideoView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the video is released on pause; audio playback is not stopped here.
        this.releaseVideoView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mLrcPresenter != null) {
            // Each presenter is destroyed only if it was created, so destroy tolerates a fragment
            // whose view was never built.
            this.mLrcPresenter.destroy();
        }
        if (this.mControlPresenter != null) {
            this.mControlPresenter.destroy();
        }
        if (this.mAudioPresenter != null) {
            this.mAudioPresenter.destroy();
        }

        this.releaseVideoView();
    }

    private void createVideoPresenter() {
    }

    /**
     * 音频播放状态回调，同步页面控件状态
     */
    private AudioStatusListener mAudioStatusListener = new AudioStatusListener() {
        /**
         * 播放音频，对音频下标进行操作
         * @param position
         * @param duration
         */
        @Override
        public void onSelect(int position, int duration) {
            // Uses the same size - 1 maximum as onDataDelivered, so position must be a valid index
            // into contents.
            WalkmanEnFragment.this.setProgress(position, WalkmanEnFragment.this.contents.size() - 1);
            WalkmanEnFragment.this.mLrcPresenter.playAudio(position);
        }

        /**
         * 播放开始
         */
        @Override
        public void onPlay() {
            // Starting playback sets the play icon to its playing state and marks the controller
            // as playing, the mirror of onStop.
            WalkmanEnFragment.this.mLrcPresenter.startWalkman();
            WalkmanEnFragment.this.mControlPresenter.setPlayIconImage(false);
            WalkmanEnFragment.this.mControlPresenter.setIsPlay(true);
            // The playing flag is shared through the application singleton; it is set true here
            // and false in onStop.
            YyxxApplication.getInstance().isPlayingMp3 = true;
        }

        /**
         * 播放停止
         */
        @Override
        public void onStop() {
            // Stopping resets the lyric scroll and shows the play icon again, matching what
            // onChangeTabEvent does directly.
            WalkmanEnFragment.this.mLrcPresenter.stopWalkman();
            WalkmanEnFragment.this.mControlPresenter.setPlayIconImage(true);
            WalkmanEnFragment.this.mControlPresenter.setIsPlay(false);
            YyxxApplication.getInstance().isPlayingMp3 = false;
        }
    };

}
