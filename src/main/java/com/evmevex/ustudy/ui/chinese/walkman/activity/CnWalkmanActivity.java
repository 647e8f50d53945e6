/*
 * Runs the Chinese walkman screen for the current book by handing its views to a group of
 * presenters for audio, video list, lyrics, playback controls, unit list, content type and offline
 * data. onCreate reads the book id, finds the views, builds the presenters and then initializes
 * them; the lyric, control, unit-list and type presenters are initialized only after the audio
 * service connects. Picking a type stops audio and asks the data presenter for that type's data.
 * The delivered data refreshes the shared contents list and then fills either the video list or
 * the audio progress and lyrics. Audio status callbacks keep the lyrics, controls and current-unit
 * label in step with playback.
 */
package com.evmevex.ustudy.ui.chinese.walkman.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanAudioPresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanControlPresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanDataPresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanLrcPresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanOfflinePresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanSwitchUnitPresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanTypePresenter;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanVideoPresenter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

public class CnWalkmanActivity extends BaseFragmentActivity {

    private static final String TAG = CnWalkmanActivity.class.getSimpleName();

    /**
     * Key whose entry onCreate clears in the saved-state bundle before calling super, so the base
     * class restores no old fragments.
     */
    private static final String FRAGMENTS_TAG = "android:fragments"; //内存重启时在onCreate的bundle中的一个key值
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";

    private TextView tvMax, tvSection, tvChar, tvWord, tvVideo, tvBookName, tvProgress, tvAudioFailedPrompt;
    private RelativeLayout mLayoutAudio, mLayoutVideo, videoNoData, audioNoData;
    private ImageView ivNext, ivStart, ivPrevious, ivListIcon, goBack, mBtnMode;
    private ViewPager viewPager;
    private LinearLayout circles;
    private SeekBar sbSeekBar;
    private RecyclerView mRvVideo;

    private CnWalkmanAudioPresenter mAudioPresenter;
    private CnWalkmanDataPresenter mDataPresenter;
    private CnWalkmanLrcPresenter mLrcPresenter;
    private CnWalkmanTypePresenter mTypePresenter;
    private CnWalkmanControlPresenter mControlPresenter;
    private CnWalkmanSwitchUnitPresenter mSwitchUnitPresenter;
    private EnWalkmanVideoPresenter mVideoPresenter;

    /**
     * Starts empty so setProgress can run before any data arrives; each delivery replaces it with
     * the repository's list, and the audio, unit and video callbacks all index into it.
     */
    private ArrayList<CnWalkmanInfo.Contents> contents = new ArrayList<>();
    private String[] unitNames;
    private String[] videoUrl, videoCoverUrl, videoName;

    /**
     * Content type last chosen, compared against the CnWalkmanTypePresenter constants; showPrompt
     * also handles the value -1.
     */
    private int currentType = 0;
    /**
     * Stays -1 until onCreate reads the stored book for the current user; the data, offline, video
     * and lyric presenters all receive it.
     */
    private int mBookId = -1;

    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must happen before super.onCreate, which is where the saved fragments would otherwise be
        // restored.
        if (savedInstanceState != null) {
            // 不恢复已保存的Fragment状态，重建时避免出现重叠的Fragment
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cn_walkman);

        // The user id is turned into a string with + "" because it is used as a preferences lookup
        // key.
        mBookId = SharedPreferencesTools.getCurrBookId(this, UserInfo.getUserId(this) + "");

        findViews();
        initViews();

        // Order matters: the audio presenter must exist before the lyric, control and unit-list
        // presenters, whose constructors take it, and before any data callback reads it.
        createAudioPresenter();
        createVideoPresenter();
        createDataPresenter();
        createTypePresenter();
        createLrcPresenter();
        createControlPresenter();
        createSwitchUnitPresenter();
        createOfflinePresenter();

        // Runs last because the callbacks installed above reference every presenter field.
        initAllPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPresenter.onResume();
    }

    private void findViews() {
        tvMax = findViewById(R.id.tvMax);
        tvSection = findViewById(R.id.tvSection);
        tvChar = findViewById(R.id.tvChar);
        tvWord = findViewById(R.id.tvWord);
        tvVideo = findViewById(R.id.tvVideo);
        mLayoutAudio = findViewById(R.id.layout_audio);
        mLayoutVideo = findViewById(R.id.layout_video);
        tvBookName = findViewById(R.id.tvBookName);
        ivNext = findViewById(R.id.ivNext);
        ivStart = findViewById(R.id.ivStart);
        viewPager = findViewById(com.evmevex.study.R.id.viewPager);
        circles = findViewById(R.id.circles);
        ivPrevious = findViewById(R.id.ivPrevious);
        tvProgress = findViewById(R.id.tvProgress);
        sbSeekBar = findViewById(R.id.sbSeekBar);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        ivListIcon = findViewById(R.id.ivListIcon);
        mRvVideo = findViewById(R.id.rv_video);
        // The layout manager is set here, before the RecyclerView is handed to the video
        // presenter.
        mRvVideo.setLayoutManager(new LinearLayoutManager(this));
        videoNoData = findViewById(R.id.no_data_layout);
        tvAudioFailedPrompt = findViewById(R.id.tvAudioFailedPrompt);
        audioNoData = findViewById(R.id.no_audio_data_layout);
        mBtnMode = findViewById(R.id.btn_mode);
    }

    private void initViews() {
        tvBookName.setText(SharedPreferencesTools.getCurrBookName(this));
        // Both the back arrow and the book title close the screen.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvBookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void createAudioPresenter() {
        mAudioPresenter = new CnWalkmanAudioPresenter(this);
        mAudioPresenter.setAudioStatusListener(mAudioStatusListener);
    }

    private void createVideoPresenter() {
        mVideoPresenter = new EnWalkmanVideoPresenter(this);
        mVideoPresenter.setRvVideo(mRvVideo);
        mVideoPresenter.setVideoNoData(videoNoData);
    }

    private void createDataPresenter() {
        mDataPresenter = new CnWalkmanDataPresenter(this);
        mDataPresenter.setBookId(mBookId);
        mDataPresenter.setOnDataDeliveredListener(new CnWalkmanDataPresenter.OnDataDeliveredListener() {
            @Override
            public void onDataDelivered(List<? extends MP3> mp3List, CnWalkmanInfo.BookContent content) {
                // In video mode the audio presenter keeps its previous mp3 list, so switching to
                // video does not replace the tracks it holds.
                if (currentType != CnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
                    mAudioPresenter.setMp3List(mp3List);
                }

                CnWalkmanActivity.this.onDataDelivered(content);
            }

            @Override
            public void onGetDataError(int moduleType) {
                // Errors report the stored book id together with the module type supplied by the
                // data presenter.
                CnWalkmanActivity.this.onDataError(mBookId, moduleType);
            }
        });
    }

    private void createTypePresenter() {
        mTypePresenter = new CnWalkmanTypePresenter(this);
        mTypePresenter.setTvSection(tvSection);
        mTypePresenter.setTvChar(tvChar);
        mTypePresenter.setTvWord(tvWord);
        mTypePresenter.setTvVideo(tvVideo);
        mTypePresenter.setLayoutAudio(mLayoutAudio);
        mTypePresenter.setLayoutVideo(mLayoutVideo);
        mTypePresenter.setOnTypeSelectedListener(new CnWalkmanTypePresenter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type, boolean isVideo) {
                CnWalkmanActivity.this.onTypeSelected(type, isVideo);
            }
        });
    }

    private void createLrcPresenter() {
        mLrcPresenter = new CnWalkmanLrcPresenter(this, mAudioPresenter);
        mLrcPresenter.setViewPager(viewPager);
        mLrcPresenter.setLayoutIndicator(circles);
    }

    private void createControlPresenter() {
        mControlPresenter = new CnWalkmanControlPresenter(this, mAudioPresenter);
        mControlPresenter.setBtnMode(mBtnMode);
        mControlPresenter.setIvNext(ivNext);
        mControlPresenter.setIvPrevious(ivPrevious);
        mControlPresenter.setIvStart(ivStart);
        mControlPresenter.setSbSeekBar(sbSeekBar);
        mControlPresenter.setTvMax(tvMax);
        mControlPresenter.setTvProgress(tvProgress);
    }

    private void createSwitchUnitPresenter() {
        mSwitchUnitPresenter = new CnWalkmanSwitchUnitPresenter(this, mAudioPresenter);
        mSwitchUnitPresenter.setIvListIcon(ivListIcon);
    }

    private void createOfflinePresenter() {
        CnWalkmanOfflinePresenter offlinePresenter = new CnWalkmanOfflinePresenter();
        offlinePresenter.setBookId(mBookId);
        // Attached to the activity under the tag "offline" and not kept in a field, so nothing
        // here calls it again.
        offlinePresenter.addToActivity(this, "offline");
    }

    private void initAllPresenter() {
        mVideoPresenter.init();
        // The lyric, control, unit-list and type presenters are initialized inside this callback,
        // so they do no setup until the audio service is connected.
        mAudioPresenter.init(new CnWalkmanAudioPresenter.AudioServiceConnection() {
            @Override
            public void onServiceConnected() {
                mLrcPresenter.init();
                mControlPresenter.init();
                mSwitchUnitPresenter.init();
                mTypePresenter.init();
            }
        });
    }

    private AudioStatusListener mAudioStatusListener = new AudioStatusListener() {
        @Override
        public void onSelect(int playPosition, int duration) {
            // The seek bar's maximum is the last unit index: with 5 units and playPosition 2 the
            // bar shows 2 of 4 and the unit label becomes unit 2's name. The duration argument is
            // not used.
            setProgress(playPosition, contents.size()-1);
            mLrcPresenter.onAudioSelect(playPosition);
        }

        @Override
        public void onPlay() {
            mLrcPresenter.onAudioPlay();
            // The icon flag and the play state are always set to opposite values: false/true on
            // play, true/false on stop.
            mControlPresenter.setPlayIconImage(false);
            mControlPresenter.setIsPlay(true);
        }

        @Override
        public void onStop() {
            mLrcPresenter.onAudioStop();
            mControlPresenter.setPlayIconImage(true);
            mControlPresenter.setIsPlay(false);
        }
    };

    /**
     *
     * @param currType  当前点击的type
     * @param isVideo   是否为视频类型
     */
    private void onTypeSelected(int currType, boolean isVideo) {
        // Stored first because onDataDelivered and the unit-list callback branch on currentType
        // when the new data arrives.
        this.currentType = currType;

        //  停止播放音频
        mAudioPresenter.stop();
        // Resets the seek bar to 0 of 0; contents still holds the previous type's data here, so a
        // non-empty list relabels the unit from its first entry.
        setProgress(0, 0);

        //  不是视频类型时，设置歌词的type并停止播放视频
        if (!isVideo) {
            mLrcPresenter.setType(currType);
            mVideoPresenter.stop();
        }

        //  根据当前的type获取数据
        mDataPresenter.getDataByType(currType);
    }

    private void onDataDelivered(CnWalkmanInfo.BookContent bookContent) {
        // The content list comes from the repository singleton, not from the bookContent argument;
        // a null result becomes an empty list so the size() calls below are valid.
        contents = (ArrayList<CnWalkmanInfo.Contents>) CnWalkmanInfoRepository.getInstance().getContents();
        if (contents == null) {
            contents = new ArrayList<>();
        }

        // An empty list shows the audio no-data view and its prompt whatever the current type,
        // including video.
        if (contents == null || contents.isEmpty()) {
            audioNoData.setVisibility(View.VISIBLE);
            showPrompt();
        } else {
            audioNoData.setVisibility(View.GONE);

        }

        // 视频类型：整理各单元的视频信息并显示视频列表
        if (currentType == CnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
            // Builds four arrays indexed by unit. For example, a unit named "U1" with cartoon
            // title "T" gets the video name "U1 T".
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
            // Audio types resume the label and seek bar at the audio presenter's current position;
            // with an empty list the max is -1 and setProgress skips the unit label.
            int index = mAudioPresenter.getCurrentPlayPosition();

            setProgress(index, contents.size()-1);

            // bookContent is used here only for its cover picture URL, passed with the book id to
            // refresh the lyric pages.
            mLrcPresenter.invalidate(bookContent.bookCoverPicUrl, mBookId);
        }

        // 设置单元列表的选择回调
        mSwitchUnitPresenter.initData(new CnWalkmanSwitchUnitPresenter.OnListSelectedListener() {
            @Override
            public void onSelected(int position) {
                // A negative position means the picked unit has nothing of the current type. Each
                // audio type shows its own toast, and the video type shows nothing.
                if (position >= 0) {
                    if (currentType == CnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
                        mVideoPresenter.showVideoList(mBookId, contents);
                    } else {
                        mAudioPresenter.start(position);
                    }
                } else {
                    switch (currentType) {
                        case CnWalkmanTypePresenter.CN_WALKMAN_TYPE_CHAR:
                            showToast("该单元没有生字");
                            break;
                        case CnWalkmanTypePresenter.CN_WALKMAN_TYPE_WORD:
                            showToast("该单元没有词语");
                            break;
                        case CnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION:
                            showToast("该单元没有课文");
                            break;
                    }
                }
            }
        });
    }

    private void setProgress(int index, int max) {

        // The index must lie within contents; the empty check stops setProgress(0, 0) from failing
        // before any data has loaded.
        if (contents.size() > 0) {
            mSwitchUnitPresenter.setCurrentPlayingUnit(contents.get(index).unitName);
        }

        mControlPresenter.setSeekBarProgress(index, max);
    }

    private void onDataError(int bookId, int moduleType) {

        // Any exception from the view updates or the lyric presenter is printed and swallowed, so
        // a data error cannot crash the screen.
        try {
            // The video type is shown like an empty video list. Every other type goes to the
            // audio no-data view and the lyric presenter.
            if (moduleType == CnWalkmanTypePresenter.CN_WALKMAN_TYPE_VIDEO) {
                mRvVideo.setVisibility(View.GONE);
                videoNoData.setVisibility(View.VISIBLE);
            } else {
                audioNoData.setVisibility(View.VISIBLE);
                showPrompt();
                mLrcPresenter.onDataError(bookId, moduleType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single Toast is created once and reused, so a new message replaces the text shown instead
     * of queueing another toast. Null or empty text shows nothing.
     */
    private void showToast(String info) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        if (!TextUtils.isEmpty(info)) {
            toast.setText(info);
            toast.show();
        }
    }

    private void showPrompt() {
        // Type values with no case here, such as video, leave the prompt text unchanged.
        switch (currentType) {
            case -1:
                tvAudioFailedPrompt.setText("网络连接有问题，请稍后再试");
                break;

            case CnWalkmanTypePresenter.CN_WALKMAN_TYPE_CHAR:
                tvAudioFailedPrompt.setText("本教材暂无生字数据");
                break;
            case CnWalkmanTypePresenter.CN_WALKMAN_TYPE_WORD:
                tvAudioFailedPrompt.setText("本教材暂无词语数据");
                break;
            case CnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION:
                tvAudioFailedPrompt.setText("本教材暂无课文数据");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The lyric, control, unit-list and audio presenters are destroyed, while the video
        // presenter is only stopped.
        mLrcPresenter.destroy();
        mControlPresenter.destroy();
        mSwitchUnitPresenter.destroy();
        mAudioPresenter.destroy();
        mVideoPresenter.stop();
    }

    /**
     * Public so callers outside this class can stop both audio and video playback together.
     */
    public void onTabChanged() {
        mAudioPresenter.stop();
        mVideoPresenter.stop();
    }

    @Override
    public void onBackPressed() {
        // If the video presenter consumes the back press, the activity stays open; otherwise
        // normal back handling closes it.
        if (mVideoPresenter != null && mVideoPresenter.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
