/*
 * Runs a word-reading practice in which each word in a unit gets its own page in a swipe pager,
 * and each page's fragment is driven through a Handler it registers with this activity. The
 * activity reads the word list and play settings, builds one fragment per word, and on every page
 * change sends that page's handler the current auto-play and source-audio flags. Leaving the
 * screen sends code 200 to the current handler and coming back sends 300, with the goHome state
 * preventing a duplicate resume. After the last word, the scores are averaged and uploaded, or the
 * result screen opens directly, depending on the stored user type.
 */
package com.evmevex.ustudy.ui.english.word;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PermissionUtils;
import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.control.MyRecordTask;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.MyMediaPlayer;
import com.evmevex.ustudy.utils.ScreenListener;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

/**
 * Holds the word data, the list of page handlers indexed by pager position, and the three settings
 * toggles, which are persisted through SharedPreferencesTools under the keys autoPlay, playSrc and
 * soundEffect.
 */
public class EnWordReadActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final String TAG = EnWordReadActivity.class.getSimpleName();
    /**
     * One fragment per word, built up front in bindViews, so the adapter only looks pages up by
     * index.
     */
    private ArrayList<EnWordReadFragment> fragmentList = new ArrayList<>();
    private FragmentAdapter adapter;
    /**
     * Indexed by page position. This relies on fragments calling setHandlers in page order,
     * because entries are appended and never reordered.
     */
    private List<Handler> handlers = new ArrayList<>();
    /**
     * Number of pages. It is the size of the redo subset when mIsRedoPart is set, otherwise the
     * size of the full word list.
     */
    private int mission;
    /**
     * Updated only in onPageSelected, and used to pick the handler that receives settings changes
     * and pause or resume codes.
     */
    private int curPos;
    private ScreenListener screenListener;
    private boolean mIsRedoPart = false;
    private int unitId;
    private String unitTitle;
    private PracticeWordInfo wordInfo;
    public int bookId = -1;

    LinearLayout ll_layout;
    RelativeLayout rlAutoPlay;

    NoMarkOfLineProgressBar progressBar;
    LinearLayout progressLayout;

    public String unitName;
    private Dialog loadDialog;
    MyViewPager viewPager;

    /**
     * IDLE until the user leaves. GO_HOME marks that code 200 was sent, and BACK marks that code
     * 300 was sent afterwards, so a resume fires at most once per departure.
     */
    public MyMediaPlayer.Home_Key goHome = MyMediaPlayer.Home_Key.IDLE;


    RelativeLayout rlSettings2;
    ImageView autoPlayImg;
    TextView autoPlayText;

    ImageView soundEffectImg;
    RelativeLayout rlSoundEffect;
    TextView soundEffectText;
    ImageView playSrcImg;

    RelativeLayout rlSettings;

    TextView playSrcText;

    /**
     * tryAgain allows exactly one automatic re-send of the result upload. It is never reset, so a
     * second failure in the same activity only shows a toast.
     */
    private boolean auto = true, soundEffect = true, playSrc = true, tryAgain = true;
    public SoundPool dingPool;
    public int dingSrcId;

    private long startTime = 0;

    /**
     * Syncs the three toggle icons with the current flags before showing the settings panel,
     * because the panel may have been hidden while a flag was changed elsewhere.
     */
    private void settings() {
        if (auto) {
            autoPlayImg.setImageResource(R.drawable.auto_play_on);
        } else {
            autoPlayImg.setImageResource(R.drawable.auto_play_off);
        }

        if (playSrc) {
            playSrcImg.setImageResource(R.drawable.play_src_on);
        } else {
            playSrcImg.setImageResource(R.drawable.play_src_off);
        }

        if (soundEffect) {
            soundEffectImg.setImageResource(R.drawable.sound_effect_on);
        } else {
            soundEffectImg.setImageResource(R.drawable.sound_effect_off);
        }

        rlSettings2.setVisibility(View.VISIBLE);
        rlSettings.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the words the pages actually practise: the redo subset passed in the intent, or the
     * whole unit list.
     */
    public ArrayList<PracticeWordInfo.WordDetail> getReciteWords() {

        if (mIsRedoPart) {
            return mPartWords;
        } else {
            return wordInfo.getData().getDetailModels();
        }
    }

    @Override
    public void onClick(View view) {
        Message message;
        // Each toggle flips its flag, persists it and updates its icon. Auto-play and source-audio
        // changes are also forwarded to the visible page (codes 602 and 603, with the new value in
        // obj), while the sound-effect flag is only read back through isSoundEffect.
        switch (view.getId()) {
            case R.id.rlSettings:
                // Clicking the panel backdrop hides the panel. rlSettings1 also routes here but
                // has no case, so it consumes clicks without an action.
                if (rlSettings.getVisibility() == View.VISIBLE) {
                    rlSettings.setVisibility(View.GONE);
                }
                break;

            case R.id.rlSettings2:
                if (playSrc) {
                    playSrcImg.setImageResource(R.drawable.play_src_off);
                } else {
                    playSrcImg.setImageResource(R.drawable.play_src_on);
                }
                playSrc = !playSrc;
                SharedPreferencesTools.setSettingsAttr(this, "playSrc", playSrc);

                message = new Message();
                message.what = 603;
                message.obj = playSrc;
                handlers.get(curPos).sendMessage(message);
                break;

            case R.id.rlSoundEffect:
                if (soundEffect) {
                    soundEffectImg.setImageResource(R.drawable.sound_effect_off);
                } else {
                    soundEffectImg.setImageResource(R.drawable.sound_effect_on);
                }
                soundEffect = !soundEffect;
                SharedPreferencesTools.setSettingsAttr(this, "soundEffect", soundEffect);
                break;

            case R.id.rlAutoPlay:
                if (auto) {
                    autoPlayImg.setImageResource(R.drawable.auto_play_off);
                } else {
                    autoPlayImg.setImageResource(R.drawable.auto_play_on);
                }
                auto = !auto;
                SharedPreferencesTools.setSettingsAttr(this, "autoPlay", auto);

                message = new Message();
                message.what = 602;
                message.obj = auto;
                handlers.get(curPos).sendMessage(message);
                break;

        }
    }

    /**
     * Tells the current page to stop with code 200 before asking for confirmation. The dialog's
     * stay choice later sends 300 to resume it.
     */
    private void goBack() {
        if (rlSettings.getVisibility() == View.VISIBLE) {
            rlSettings.setVisibility(View.GONE);
        }

        try {
            // The try/catch covers a missing or nulled handler at curPos, for example before any
            // fragment has registered.
            goHome = MyMediaPlayer.Home_Key.GO_HOME;
            handlers.get(curPos).sendEmptyMessage(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();

        YyxxApplication.getInstance().addActivity(this);
        YyxxApplication.getInstance().addMainActivity(this);

        // Settings are loaded before the views exist. The icons are only refreshed from them when
        // settings() opens the panel.
        auto = SharedPreferencesTools.getSettingsAttr(this, "autoPlay");
        playSrc = SharedPreferencesTools.getSettingsAttr(this, "playSrc");
        soundEffect = SharedPreferencesTools.getSettingsAttr(this, "soundEffect");


        Intent intent = getIntent();

        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        unitTitle = intent.getStringExtra("unitTitle");
        // unitId defaults to 1 and bookId to -1 when the intent lacks them. Both are sent as-is in
        // the upload.
        unitId = intent.getIntExtra("unitId", 1);

        wordInfo = (PracticeWordInfo) intent.getSerializableExtra("info");

        Log.i(TAG, ">>> s = " + new Gson().toJson(wordInfo));

        mIsRedoPart = intent.getBooleanExtra("redo", false);
        // In redo mode this list must be present, because mission is computed from its size and a
        // null list would throw here.
        mPartWords = (ArrayList<PracticeWordInfo.WordDetail>) intent.getSerializableExtra("list");

        mission = mIsRedoPart ? mPartWords.size() : wordInfo.getData().getDetailModels().size();

        screenListener = new ScreenListener(this);
        // Screen-off is treated like leaving the app and sends code 200. Unlocking sends code 300
        // only if the state is still GO_HOME, so it does not repeat a resume that onResume already
        // sent.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.i(TAG, "onUserPresent");
                try {
                    if (goHome == MyMediaPlayer.Home_Key.GO_HOME) {
                        goHome = MyMediaPlayer.Home_Key.BACK;
                        handlers.get(curPos).sendEmptyMessage(300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScreenOn() {
                Log.i(TAG, "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.i(TAG, "onScreenOff");
                try {
                    goHome = MyMediaPlayer.Home_Key.GO_HOME;
                    handlers.get(curPos).sendEmptyMessage(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The sound pool is created when this message is handled on the main looper, after
        // onCreate returns, so dingPool is null during onCreate.
        Handler initSoundPlay = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadSoundPools();
            }
        };
        initSoundPlay.sendEmptyMessage(-1);

        setContentView(R.layout.activity_en_word_read);

        // Views must be found before initViews attaches listeners and afterViews reads mission to
        // choose the progress display.
        findViews();
        initViews();
        afterViews();

        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {

                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        finish();
                    }
                })
                .request();
    }

    private void findViews() {
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        rlAutoPlay = (RelativeLayout) findViewById(R.id.rlAutoPlay);
        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
        rlSettings2 = (RelativeLayout) findViewById(R.id.rlSettings2);
        autoPlayImg = (ImageView) findViewById(R.id.autoPlayImg);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        soundEffectImg = (ImageView) findViewById(R.id.soundEffectImg);
        rlSoundEffect = (RelativeLayout) findViewById(R.id.rlSoundEffect);
        soundEffectText = (TextView) findViewById(R.id.soundEffectText);
        playSrcImg = (ImageView) findViewById(R.id.playSrcImg);
        rlSettings = (RelativeLayout) findViewById(R.id.rlSettings);
        autoPlayText = (TextView) findViewById(R.id.autoPlayText);
        // The pager and back button IDs come from a different R class than the other views.
        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
        playSrcText = (TextView) findViewById(R.id.playSrcText);
    }

    private void initViews() {
        rlSettings.setOnClickListener(this);
        findViewById(R.id.rlSettings1).setOnClickListener(this);
        rlSettings2.setOnClickListener(this);
        rlSoundEffect.setOnClickListener(this);
        rlAutoPlay.setOnClickListener(this);

        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume()");

        try {
            // Resume the page only if a departure was recorded. The state is set to BACK first, so
            // a following onUserPresent sends nothing.
            if (goHome == MyMediaPlayer.Home_Key.GO_HOME) {
                goHome = MyMediaPlayer.Home_Key.BACK;
                handlers.get(curPos).sendEmptyMessage(300);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as goBack: hide the panel, pause the page
        // with code 200, then confirm.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rlSettings.getVisibility() == View.VISIBLE) {
                rlSettings.setVisibility(View.GONE);
            }

            try {
                goHome = MyMediaPlayer.Home_Key.GO_HOME;
                handlers.get(curPos).sendEmptyMessage(200);
            } catch (Exception e) {
                e.printStackTrace();
            }

            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        Log.i(TAG, "onUserLeaveHint()");
        try {
            goHome = MyMediaPlayer.Home_Key.GO_HOME;
            handlers.get(curPos).sendEmptyMessage(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // releasePools sits inside the try because dingPool may still be null if the activity is
        // destroyed before the load message runs.
        super.onDestroy();
        dismissLoadDialog();
        Log.i(TAG, "onDestroy()");
        try {
            screenListener.unregisterListener();
            YyxxApplication.getInstance().removeActivity(this);

            releasePools();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击了返回按钮
    Dialog dialog;

    /**
     * A new dialog is built on every call. The button with id ok stays in the practice and resumes
     * the page with code 300, while the button with id cancel finishes the activity and drops
     * progress.
     */
    private void showExitDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View contentView = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(contentView);

        Button ok = (Button) contentView.findViewById(R.id.ok);
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) contentView.findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) contentView.findViewById(R.id.dialog_promote2);

        ok.setText("取消");
        cancel.setText("退出");
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    goHome = MyMediaPlayer.Home_Key.BACK;
                    handlers.get(curPos).sendEmptyMessage(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Dismissing the dialog with the back key or by touching outside counts as staying, so the
        // page is resumed just as with the ok button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                try {
                    goHome = MyMediaPlayer.Home_Key.BACK;
                    handlers.get(curPos).sendEmptyMessage(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * getCount returns mission rather than fragmentList.size(). The two match because bindViews
     * adds exactly mission fragments before setting the adapter.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mission;
        }
    }

    private void afterViews() {

        // Up to 20 words show one dot per word. Longer lists use the progress bar, because 21 or
        // more dots would not fit in the row.
        if (mission <= 20) {
            initPoints();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0, mission);
        }

        bindViews();

    }

    /**
     * The last fragment gets isLast so it can tell it ends the practice. The listener is attached
     * before the adapter so that the first selection event is observed.
     */
    private void bindViews() {

        for (int i = 0; i < mission; i++) {
            EnWordReadFragment fragment = new EnWordReadFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            bundle.putBoolean("isLast", i == (mission - 1));
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        adapter = new FragmentAdapter(getSupportFragmentManager());
        // onPageSelected is not fired for the initial page 0, so the first fragment has to read
        // its settings itself, for example through getAutoAttr and getPlayAudioSrcAttr.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curPos = position;
                progressBar.setProgress(curPos, mission);
                if (mission <= 20) {
                    updatePointUI();
                }

                // Code -1 tells the newly shown page to start, with the auto flag in obj and the
                // source-audio flag as arg1 (1 or 0).
                Message message = new Message();
                message.what = -1;

                message.obj = getAutoAttr();
                message.arg1 = playSrc ? 1 : 0;
                handlers.get(position).sendMessage(message);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(adapter);
    }


    /**
     * Appends, so the handler's index equals its page position only if fragments register in page
     * order and each registers once.
     */
    public void setHandlers(Handler mHandler) {
        handlers.add(mHandler);
    }

    /**
     * Sets the slot to null instead of removing it, so handlers for later pages keep their
     * positions. Out-of-range positions are ignored.
     */
    public void removeHandlers(int pos) {
        if (pos >= handlers.size()) {
            return;
        }
        Log.i(TAG, "removeHandlers:pos:" + pos);
        handlers.set(pos, null);
    }


    private void releasePools() {
        dingPool.unload(dingSrcId);
        dingPool.release();

    }

    private void loadSoundPools() {
        // At most three streams play at once. The ding sample's load call uses priority 5.
        dingPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);

        dingSrcId = dingPool.load(this, R.raw.ding, 5);
    }

    public boolean getAutoAttr() {
        return this.auto;
    }

    public boolean getPlayAudioSrcAttr() {
        return this.playSrc;
    }

    /**
     * The first dot starts focused. Every later dot gets a 9 dp left padding, converted to pixels,
     * as spacing.
     */
    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mission; i++) {
            if (i == 0) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(imageView);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval);
                imageView.setPadding(CommonTools.dip2px(this, 9.0F), 0, 0, 0);
                progressLayout.addView(imageView);
            }
        }
    }

    /**
     * Fills every dot up to and including the current page. For example, with curPos 2 and 5
     * words, dots 0 to 2 are focused and dots 3 and 4 are plain.
     */
    private void updatePointUI() {
        for (int i = 0; i < mission; i++) {
            ImageView view = (ImageView) progressLayout.getChildAt(i);
            if (i <= curPos) {
                view.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                view.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    private ArrayList<PracticeWordInfo.WordDetail> mPartWords;

    /**
     * Scores are always stored on the full list. In redo mode the position refers to mPartWords,
     * so the word's id is looked up in detailModels and the first match gets the score; an id with
     * no match is ignored.
     */
    public void setScore(int score, int position) {
        if (mIsRedoPart) {
            int id = mPartWords.get(position).id;
            for (int j = 0; j < wordInfo.data.detailModels.size(); j++) {
                if (id == wordInfo.data.detailModels.get(j).id) {
                    wordInfo.data.detailModels.get(j).setScore(score);
                    break;
                }
            }
        } else {
            wordInfo.data.detailModels.get(position).setScore(score);
        }
    }

    public int getCurrentPos() {
        return viewPager.getCurrentItem();
    }

    /**
     * Receives the page index that just finished. On the last index it starts the submit flow;
     * otherwise it advances, which fires onPageSelected for the next page.
     */
    public void setNextPager(int curPos) {
        Log.i(TAG, "setNextPager pos = " + curPos);
        if (curPos == mission - 1) {
            readyToUploadResult();
        } else {
            viewPager.setCurrentItem(curPos + 1);
        }
    }


    private void readyToUploadResult() {
        // Only user type 1, which is also the default, saves recordings and uploads the score.
        // Other types go straight to the result screen without submitting.
        int mode = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (mode == 1) {
            if (SharedPreferencesTools.getSaveRecord(this)) {
                //先提交个人通知课的录音数据
                List<Object> words = new ArrayList<>();
                List<Object> durations = new ArrayList<>();
                // Texts and durations are taken from the full unit list even in redo mode, so the
                // record task receives every word of the unit.
                for (int i = 0; i < wordInfo.getData().getDetailModels().size(); i++) {
                    words.add(wordInfo.getData().getDetailModels().get(i).text);
                    durations.add(wordInfo.getData().getDetailModels().get(i).getDuration());
                }
                String title = unitName + "_" + unitTitle;
                String version = SharedPreferencesTools.getCurrBookName(this);
                MyRecordTask myRecordTask = new MyRecordTask();
                myRecordTask.execute(1, "english", version, title, "1", 1, words, durations);
            }
            // The average must be computed before upLoadResult, which reads mAverageScore.
            mAverageScore = computeScore();
            upLoadResult();
        } else {
            gotoWordReadResult();
        }
    }

    private int mAverageScore;

    /**
     * Averages only words with a non-negative score. For example, scores 80, -1 and 91 give count
     * 2 and total 171, so 85.5 rounds to 86. With no scored word the result is 0 rather than a
     * division by zero.
     */
    private int computeScore() {
        double totalScore = 0;
        int count = 0;
        for (int i = 0; i < wordInfo.data.detailModels.size(); i++) {
            if (wordInfo.data.detailModels.get(i).getScore() >= 0) {
                count++;
                totalScore += wordInfo.data.detailModels.get(i).getScore();
            }
        }
        if (count == 0) {
            return 0;
        }
        return Math.round((float) totalScore / count);
    }

    /**
     * The body carries the user and unit identifiers, the average score, and the whole word list
     * with per-word scores serialised as JSON.
     */
    private void upLoadResult() {
        Gson gson = new Gson();

        ResultModel resultModel = new ResultModel();
        resultModel.setBookId(bookId);
        resultModel.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        resultModel.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        resultModel.setUnitId(unitId);
        resultModel.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        resultModel.setUserId(UserInfo.getUserId(this));
        resultModel.setScore(mAverageScore);
        resultModel.setContentJson(gson.toJson(wordInfo.data.detailModels));

        RequestBody results = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(resultModel));

        EnglishApi.getInstance().submitWord(this, bookId, unitId, 0, 2, results,
                new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // retry once before reporting the failure
                        if (tryAgain) {
                            // The flag is cleared before retrying, so a failing network produces
                            // at most two requests and then a toast.
                            tryAgain = false;
                            upLoadResult();
                        } else {
                            Toast.makeText(EnWordReadActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only code 200 moves on to the result screen. Any other code shows the
                        // server message and leaves the user on the last page.
                        if (baseResponse.code == 200) {
                            Log.d(TAG, "成绩上传成功");

                            gotoWordReadResult();

                        } else {
                            Toast.makeText(EnWordReadActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Passes the updated wordInfo, now carrying scores, to the result screen, then finishes so
     * back does not return to a completed practice.
     */
    private void gotoWordReadResult() {
        Intent intent = new Intent(this, EnWordResultActivity.class);
        intent.putExtra("optionType", 2);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("info", wordInfo);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog object is reused, but its content view is inflated again each time, restarting
     * the loading animation on a fresh view.
     */
    public void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }
        View contentView = View.inflate(this, R.layout.dialog_network_process, null);
        contentView.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(contentView);
        ImageView loading_inim = (ImageView) contentView.findViewById(R.id.loading_inim);
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        textView.setText("正在提交");
        AnimationDrawable drawable = (AnimationDrawable) loading_inim.getBackground();
        drawable.start();
        loadDialog.show();
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Safe to call when the dialog was never created. onDestroy calls it so a showing dialog does
     * not outlive the activity window.
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    public boolean isSoundEffect() {
        return this.soundEffect;
    }

    /**
     * Always false for this screen, so callers that share code with a recite mode take the reading
     * path.
     */
    public boolean getReciteAttr() {
        return false;
    }
}
