/*
 * Runs an English textbook "walkman" screen that plays word and section audio with a lyric pager
 * and transport controls, or lists unit videos, for the book currently chosen by the user.
 * onCreate builds one presenter per concern and hands each its views; the lyric, control and
 * unit-switch presenters share the audio presenter. Those three and the type presenter are
 * initialised only after the audio service connects. A tab choice flows through the type presenter
 * to a data request. The delivered content then either feeds the video list or the audio playlist
 * and seek bar, and finally the unit picker. Playback events come back through the audio status
 * listener to keep the pager and play button in step.
 */
package com.evmevex.ustudy.ui.english.walkman.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanAudioPresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanControlPresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanDataPresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanLrcPresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanOfflinePresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanSwitchUnitPresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanTypePresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanVideoPresenter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

public class EnWalkmanActivity extends BaseFragmentActivity {

    private static final String TAG = EnWalkmanActivity.class.getSimpleName();

    // 单词->1, 课文->2, 视频->5
    private int currentType = EnWalkmanTypePresenter.EN_WALKMAN_TYPE_WORD;

    /**
     * Stays -1 until onCreate reads the saved book for the logged-in user; the data, offline,
     * video and lyric presenters all receive this value.
     */
    private int mBookId = -1;

    /**
     * Replaced on every data delivery with the repository's list and never left null, because
     * setProgress and the unit picker index into it.
     */
    private ArrayList<EnWalkmanInfo.Contents> contents = new ArrayList<>();

    private TextView tvSection, tvWord, tvDialogue, tvVideo; // 课文、单词、对话、视频 tab
    private RelativeLayout mLayoutAudio, mLayoutVideo; // 音频、视频显示切换控制器
    private LinearLayout circles; // 轮播指示器
    private ViewPager viewPager; //轮播。
    private TextView tvProgress, tvMax; // 音频进度与音频总长度
    private SeekBar sbSeekBar; // seek bar
    private ImageView ivNext, ivStart, ivPrevious; // 下一首  开始 上一首
    private ImageView mBtnMode; // 顺序播放、随机播放切换按钮
    private TextView bookName; // 顶部，教材名称
    private ImageView goBack; // 顶部，返回按钮
    private ImageView ivListIcon; // 右下角书 图标
    private RecyclerView mRvVideo; //视频列表
    private RelativeLayout videoNoData; //视频列表无数据
    private TextView tvAudioFailedPrompt;//加载音视频失败提示
    private RelativeLayout audioNoData; //音频列表无数据
    private Toast toast;

    private EnWalkmanLrcPresenter mLrcPresenter;
    private EnWalkmanControlPresenter mControlPresenter;
    private EnWalkmanSwitchUnitPresenter mSwitchUnitPresenter;
    private EnWalkmanAudioPresenter mAudioPresenter;
    private EnWalkmanVideoPresenter mVideoPresenter;
    private EnWalkmanDataPresenter mDataPresenter;
    private EnWalkmanTypePresenter mTypePresenter;

    /**
     * Filled only for the video type, as parallel arrays where index i describes contents entry i.
     */
    private String[] unitNames, videoCoverUrl, videoUrl, videoName;

    /**
     * Receives playback events from the audio presenter. onSelect moves the seek bar and unit
     * title to the chosen track and shows its lyric page. onPlay and onStop start or stop the
     * lyric pager and pass false while playing and true when stopped to the play icon.
     */
    private AudioStatusListener mAudioStatusListener = new AudioStatusListener() {
        @Override
        public void onSelect(int id, int type) {
            // With 10 entries and id 3, the seek bar gets progress 3 out of a max of 9; id must be
            // a valid index into contents.
            setProgress(id, contents.size() - 1);
            mLrcPresenter.playAudio(id);
        }

        @Override
        public void onPlay() {
            mLrcPresenter.startWalkman();
            mControlPresenter.setPlayIconImage(false);
            mControlPresenter.setIsPlay(true);
        }

        @Override
        public void onStop() {
            mLrcPresenter.stopWalkman();
            mControlPresenter.setPlayIconImage(true);
            mControlPresenter.setIsPlay(false);
        }
    };

    /**
     * Keys under which the framework saves fragment state; they are nulled in the bundle before
     * super.onCreate reads it, so fragments come only from the code in onCreate, such as the one
     * added under the tag "offline".
     */
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // 不恢复旧的 fragment 状态
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_walkman);
        // The preference key is the user id turned into a string, so each user keeps a separate
        // current book.
        mBookId = SharedPreferencesTools.getCurrBookId(this, "" + UserInfo.getUserId(this));
        // Views are looked up before any presenter is created, because the presenters take them
        // through setters. The audio presenter is built before the lyric, control and switch-unit
        // presenters, whose constructors take it. initAllPresenter must come last.
        findViews();
        initViews();
        createAudioPresenter();
        createVideoPresenter();
        createDataPresenter();
        createTypePresenter();
        createLrcPresenter();
        createControlPresenter();
        createSwitchUnitPresenter();
        createOfflinePresenter();
        initAllPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPresenter.onResume();
    }

    private void findViews() {

        tvMax = (TextView) findViewById(R.id.tvMax);
        tvSection = (TextView) findViewById(R.id.tvSection);
        tvVideo = (TextView) findViewById(R.id.tvVideo);
        tvWord = (TextView) findViewById(R.id.tvWord);
        mLayoutAudio = (RelativeLayout) findViewById(R.id.layout_audio);
        mLayoutVideo = (RelativeLayout) findViewById(R.id.layout_video);

        bookName = (TextView) findViewById(R.id.tvBookName);

        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivStart = (ImageView) findViewById(R.id.ivStart);
        // The view pager and back button ids are taken from the com.evmevex.study R class, not
        // this package's R.
        viewPager = (ViewPager) findViewById(com.evmevex.study.R.id.viewPager);
        circles = (LinearLayout) findViewById(R.id.circles);
        ivPrevious = (ImageView) findViewById(R.id.ivPrevious);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        sbSeekBar = (SeekBar) findViewById(R.id.sbSeekBar);
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        ivListIcon = (ImageView) findViewById(R.id.ivListIcon);
        mRvVideo = (RecyclerView) findViewById(R.id.rv_video);
        // The layout manager is attached here, before the video presenter is given the list and
        // any data arrives.
        mRvVideo.setLayoutManager(new LinearLayoutManager(this));
        videoNoData = (RelativeLayout) findViewById(R.id.no_data_layout);

        tvAudioFailedPrompt = (TextView) findViewById(R.id.tvAudioFailedPrompt);
        audioNoData = (RelativeLayout) findViewById(R.id.no_audio_data_layout);
        mBtnMode = (ImageView) findViewById(R.id.btn_mode);

    }

    /**
     * Both the back arrow and the book title close the screen.
     */
    private void initViews() {
        bookName.setText(SharedPreferencesTools.getCurrBookName(this));
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void createAudioPresenter() {
        mAudioPresenter = new EnWalkmanAudioPresenter(this);
        mAudioPresenter.setAudioStatusListener(mAudioStatusListener);
    }

    private void createVideoPresenter() {
        mVideoPresenter = new EnWalkmanVideoPresenter(this);
        mVideoPresenter.setRvVideo(mRvVideo);
        mVideoPresenter.setVideoNoData(videoNoData);
    }

    /**
     * Errors are reported with the book id stored in onCreate. On success, the mp3 list replaces
     * the audio playlist only for non-video types, so showing videos leaves the audio list
     * untouched.
     */
    private void createDataPresenter() {
        mDataPresenter = new EnWalkmanDataPresenter(this);
            mDataPresenter.setBookId(mBookId);
            mDataPresenter.setOnDataDeliveredListener(new EnWalkmanDataPresenter.OnDataDeliveredListener() {
                @Override
                public void onGetDataError(int type) {
                    onDataError(mBookId, type);
                }

                @Override
                public void onDataDelivered(List<? extends MP3> list, EnWalkmanInfo.BookContent bookContent) {
                    if (currentType != EnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
                        mAudioPresenter.setMp3List(list);
                    }
                    // The activity's own onDataDelivered is called explicitly, because inside the
                    // anonymous listener an unqualified call would resolve to the listener method
                    // itself.
                    EnWalkmanActivity.this.onDataDelivered(bookContent);
                }
            });
    }

    private void createTypePresenter() {
        mTypePresenter = new EnWalkmanTypePresenter(this);
            mTypePresenter.setTvWord(tvWord);
            mTypePresenter.setTvSection(tvSection);
            mTypePresenter.setTvVideo(tvVideo);
            mTypePresenter.setLayoutAudio(mLayoutAudio);
            mTypePresenter.setLayoutVideo(mLayoutVideo);
            mTypePresenter.setOnTypeSelectedListener(new EnWalkmanTypePresenter.OnTypeSelectedListener() {
                @Override
                public void onTypeSelected(int type, boolean isVideoType) {
                    EnWalkmanActivity.this.onTypeSelected(type, isVideoType);
                }
            });
    }

    private void createLrcPresenter() {
        mLrcPresenter = new EnWalkmanLrcPresenter(this, mAudioPresenter);
            mLrcPresenter.setViewPager(viewPager);
            mLrcPresenter.setLayoutIndicator(circles);
    }

    private void createControlPresenter() {
        mControlPresenter = new EnWalkmanControlPresenter(this, mAudioPresenter);
            mControlPresenter.setBtnMode(mBtnMode);
            mControlPresenter.setIvNext(ivNext);
            mControlPresenter.setIvPrevious(ivPrevious);
            mControlPresenter.setIvStart(ivStart);
            mControlPresenter.setSbSeekBar(sbSeekBar);
            mControlPresenter.setTvMax(tvMax);
            mControlPresenter.setTvProgress(tvProgress);
    }

    private void createSwitchUnitPresenter() {
        mSwitchUnitPresenter = new EnWalkmanSwitchUnitPresenter(this, mAudioPresenter);
        mSwitchUnitPresenter.setIvListIcon(ivListIcon);
    }

    /**
     * The offline presenter is not kept in a field; it is attached to the activity under the tag
     * "offline" and lives there.
     */
    private void createOfflinePresenter() {
        EnWalkmanOfflinePresenter offlinePresenter = new EnWalkmanOfflinePresenter();
        offlinePresenter.setBookId(mBookId);
        offlinePresenter.addToActivity(this, "offline");
    }

    /**
     * The video presenter starts at once. The other four wait for the audio service connection,
     * because they work through the audio presenter. The type presenter is set up after the lyric,
     * control and unit-switch presenters.
     */
    private void initAllPresenter() {
        mVideoPresenter.init();
        mAudioPresenter.init(new EnWalkmanAudioPresenter.AudioServiceConnection() {
            @Override
            public void onServiceConnected() {
                mLrcPresenter.init();
                mControlPresenter.init();
                mSwitchUnitPresenter.init();
                mTypePresenter.init();
            }
        });
    }

    /**
     * Stops any audio and resets the seek bar to 0 of 0 before fetching data. The reset still uses
     * the previous contents, so if that list is non-empty the unit title shows its first entry
     * until new data arrives.
     */
    private void onTypeSelected(int type, boolean isVideoType) {
        currentType = type;
        mAudioPresenter.stop();
        setProgress(0, 0);
        // For the video type the lrc type and video stop are skipped.
        if (!isVideoType) {
            mLrcPresenter.setType(type);
            mVideoPresenter.stop();
        }
        mDataPresenter.getDataByType(type);
    }

    private void onDataDelivered(EnWalkmanInfo.BookContent bookContent) {
        // The cast expects the repository to hand back an ArrayList; a null result becomes an
        // empty list, so the size calls below cannot fail.
        contents = (ArrayList<EnWalkmanInfo.Contents>) EnWalkmanInfoRepository.getInstance().getContents();
        if (contents == null) {
            contents = new ArrayList<>();
        }
        boolean isDataEmpty = (contents == null || contents.isEmpty());

        if (isDataEmpty) {
            audioNoData.setVisibility(View.VISIBLE);
            showPrompt();
        } else {
            audioNoData.setVisibility(View.GONE);
        }
        // Builds one entry per unit; for example, a unit named "Unit 1" with cartoon title "Hello"
        // gives the video name "Unit 1 Hello".
        if (currentType == EnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
            if (contents != null && contents.size() > 0) {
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
                mVideoPresenter.showVideoList(mBookId, contents);
            } else {
                mRvVideo.setVisibility(View.GONE);
                videoNoData.setVisibility(View.VISIBLE);
            }
        } else {
            // The seek bar jumps to the audio presenter's current position out of size minus one.
            // With an empty list the max becomes -1 and setProgress skips the unit title.
            setProgress(mAudioPresenter.getCurrentPlayPosition(), contents.size()-1);
            mLrcPresenter.invalidate(bookContent.bookCoverPicUrl, mBookId);
        }
        Log.d("EnWalkmanSwitchUnit", "onDataDelivered" + currentType);
        // The unit picker is set up only when the data presenter holds non-empty content text for
        // the current type. In the picker, a non-negative id reshows the video list or starts
        // audio at that index. A negative id only raises a toast for the section type.
        if (!TextUtils.isEmpty(mDataPresenter.getWalkmanContent(currentType))) {
            Log.d("EnWalkmanSwitchUnit", "getWalkmanContent type= " + currentType);

            mSwitchUnitPresenter.initData(currentType, new EnWalkmanSwitchUnitPresenter.OnListSelectedListener() {
                @Override
                public void onSelected(int id) {
                    Log.d("EnWalkmanSwitchUnit", "onSelected" + id);
                    if (id >= 0) {
                        if (currentType == EnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
                            mVideoPresenter.showVideoList(mBookId, contents);
                        } else {
                            mAudioPresenter.start(id);
                        }
                    } else if (currentType == EnWalkmanTypePresenter.EN_WALKMAN_TYPE_SECTION) {
                        showToast("该单元没有课文");
                    }
                }
            });
        } else {
            Log.d("EnWalkmanSwitchUnit", "getWalkmanContent null type= " + currentType);

        }
    }

    /**
     * When contents is non-empty, the unit and module names are read from the entry at index
     * progress, so progress must be below contents.size().
     */
    private void setProgress(int progress, int max) {
        if (contents.size() > 0) {
            mSwitchUnitPresenter.setCurrentPlayingUnit(contents.get(progress).unitName, contents.get(progress).moduleName);
        }

        mControlPresenter.setSeekBarProgress(progress, max);
    }

    /**
     * For video errors the list is swapped for its empty view. For audio types the no-data layout,
     * the prompt text and the lyric pager are updated. Any exception from these calls is caught
     * and printed.
     */
    private void onDataError(int bookId, int type) {
        try {
            if (type == EnWalkmanTypePresenter.EN_WALKMAN_TYPE_VIDEO) {
                mRvVideo.setVisibility(View.GONE);
                videoNoData.setVisibility(View.VISIBLE);
            } else {
                audioNoData.setVisibility(View.VISIBLE);
                showPrompt();
                mLrcPresenter.invalidate(bookId, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One Toast is created lazily and reused, so repeated calls replace its text rather than
     * stacking new toasts; empty text shows nothing.
     */
    private void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this,"",Toast.LENGTH_LONG);
        }
        if (!TextUtils.isEmpty(text)) {
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * Word and section types get a message that this textbook has no such data. The video type and
     * any other value fall to the network-problem message.
     */
    private void showPrompt() {
        switch (currentType){
            case EnWalkmanTypePresenter.EN_WALKMAN_TYPE_WORD:
                tvAudioFailedPrompt.setText("本教材暂无单词数据");
                break;
            case EnWalkmanTypePresenter.EN_WALKMAN_TYPE_SECTION:
                tvAudioFailedPrompt.setText("本教材暂无课文数据");
                break;
            default:
                tvAudioFailedPrompt.setText("网络连接有问题，请稍后再试");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so the video presenter sees every pause and resume of the screen.
        mVideoPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // The four presenters are released only when they were created; the video presenter is
        // stopped without a null check.
        super.onDestroy();
        if (mLrcPresenter != null)
            mLrcPresenter.destroy();
        if (mControlPresenter != null)
            mControlPresenter.destroy();
        if (mSwitchUnitPresenter != null)
            mSwitchUnitPresenter.destroy();
        if (mAudioPresenter != null)
            mAudioPresenter.destroy();
        mVideoPresenter.stop();

    }

    // 底部切换tab时调用，停止播放walkman, 关闭视频播放
    public void onTabChanged() {
        // Stops audio only when its presenter exists, but always stops video playback.
        if (mAudioPresenter != null)
            mAudioPresenter.stop();
        mVideoPresenter.stop();
    }


    @Override
    public void onBackPressed() {
        // The video presenter gets the back press first. If it reports the press as handled, the
        // activity stays open; otherwise the default back behaviour runs.
        if (mVideoPresenter != null && mVideoPresenter.onBackPressed()) {
            return;
        }
        else {
            super.onBackPressed();
        }
    }
}
