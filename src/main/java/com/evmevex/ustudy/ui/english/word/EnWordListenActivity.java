/*
 * Runs a paged word-listening exercise with one EnWordListenFragment page per entry in
 * wordInfo.data.detailModels. Progress is shown as a dot row or as a progress bar. Each fragment
 * registers a Handler through setHandlers, and the activity drives the page at curPos with message
 * codes. -1 means play the word on page select, 601 and 602 carry link-reading and auto-play
 * changes, 200 pauses and 300 resumes. goHome records that a pause was sent so a resume follows
 * only a pause. Finishing the last page uploads a full-score result for userType 1 and closes the
 * activity.
 */
package com.evmevex.ustudy.ui.english.word;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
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

public class EnWordListenActivity extends BaseFragmentActivity
        implements OnClickListener {

    private final String TAG = EnWordListenActivity.class.getSimpleName();
    /**
     * Read from the "info" intent extra in onCreate; its detailModels list sets the page count,
     * and its first entry supplies moduleId for the upload.
     */
    public PracticeWordInfo wordInfo;
    /**
     * Page count, fixed in onCreate; the last page index is mission - 1, and 20 is the threshold
     * between dots and the bar.
     */
    public int mission;
    MyViewPager viewPager;
    private FragmentAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Every send looks up the handler by page index, so entry i must be the handler of page i. An
     * unregistered index throws IndexOutOfBoundsException, which the pause and resume paths catch
     * but onClick and onPageSelected do not.
     */
    private List<Handler> handlers = new ArrayList<Handler>();
    public int bookId = -1;
    private int unitId;
    private int moduleId;
    public String unitName;

    /**
     * Set to GO_HOME whenever pause 200 is sent. onResume and onUserPresent send resume 300 only
     * while it is GO_HOME, then switch it to BACK, so each pause is followed by at most one
     * resume.
     */
    public MyMediaPlayer.Home_Key goHome = MyMediaPlayer.Home_Key.IDLE;

    private ScreenListener screenListener;

    LinearLayout ll_layout;
    RelativeLayout rlAutoPlay, rlSettings3, rlSettings, rlSoundEffect, rlSettings2;
    ImageView playSrcImg, linkLetterImg,
            settings, soundEffectImg, autoPlayImg;
    NoMarkOfLineProgressBar progressBar;
    TextView playSrcText, soundEffectText, autoPlayText;
    LinearLayout progressLayout;

    /**
     * The four defaults are overwritten from stored preferences in onCreate before any view reads
     * them.
     */
    private boolean auto = true;//自动播放
    private boolean soundEffect = true;
    private boolean playSrc = true;
    private boolean linkLetter = false;//连读

    /**
     * Changed only in onPageSelected; until then it stays 0, so messages go to the first page.
     */
    private int curPos;

    Dialog dialog;

    /**
     * Redraws the four icons from the current flags so the panel matches state changed elsewhere,
     * then shows the main settings panel and the link-reading row and hides rlSettings2. playSrc
     * is only displayed here; no click handler toggles it.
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
        if (linkLetter) {
            linkLetterImg.setImageResource(R.drawable.a_b_open);
        } else {
            linkLetterImg.setImageResource(R.drawable.a_b_close);
        }
        rlSettings2.setVisibility(View.GONE);
        rlSettings.setVisibility(View.VISIBLE);
        rlSettings3.setVisibility(View.VISIBLE);
    }

    /**
     * Each toggle swaps the icon before flipping the flag, then persists the new value. Auto-play
     * and link-reading also push the new value to the current page, as 602 and 601 with a Boolean
     * in obj. soundEffect is only stored. Tapping rlSettings itself closes the panel, while
     * rlSettings1 and rlSettings2 fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAutoPlay:
                if (auto) {
                    autoPlayImg.setImageResource(R.drawable.auto_play_off);
                } else {
                    autoPlayImg.setImageResource(R.drawable.auto_play_on);
                }
                auto = !auto;
                SharedPreferencesTools.setSettingsAttr(EnWordListenActivity.this, "autoPlay", auto);

                Message message = new Message();
                message.what = 602;
                message.obj = auto;
                handlers.get(curPos).sendMessage(message);
                break;
            case R.id.rlSettings3:
                if (linkLetter) {
                    linkLetterImg.setImageResource(R.drawable.a_b_close);
                } else {
                    linkLetterImg.setImageResource(R.drawable.a_b_open);
                }
                linkLetter = !linkLetter;
                SharedPreferencesTools.setSettingsAttr(EnWordListenActivity.this, "linkLetter", linkLetter);

                Message message2 = new Message();
                message2.what = 601;
                message2.obj = linkLetter;
                handlers.get(curPos).sendMessage(message2);
                break;
            case R.id.rlSoundEffect:
                if (soundEffect) {
                    soundEffectImg.setImageResource(R.drawable.sound_effect_off);
                } else {
                    soundEffectImg.setImageResource(R.drawable.sound_effect_on);
                }
                soundEffect = !soundEffect;
                SharedPreferencesTools.setSettingsAttr(EnWordListenActivity.this, "soundEffect", soundEffect);
                break;
            case R.id.rlSettings:
                if (rlSettings.getVisibility() == View.VISIBLE) {
                    rlSettings.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pauses the current page before finishing; the exception from a missing handler is swallowed
     * so finish() still runs.
     */
    private void goBack() {
        try {
            goHome = MyMediaPlayer.Home_Key.GO_HOME;
            handlers.get(curPos).sendEmptyMessage(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Order matters here: wordInfo must be read before mission is computed, and fragments are
     * built before the adapter reads them in afterViews. A missing "info" extra fails with a
     * NullPointerException at the size call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YyxxApplication.getInstance().addActivity(this);
        YyxxApplication.getInstance().addMainActivity(this);

        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        unitId = intent.getIntExtra("unitId", -1);
        moduleId = intent.getIntExtra("moduleId", -1);
        wordInfo = (PracticeWordInfo) intent.getSerializableExtra("info");

        auto = SharedPreferencesTools.getSettingsAttr(this, "autoPlay");
        playSrc = SharedPreferencesTools.getSettingsAttr(this, "playSrc");
        soundEffect = SharedPreferencesTools.getSettingsAttr(this, "soundEffect");
        linkLetter = SharedPreferencesTools.getLinkLetterAttr(this, "linkLetter");

        // With 12 detail entries, mission is 12 and the list is sized for 12 fragments.
        mission = wordInfo.data.detailModels.size();
        fragments = new ArrayList<>(mission);

        initFragment();

        // Screen off pauses the current page and marks GO_HOME; unlocking resumes it only if that
        // mark is still set. A pause already resumed by onResume is therefore not resumed twice.
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {//解锁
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
            public void onScreenOff() {//锁屏
                Log.i(TAG, "onScreenOff");
                try {
                    goHome = MyMediaPlayer.Home_Key.GO_HOME;
                    handlers.get(curPos).sendEmptyMessage(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The layout is set after the fragments and the screen listener exist, and the three view
        // steps below must run in this order: find, wire listeners, bind pager.
        setContentView(R.layout.activity_en_word_listen);
        findViews();
        initViews();
        afterViews();
    }

    private void findViews() {
        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);

        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);

        rlAutoPlay = (RelativeLayout) findViewById(R.id.rlAutoPlay);
        rlSettings3 = (RelativeLayout) findViewById(R.id.rlSettings3);
        rlSettings = (RelativeLayout) findViewById(R.id.rlSettings);
        playSrcImg = (ImageView) findViewById(R.id.playSrcImg);
        rlSoundEffect = (RelativeLayout) findViewById(R.id.rlSoundEffect);
        linkLetterImg = (ImageView) findViewById(R.id.linkLetterImg);
        rlSettings2 = (RelativeLayout) findViewById(R.id.rlSettings2);
        playSrcText = (TextView) findViewById(R.id.playSrcText);
        settings = (ImageView) findViewById(R.id.settings);
        soundEffectText = (TextView) findViewById(R.id.soundEffectText);
        autoPlayImg = (ImageView) findViewById(R.id.autoPlayImg);
        soundEffectImg = (ImageView) findViewById(R.id.soundEffectImg);
        autoPlayText = (TextView) findViewById(R.id.autoPlayText);

        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
    }

    /**
     * The gear opens the panel through settings(), and the back arrow asks for confirmation
     * instead of finishing directly.
     */
    private void initViews() {
        rlSettings.setOnClickListener(this);
        findViewById(R.id.rlSettings1).setOnClickListener(this);
        rlSettings2.setOnClickListener(this);
        rlSettings3.setOnClickListener(this);
        rlSoundEffect.setOnClickListener(this);
        rlAutoPlay.setOnClickListener(this);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settings();
            }
        });
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
    }

    /**
     * Resumes playback after a pause caused by Home, the back key or screen off. The first
     * onResume after onCreate sends nothing because goHome starts at IDLE.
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

    /**
     * Back closes the settings panel, pauses the current page and asks to exit. Returning true
     * keeps the default back handling from finishing the activity; the dialog decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
     * Called when the user leaves by choice, such as pressing Home, so playback is paused and
     * marked for resume in onResume.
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
     * Unregisters the screen listener started in onCreate and removes this activity from the
     * application's activity list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        screenListener.unregisterListener();
        YyxxApplication.getInstance().removeActivity(this);
    }

    /**
     * Reuses the dialog_none_wifi layout with new texts. The button with id ok is labelled "取消"
     * and resumes playback, as does cancelling the dialog by back or outside touch. The button
     * with id cancel is labelled "退出" and finishes. Each call builds a new Dialog and replaces the
     * field.
     */
    private void showExitDialog() {
        dialog = new Dialog(EnWordListenActivity.this, R.style.dialog);
        View view = View.inflate(EnWordListenActivity.this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
        ok.setText("取消");
        cancel.setText("退出");
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");
        ok.setOnClickListener(new OnClickListener() {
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
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * With 15 words, 15 dots are drawn. With 25, the bar is shown at 0 of 25 and the dots stay
     * hidden.
     */
    private void afterViews() {
        if (mission <= 20) {  // 不超过20采用小圆点的进度条
            initPoints();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0, mission);

        }
        bindViews();
    }

    /**
     * The page listener is attached before the adapter, so selections made after binding are
     * already reported.
     */
    private void bindViews() {
        adapter = new FragmentAdapter(getSupportFragmentManager());

        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        // Records the page and updates progress; the hidden bar is updated even in dot mode. It
        // then tells the new page to play: obj carries auto, arg1 link-reading (1 or 0) and arg2
        // auto again. It uses position rather than curPos, though both are equal here.
        @Override
        public void onPageSelected(int position) {
            curPos = position;
            progressBar.setProgress(curPos, mission);
            if (mission <= 20) {
                updatePointUI();
            }
            Log.i("EnWordListenFragment", "onPageSelected AUTO_PLAY_MISSION curPos=" + curPos);

            Message message = new Message();
            message.what = -1;// 播放单词
            message.obj = getAutoAttr();
            message.arg1 = linkLetter ? 1 : 0;
            message.arg2 = auto ? 1 : 0;
            handlers.get(position).sendMessage(message);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Handlers are only appended, never removed, so their order of registration decides which page
     * each index reaches.
     */
    public void setHandlers(Handler handler) {
        handlers.add(handler);
    }

    public boolean getAutoAttr() {
        return auto;
    }

    public boolean getLinkLetterAttr() {
        return linkLetter;
    }

    public boolean getPlayAudioSrcAttr() {
        return playSrc;
    }

    /**
     * Dot 0 starts focused; every later dot gets 9dp of left padding so the row stays evenly
     * spaced.
     */
    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mission; i++) {
            if (i == 0) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(iv);
            } else {
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.mission_progress_oval);
                iv.setPadding(CommonTools.dip2px(this, 9.0F), 0, 0, 0);
                progressLayout.addView(iv);
            }
        }
    }

    /**
     * Focuses all dots up to and including curPos. With 5 words and curPos 2, dots 0 to 2 are
     * focused and dots 3 and 4 are plain.
     */
    private void updatePointUI() {
        for (int i = 0; i < mission; i++) {
            ImageView imageView = (ImageView) progressLayout.getChildAt(i);
            if (i <= curPos) {
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                imageView.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    /**
     * Reads the pager directly, so it can differ from curPos before onPageSelected fires.
     */
    public int getCurrentPos() {
        return viewPager.getCurrentItem();
    }

    /**
     * position is the page that just finished. With mission 10, position 9 uploads the result if
     * userType is 1 (1 is also the default when unset), shows "单词学习已完成" and finishes, while
     * position 4 moves to page 5.
     */
    public void setNextPager(int position) {
        Log.i(TAG, "setNextPager pos = " + position);
        if (position == mission - 1) {
            if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {
                upLoadResult();
            }
            Toast.makeText(this, "单词学习已完成", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            viewPager.setCurrentItem(position + 1);
        }
    }

    /**
     * Moves back one page; for position 0, ViewPager clamps the index -1 to 0, so the pager stays
     * on the first page.
     */
    public void setPreviousPager(int position) {
        Log.i(TAG, "setNextPager pos = " + position);
        viewPager.setCurrentItem(position - 1);
    }

    /**
     * Each fragment learns its page index from the "pos" argument, matching its slot in fragments.
     */
    private void initFragment() {
        for (int i = 0; i < mission; i++) {
            Fragment fragment = new EnWordListenFragment();
            fragments.add(fragment);
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            fragment.setArguments(bundle);
        }
    }

    /**
     * Sends a score of 100 with book and unit ids, class, grade, school and user ids read from
     * stored UserInfo, and the first detail's moduleId, serialized to JSON. The callbacks ignore
     * success and error, and finish() follows the call at once.
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        ResultModel resultModel = new ResultModel();
        resultModel.setBookId(bookId);
        resultModel.setClassId(UserInfo.getUserInfo(EnWordListenActivity.this, "classId", ""));
        resultModel.setGradeId(UserInfo.getUserInfo(EnWordListenActivity.this, "grade", ""));
        resultModel.setUnitId(unitId);
        resultModel.setSchoolId(UserInfo.getUserInfo(EnWordListenActivity.this, "schoolId", 0));
        resultModel.setUserId(UserInfo.getUserId(EnWordListenActivity.this));
        resultModel.setScore(100);

        moduleId = wordInfo.data.detailModels.get(0).moduleId;

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(resultModel));
        EnglishApi.getInstance().submitWord(this, bookId, unitId, moduleId, 1, body, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
            }
        });
    }

    /**
     * Serves the fragments prebuilt in initFragment by position; the page count is mission.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments.get(position) == null) {
                Fragment fragment = new EnWordListenFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", curPos);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return mission;
        }
    }

}
