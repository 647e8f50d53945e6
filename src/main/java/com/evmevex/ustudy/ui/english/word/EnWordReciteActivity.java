/*
 * Runs a word-reading drill with one EnWordReciteFragment per word in a ViewPager. The activity
 * drives the pages by sending numbered Messages to Handlers that the pages register through
 * setHandlers, looked up by page position. The word list, unit details and mode flags come from
 * the launching Intent, and playback settings are read from and written back to
 * SharedPreferencesTools. Pages report scores through setScore and advance with setNextPager;
 * after the last page the results are either uploaded with EnglishApi before EnWordResultActivity
 * opens, or passed straight to a result screen. Leaving and returning (home, screen off, back,
 * exit dialog) are sent to the current page's handler as codes 200 and 300, tracked in goHome.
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
import com.evmevex.ustudy.ui.english.correctWord.activity.EnCorrectWordReciteResultActivity;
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
 * 顺序听写
 */
public class EnWordReciteActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = "WordEvalExecise";

    private FragmentAdapter adapter;
    /**
     * Built once in bindViews with one fragment per page, each given its page index as the "pos"
     * argument; the adapter serves pages straight from this list.
     */
    private ArrayList<EnWordReciteFragment> fragmentList = new ArrayList<EnWordReciteFragment>();
    /**
     * Read by page index (curPos or the selected page), so entry i is expected to belong to page
     * i; entries are appended in registration order, and removeHandlers nulls a slot instead of
     * removing it so later indices stay aligned.
     */
    private List<Handler> handlers = new ArrayList<Handler>();
    /**
     * Changed only in onPageSelected; the settings and lifecycle messages are all sent to
     * handlers.get(curPos).
     */
    private int curPos;          //mission当前进行位置
    /**
     * Size of mPartWords in redo mode, otherwise of the full detail list; it decides dots versus
     * progress bar, the pager's page count and which page ends the drill in setNextPager.
     */
    private int mission;      //任务总数
    /**
     * Set by computeScore just before upLoadResult, which sends it as the submission score.
     */
    private int mAverageScore;
    private boolean mIsWrongWord = false;   //是否错词练习
    public int bookId = -1;
    private int unitId;
    public String unitName;
    private String unitTitle;
    /**
     * When true only mPartWords are practised, while scores are still written into the full
     * wordInfo list, matched by id in setScore.
     */
    private boolean mIsRedoPart = false;
    private ArrayList<PracticeWordInfo.WordDetail> mPartWords; // 部分重测的数据

    /**
     * Set to GO_HOME whenever code 200 is sent and to BACK whenever 300 is sent, so onResume and
     * onUserPresent send 300 only while a 200 is outstanding.
     */
    public MyMediaPlayer.Home_Key goHome = MyMediaPlayer.Home_Key.IDLE;           //用于监听  home键 /电源键  返回键被点击
    private ScreenListener screenListener;

    /**
     * Full word list from the Intent; it collects every score and is what gets serialized for
     * upload and handed to the result screens.
     */
    private PracticeWordInfo wordInfo;  //测评 数据
    Dialog dialog; //提示拦截的Dialog
    private Dialog loadDialog;

    /**
     * Created by loadSoundPools after onCreate returns, and unloaded and released by releasePools
     * during onDestroy.
     */
    public SoundPool dingPool;
    public int dingSrcId;

    //声明界面组件
    RelativeLayout rlAutoPlay;
    RelativeLayout rlSoundEffect;
    RelativeLayout rlSettings2;
    RelativeLayout rlSettings;

    ImageView autoPlayImg;
    ImageView soundEffectImg;
    ImageView playSrcImg;

    LinearLayout progressLayout;
    NoMarkOfLineProgressBar progressBar;
    TextView autoPlayText;
    TextView soundEffectText;
    TextView playSrcText;
    LinearLayout ll_layout;
    MyViewPager viewPager;

    /**
     * The three flags below are overwritten in onCreate from stored settings, so these initial
     * values only hold before then.
     */
    private boolean auto = true;
    private boolean soundEffect = true;
    private boolean playSrc = true;
    /**
     * Allows exactly one automatic resubmission in upLoadResult; nothing sets it back to true.
     */
    private boolean mTryAgain = true;
    private long startTime = 0;

    /**
     * Appended to by computeGrade as comma-separated index|score pairs.
     */
    private String doneIndex = "";

    /**
     * 获取 当前 是否播放  参考音频
     *
     * @return
     */
    public boolean getPlayAudioSrcAttr() {
        return this.playSrc;
    }

    /**
     * 是否自动录音
     *
     * @return
     */
    public boolean getAutoAttr() {
        return auto;
    }

    // 是否自动朗读
    public boolean getReciteAttr() {
        // Always true; unlike the other two settings it has no toggle and no stored value.
        return true;
    }

    /**
     * 当前练习的单词：部分重测时为重测的单词，否则为全部单词
     */
    public ArrayList<PracticeWordInfo.WordDetail> getReciteWords() {
        // Returns the same list that mission was counted from, so page positions 0 to mission-1
        // index into it.
        if (mIsRedoPart) {
            return mPartWords;
        }
        return wordInfo.getData().detailModels;
    }

    /**
     * 显示设置，展示阻碍 其他操作
     */
    @Override
    public void onClick(View view) {
        // Each toggle first swaps the icon to the state it is about to take, then flips the flag
        // and stores it; auto-record and reference audio also tell the current page through its
        // handler (602 and 603, with the new Boolean in obj), while the sound-effect flag is only
        // stored and read back through isSoundEffect.
        switch (view.getId()) {
            case R.id.rlAutoPlay:
                if (auto) {
                    autoPlayImg.setImageResource(R.drawable.auto_play_off);
                } else {
                    autoPlayImg.setImageResource(R.drawable.auto_play_on);
                }
                auto = !auto;
                SharedPreferencesTools.setSettingsAttr(this, "autoPlay", auto);
                Message m = new Message();
                m.what = 602;
                m.obj = auto;
                handlers.get(curPos).sendMessage(m);
                break;
            case R.id.rlSettings:
                // A tap on the rlSettings layer itself closes the panel.
                if (rlSettings.getVisibility() == View.VISIBLE) {
                    rlSettings.setVisibility(View.GONE);
                }
                break;
            // Registering a listener makes this view clickable, so taps on it are consumed here
            // and do nothing.
            case R.id.rlSettings1:
                break;
            case R.id.rlSettings2:
                if (playSrc) {
                    playSrcImg.setImageResource(R.drawable.play_src_off);
                } else {
                    playSrcImg.setImageResource(R.drawable.play_src_on);
                }
                playSrc = !playSrc;
                SharedPreferencesTools.setSettingsAttr(this, "playSrc", playSrc);
                Message m2 = new Message();
                m2.what = 603;
                m2.obj = playSrc;
                handlers.get(curPos).sendMessage(m2);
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
            default:
                break;
        }
    }

    /**
     * Same sequence as the back key in onKeyDown: close settings, mark GO_HOME, send 200 to the
     * current page, then ask for confirmation. An exception from the handler lookup or send is
     * printed and skipped, so the dialog still appears.
     */
    private void goBack() {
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
    }

    /**
     * Redraws all three icons from the current flags, then shows rlSettings2 and the rlSettings
     * panel; the icons are not set from the stored flags anywhere else.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime=System.currentTimeMillis();// 开始记录时间

        YyxxApplication.getInstance().addActivity(this);
        YyxxApplication.getInstance().addMainActivity(this);
        Intent intent = getIntent();
        // Read before any view exists; settings() applies these values to the icons when the panel
        // opens.
        auto = SharedPreferencesTools.getSettingsAttr(this, "autoPlay");
        playSrc = SharedPreferencesTools.getSettingsAttr(this, "playSrc");
        soundEffect = SharedPreferencesTools.getSettingsAttr(this, "soundEffect");
        bookId = intent.getIntExtra("bookId", -1);
        // Missing extras fall back to bookId -1 and unitId 1.
        unitId = intent.getIntExtra("unitId", 1);        //获得这个是哪个模块
        unitName = intent.getStringExtra("unitName");
        unitTitle = intent.getStringExtra("unitTitle");
        wordInfo = (PracticeWordInfo) intent.getSerializableExtra("info");
        mIsWrongWord = intent.getBooleanExtra("wrongWord", false);
        Log.i(TAG, ">>> s = " + new Gson().toJson(wordInfo));
        mIsRedoPart = intent.getBooleanExtra("redo", false);
        mPartWords = (ArrayList<PracticeWordInfo.WordDetail>) intent.getSerializableExtra("list");
        // In redo mode the count comes from the "list" extra, so a redo launch needs it; otherwise
        // the detail list of the "info" extra is counted.
        mission = !mIsRedoPart ? wordInfo.getData().detailModels.size() : mPartWords.size();

        screenListener = new ScreenListener(this);
        // Screen off is handled like leaving (GO_HOME and 200); unlocking sends 300 only if that
        // leave is still outstanding, mirroring onResume.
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
                    handlers.get(curPos).sendEmptyMessage(200);  //调用handler的 handleMessage
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // This Handler is bound to the main thread's Looper, so the SoundPool is built when the
        // queued message is handled after onCreate returns, not inline.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                loadSoundPools();
            }
        }.sendEmptyMessage(-1);
        // Order matters: findViews must fill the view fields before initViews wires them and
        // afterViews reads progressBar and the dot layouts.
        setContentView(R.layout.activity_en_word_read);
        findViews();
        initViews();
        afterViews();
        // If the request ends with any of these permissions denied the activity closes; when all
        // are granted nothing more is done.
        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                finish();
            }
        }).request();

    }

    private void findViews() {

        //音乐选项
        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
        rlAutoPlay = (RelativeLayout) findViewById(R.id.rlAutoPlay);
        rlSoundEffect = (RelativeLayout) findViewById(R.id.rlSoundEffect);
        rlSettings2 = (RelativeLayout) findViewById(R.id.rlSettings2);
        rlSettings = (RelativeLayout) findViewById(R.id.rlSettings);


        autoPlayImg = (ImageView) findViewById(R.id.autoPlayImg);
        soundEffectImg = (ImageView) findViewById(R.id.soundEffectImg);
        playSrcImg = (ImageView) findViewById(R.id.playSrcImg);

        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        autoPlayText = (TextView) findViewById(R.id.autoPlayText);
        soundEffectText = (TextView) findViewById(R.id.soundEffectText);
        playSrcText = (TextView) findViewById(R.id.playSrcText);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
    }

    private void initViews() {
        rlSettings.setOnClickListener(this);
        findViewById(R.id.rlSettings1).setOnClickListener(this);
        rlSettings2.setOnClickListener(this);
        rlSoundEffect.setOnClickListener(this);
        rlAutoPlay.setOnClickListener(this);
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings();
            }
        });
    }

    /**
     * Sends 300 only when a leave was recorded, and switches goHome to BACK so a second resume
     * does not send it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and routed to the exit dialog instead of closing the
        // activity; other keys get the default handling.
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

    /**
     * Pressing home or switching apps marks GO_HOME and sends 200; onResume later sends the
     * matching 300.
     */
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

    /**
     * dismissLoadDialog runs outside the try block; listener removal, app deregistration and pool
     * release share one try, so a failure in an earlier step skips the later ones.
     */
    @Override
    public void onDestroy() {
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

    /**
     * Builds a new dialog on every call. The button with id ok carries the 取消 label and resumes
     * the page with BACK and 300; the button with id cancel carries 退出 and finishes the activity.
     * Cancelling the dialog itself also resumes the page like the ok button.
     */
    private void showExitDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View v = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(v);

        Button ok = (Button) v.findViewById(R.id.ok);
        Button cancel = (Button) v.findViewById(R.id.cancel);
        TextView promote1 = (TextView) v.findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) v.findViewById(R.id.dialog_promote2);
        ok.setText("取消");
        cancel.setText("退出");
        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");

        ok.setOnClickListener(new View.OnClickListener() {   // 取消退出

            @Override
            public void onClick(View arg0) {
                try {
                    goHome = MyMediaPlayer.Home_Key.BACK;
                    handlers.get(curPos).sendEmptyMessage(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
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
        cancel.setOnClickListener(new View.OnClickListener() { // 确定退出

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    private void afterViews() {
        // Up to 20 words get one dot each, more use the progress bar: 12 words give 12 dots, 25
        // words give a bar from 0 to 25.
        if (mission <= 20) {
            initPoints();     //点击点
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0, mission);
        }
        bindViews();
    }

    private void bindViews() {
        EnWordReciteFragment fragment;
        // One fragment per page, each told only its index through the "pos" argument.
        for (int i = 0; i < mission; i++) {
            fragment = new EnWordReciteFragment();
            Bundle data = new Bundle();
            data.putInt("pos", i);
            fragment.setArguments(data);
            fragmentList.add(fragment);
        }
        adapter = new FragmentAdapter(getSupportFragmentManager());
        // The listener is set before the adapter, so later page selections update curPos, the
        // indicators and the selected page's handler.
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Each selection moves curPos, redraws progress and sends -1 to the new page's
            // handler, with the auto-record flag in obj and the reference-audio flag in arg1 (1
            // on, 0 off).
            curPos = arg0;                                   //当前页位置
            progressBar.setProgress(curPos, mission);     //进度bar的拖动
            if (mission <= 20) {
                updatePointUI();                          //每个mission的ImageView 左右滑动  bar条的设定
            }
            Message m = new Message();
            m.what = -1;
            m.obj = getAutoAttr();
            m.arg1 = playSrc ? 1 : 0;
            handlers.get(arg0).sendMessage(m);               //发送消息[自动录音]
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Appends, so the Nth call is treated as the handler of page N-1.
     */
    public void setHandlers(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandlers(int pos) {
        // Positions past the end of the list are ignored.
        if (pos >= handlers.size()) {
            return;
        }
        Log.i(TAG, "removeHandlers:pos:" + pos);
        handlers.set(pos, null);
    }

    public boolean isSoundEffect() {
        return soundEffect;
    }

    private void releasePools() {
        dingPool.unload(dingSrcId);
        dingPool.release();
    }

    /**
     * getItem returns the same prebuilt fragment for a position every time;
     * FragmentStatePagerAdapter may save and drop fragment state as pages move out of range.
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

    private void loadSoundPools() {
        // At most 3 streams play at once.
        dingPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        // The returned sample id is kept so releasePools can unload it before releasing the pool.
        dingSrcId = dingPool.load(this, R.raw.ding, 5);
    }

    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        // With zero or one word no dots are shown at all.
        if (mission <= 1) {
            return;
        }
        ll_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mission; i++) {
            ImageView view;
            // The first dot starts highlighted and every later dot gets a 9dp left gap.
            if (i == 0) {
                view = new ImageView(this);
                view.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(view);
            } else {
                view = new ImageView(this);
                view.setImageResource(R.drawable.mission_progress_oval);
                view.setPadding(CommonTools.dip2px(this, 9.0F), 0, 0, 0);
                progressLayout.addView(view);
            }
        }
    }

    /**
     * 更新 点击点UI
     */
    private void updatePointUI() {
        for (int i = 0; i < mission; i++) {
            ImageView v = (ImageView) progressLayout.getChildAt(i);
            // Dots up to and including the current page are highlighted, so with curPos 3 the
            // first four are filled.
            if (i <= curPos) {
                v.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                v.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    public int getCurrentPos() {
        // Reads the pager's current item rather than curPos.
        return viewPager.getCurrentItem();
    }

    public void setScore(int score, int pos) {
        // In redo mode pos indexes mPartWords, so the score goes to the first full-list entry with
        // the same id, and nothing is stored if no id matches; otherwise pos indexes the full list
        // directly.
        if (mIsRedoPart) {
            int id = mPartWords.get(pos).id;
            for (int index = 0; index < wordInfo.getData().detailModels.size(); index++) {
                if (id == wordInfo.getData().detailModels.get(index).id) {
                    wordInfo.getData().detailModels.get(index).setScore(score);
                    break;
                }
            }
        } else
            wordInfo.getData().detailModels.get(pos).setScore(score);
    }

    public void setNextPager(int pos) {
        Log.i(TAG, "setNextPager pos = " + pos);
        // The last page ends the drill; any other page is told it is being left and the pager
        // moves one page on. With 5 words, pos 4 triggers readyToUploadResult.
        if (pos == mission - 1) {
            // 做完，进入  跟读结果界面
            readyToUploadResult();
        } else {
            fragmentList.get(pos).onPageChanged(); //设置OnPageChanged方法的  调用
            viewPager.setCurrentItem(pos + 1);
        }
    }

    /**
     * 评价了结果
     * 跳转到 跟读练习 结果展示 界面
     */
    private void readyToUploadResult() {
        // userType defaults to 1 when none is stored. Only type 1 uploads: wrong-word practice
        // goes straight to its result screen, normal practice optionally saves recordings, then
        // averages and uploads; other user types go to a result screen without uploading.
        int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (userType == 1) {
            if (mIsWrongWord) {
                gotoCorrectWordReciteResult();          //跳转到  错词结果
            } else {
                //跳转到  正常的单词跟读结果
                if (SharedPreferencesTools.getSaveRecord(this)) { //uploadAudios,保存跟读上传的音频
                    // Collects text and duration from every word of the full list, including words
                    // left out in redo mode.
                    ArrayList<String> audioList = new ArrayList<String>();
                    ArrayList<Object> durationList = new ArrayList<Object>();
                    for (int i = 0; i < wordInfo.getData().getDetailModels().size(); i++) {
                        audioList.add(wordInfo.getData().getDetailModels().get(i).text);
                        durationList.add(wordInfo.getData().getDetailModels().get(i).getDuration()); //时长
                    }
                    String bookName = SharedPreferencesTools.getCurrBookName(this);
                    new MyRecordTask().execute(1, "english", bookName, unitName + "_" + unitTitle, "1", 2, audioList, durationList);
                }
                // Must run before upLoadResult, which sends mAverageScore.
                mAverageScore = computeScore();
                upLoadResult();
            }
        } else {
            gotoWordReciteResultOrCorrectWordReciteResult();
        }
    }

    /**
     * Averages only non-negative scores, treating negatives as unscored, and returns 0 when there
     * are none. Scores 80, 75 and -1 give 155 / 2 = 77.5, rounded to 78.
     */
    private int computeScore() {
        int count = 0;
        double total = 0;
        for (int i = 0; i < wordInfo.getData().detailModels.size(); i++) {
            if (wordInfo.getData().detailModels.get(i).getScore() >= 0) {
                count++;
                total += wordInfo.getData().detailModels.get(i).getScore();
            }
        }
        if (count == 0) {
            return 0;
        }
        return Math.round((float) total / count); //四舍五入
    }

    /**
     * Sends the averaged score with the full word list serialized as contentJson. A first network
     * error resubmits once, and a second shows a toast and leaves the activity open. Response code
     * 200 opens the result screen; any other code shows the server's message.
     */
    private void upLoadResult() {

        Gson gson = new Gson();
        ResultModel data = new ResultModel();
        data.setBookId(bookId);
        data.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        data.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        data.setUnitId(unitId);
        data.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        data.setUserId(UserInfo.getUserId(this));
        data.setScore(mAverageScore);
        data.setContentJson(gson.toJson(wordInfo.getData().detailModels));

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(
                MEDIA_TYPE_JSON, gson.toJson(data));

        EnglishApi.getInstance().submitWord(this, bookId, unitId,
                0, 3, body, new Subscriber<BaseResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mTryAgain) {
                            mTryAgain = false;
                            upLoadResult();
                        } else {
                            Toast.makeText(EnWordReciteActivity.this,
                                    "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.code == 200) {
                            Log.d(TAG, "成绩上传成功");
                            gotoWordReciteResult();
                        } else {
                            Toast.makeText(EnWordReciteActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Used for users whose type is not 1, choosing the screen by the wrong-word flag.
     */
    private void gotoWordReciteResultOrCorrectWordReciteResult() {
        if (mIsWrongWord) {
            gotoCorrectWordReciteResult();
        } else {
            gotoWordReciteResult();
        }
    }

    /**
     * Passes optionType 3 with the scored wordInfo, then finishes this activity, so back from the
     * result screen does not return to the drill.
     */
    private void gotoWordReciteResult() {
        Intent intent = new Intent(this, EnWordResultActivity.class);
        intent.putExtra("optionType", 3);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("info", wordInfo);
        startActivity(intent);
        finish();
    }

    //跳转到  错词练习结果
    private void gotoCorrectWordReciteResult() {
        // Sends the unit title under the key "title" rather than "unitTitle", and no optionType.
        Intent intent = new Intent(this, EnCorrectWordReciteResultActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", unitTitle);
        intent.putExtra("info", wordInfo);
        startActivity(intent);
        finish();
    }

    public void showLoadDialog() {
        // The Dialog is created once and reused, but a new layout is inflated and set on every
        // call, and the animation is taken from the loading image's background and started again.
        if (loadDialog == null)
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        View v = View.inflate(this, R.layout.dialog_network_process, null);
        v.findViewById(R.id.rlLoad).setVisibility(View.GONE);
        loadDialog.setContentView(v);
        ImageView loadingImg = (ImageView) v.findViewById(R.id.loading_inim);
        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText("正在提交");
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImg
                .getBackground();
        loadingAnim.start();
        loadDialog.show();
        loadDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Averages only scores above zero and appends each as index|score to doneIndex, adding a comma
     * unless the word is last in the list. Scores 80, -1 and 60 give "0|80,2|60" and 140 / 2 = 70.
     * With no positive score, 0f / 0 is NaN, and Math.round returns 0.
     */
    private int computeGrade(PracticeWordInfo info) {

        int index = 0;
        int total = 0;
        for (int i = 0; i < info.getData().detailModels.size(); i++) {
            if (info.getData().detailModels.get(i).getScore() > 0) {
                index++;
                total += info.getData().detailModels.get(i).getScore();
                doneIndex += (i + "|" + info.getData().detailModels.get(i).getScore());
                if (i < info.getData().detailModels.size() - 1) {
                    doneIndex += ",";
                }
            }
        }
        return Math.round((float) total / index);
    }

}
