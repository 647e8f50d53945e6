/*
 * Runs a self-check word-recognition practice in which each word gets one pager page and the
 * learner marks it as known or not known. Intent extras supply the word set, an optional redo
 * subset and mode flags. bindViews builds every fragment up front and hands each one the
 * activity's shared play and next buttons, audio progress ring and ding SoundPool. curPos is the
 * shared cursor; the next-button path and the page-change listener both keep it in step. Each
 * answer is written into hasKnown on mWordInfo's list. After the last word, wrong-word mode opens
 * the corrected result screen; otherwise a score is computed and, for user type 1, the record is
 * saved and uploaded with one retry.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PermissionUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnCorrectWordKnowResultActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.RecordUtil;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class CnWordKnowActivity extends BaseFragmentActivity {

    private final String TAG = CnWordKnowActivity.class.getSimpleName();

    private int curPos;
    private MyViewPager viewPager;
    private NoMarkOfLineProgressBar progressBar;
    private LinearLayout ll_layout, progressLayout;

    private FragmentAdapter mAdapter;
    private ArrayList<CnWordKnowFragment> mFgList = new ArrayList<>();

    private RoundProgressBar mProgressBar;
    private ImageView mIvPlay;
    private View mBtnPlay;
    private TextView mBtnNext;

    private SoundPool mDingPool;
    private int mDingResId;

    private int mWordCount;
    private String unitName;
    private String title;
    private int unitId = -1;
    public CnPracticeWordInfo mWordInfo;
    private int bookId = -1;
    private boolean mIsWrongWord = false;
    private boolean mIsRedoPart = false;
    private ArrayList<CnPracticeWordInfo.Word> mPartWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_word_know);

        // The order matters: initData sets mWordCount, which initViews and bindViews depend on,
        // and initSoundPool must run before bindViews so each fragment receives a loaded pool and
        // sound id.
        initData();
        findViews();
        initViews();
        initSoundPool();
        bindViews();

        // Any refusal of the recording or storage permissions closes the activity through
        // onDenied; granting them needs no further action.
        PermissionUtils
                .permission(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {

                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        finish();
                    }
                })
                .request();
    }

    private void initData() {
        Intent intent = getIntent();
        // If the extra is missing, unitId falls back to 1, while bookId falls back to -1.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");

        mWordInfo = (CnPracticeWordInfo) intent.getSerializableExtra("info");

        mIsWrongWord = intent.getBooleanExtra("wrongWord", false);
        mIsRedoPart = intent.getBooleanExtra("redo", false);
        // In redo mode the "list" extra holds only the words to retry, and each entry's
        // positionInList points back into mWordInfo.data.words, so redo mode requires this extra.
        mPartWords = (ArrayList<CnPracticeWordInfo.Word>) intent.getSerializableExtra("list");
        // The page count is the subset size in redo mode and the full list size otherwise; for
        // example, 3 redo words out of 30 gives 3 pages.
        mWordCount = mIsRedoPart ? mPartWords.size() : mWordInfo.data.words.size();
    }

    private void findViews() {
        viewPager = findViewById(com.evmevex.study.R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        ll_layout = findViewById(R.id.ll_layout);
        progressLayout = findViewById(R.id.progressLayout);
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mBtnPlay = findViewById(R.id.rlPlay);
        mIvPlay = (ImageView) findViewById(R.id.play);
        mProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
    }

    private void initViews() {
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });

        // Twenty or fewer words show one dot per word, and more words show a linear bar; for
        // example, 25 words start the bar at 0 of 25.
        if (mWordCount <= 20) {
            initPoints();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0, mWordCount);
        }

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        updateBtn();

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is delegated to the fragment for the current page, since every fragment
                // shares this one button.
                CnWordKnowFragment fg = mFgList.get(curPos);
                fg.playAudio();
            }
        });
    }

    private void initSoundPool() {
        // Allows up to 3 simultaneous streams on the music stream; the ding is loaded once, shared
        // by all fragments and released in onDestroy.
        mDingPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        mDingResId = mDingPool.load(this, R.raw.ding, 5);
    }

    private void updateBtn() {
        // Only the last page (curPos == mWordCount - 1, for example 4 of 5 words) gets the filled
        // style, white text and the "submit" label; every other page reads "next".
        mBtnNext.setBackgroundResource(curPos == mWordCount - 1 ? R.drawable.register_bt_bg : R.drawable.section_bg);
        mBtnNext.setTextColor(curPos == mWordCount - 1 ? Color.WHITE : 0xFF20A6FE);
        mBtnNext.setText(curPos == mWordCount - 1 ? "提交" : "下一个");
    }

    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);
        //为了放圆点
        for (int i = 0; i < mWordCount; i++) {
            //实例化imageview，并把它添加到linearLayout中
            if (i == 0) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(imageView);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval);
                imageView.setPadding(CommonTools.dip2px(this, 9), 0, 0, 0);
                progressLayout.addView(imageView);
            }
        }
    }

    private void bindViews() {
        // All fragments are created here and kept in mFgList, and the adapter returns these
        // instances instead of building new ones.
        for (int i=0;i<mWordCount;i++) {
            CnWordKnowFragment fg = new CnWordKnowFragment();
            Bundle args = new Bundle();
            args.putInt("pos", i);
            args.putInt("bookId", bookId);
            args.putString("unitName", unitName);
            // In redo mode, fragment i shows the full-list word at the subset entry's
            // positionInList, not word i of the full list.
            if (mIsRedoPart) {
                int index = mPartWords.get(i).positionInList;
                args.putSerializable("info", mWordInfo.data.words.get(index));
            } else {
                args.putSerializable("info", mWordInfo.data.words.get(i));
            }
            fg.setArguments(args);
            fg.setBtnPlay(mBtnPlay);
            fg.setBtnNext(mBtnNext);
            fg.setIvPlay(mIvPlay);
            fg.setPbAudioPlay(mProgressBar);
            fg.setDingPool(mDingPool);
            fg.setDingResId(mDingResId);
            mFgList.add(fg);
        }
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setOnPageChangeListener(mPageChangeListener);
        viewPager.setAdapter(mAdapter);
        // Setting the adapter does not report page 0 as selected, so the first fragment is
        // activated by hand after 500 ms; the empty check covers a word count of zero.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFgList.isEmpty()) {
                    return;
                }
                CnWordKnowFragment fg = mFgList.get(0);
                fg.onPageSelected();
            }
        }, 500);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe leaves curPos on the page being left; the next button has already moved it.
            if (curPos != position) {
                mFgList.get(curPos).onPageUnselected();
            }
            curPos = position;
            updateBtn();
            // The bar is updated even in dot mode, where it stays hidden.
            progressBar.setProgress(curPos, mWordCount);
            if (mWordCount <= 20) {
                updatePointUI();
            }
            CnWordKnowFragment fg = mFgList.get(position);
            fg.onPageSelected();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updatePointUI() {
        for (int i = 0; i < mWordCount; i++) {
            ImageView imageView = (ImageView) progressLayout.getChildAt(i);
            // Dots up to and including the current word are filled; for example, curPos 2 fills
            // dots 0, 1 and 2.
            if (i <= curPos) {
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                imageView.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the pool that every fragment shares, so no fragment may play the ding after
        // this point.
        mDingPool.unload(mDingResId);
        mDingPool.release();
    }

    /**
     * The page count comes from mWordCount, which always equals mFgList's size because bindViews
     * creates exactly that many fragments.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFgList.get(position);
        }

        @Override
        public int getCount() {
            return mWordCount;
        }
    }

    /**
     * Set in readyToUploadResult and sent by submitResult as the unit score.
     */
    private int mAverageScore = 0;

    private void onNextClick() {
        // This guards against a cursor already past the last page, in which case no dialog opens.
        if (curPos >= mWordCount) {
            return;
        }

        showAskKnownDialog();
    }

    private void showAskKnownDialog() {
        // Cancelling by back or an outside touch records nothing and leaves the learner on the
        // same word.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_cn_practice_check, null);
        final ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right);
        final ImageView ivWrong = (ImageView) view.findViewById(R.id.iv_wrong);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final View btnRight = view.findViewById(R.id.btn_right);
        final View btnWrong = view.findViewById(R.id.btn_wrong);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both choices are disabled on the first tap, so a second tap cannot record twice
                // or advance two pages.
                btnRight.setEnabled(false);
                btnWrong.setEnabled(false);
                ivRight.setImageResource(R.drawable.cn_dictation_right_checked);
                ivWrong.setImageResource(R.drawable.cn_dictation_wrong_unchecked);
                // The 500 ms delay keeps the checked icon visible before the dialog closes and the
                // session moves on.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        gotoNextPage(true);
                    }
                }, 500);
            }
        });
        btnWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                btnRight.setEnabled(false);
                btnWrong.setEnabled(false);
                ivRight.setImageResource(R.drawable.cn_dictation_right_unchecked);
                ivWrong.setImageResource(R.drawable.cn_dictation_wrong_checked);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        gotoNextPage(false);
                    }
                }, 500);
            }
        });

        dialog.show();
    }

    private void gotoNextPage(boolean isRight) {
        // Answers always land in the full list; in redo mode, words outside the subset keep their
        // earlier hasKnown values.
        if (mIsRedoPart) {
            mWordInfo.data.words.get(mPartWords.get(curPos).positionInList).hasKnown = isRight;
        } else {
            mWordInfo.data.words.get(curPos).hasKnown = isRight;

        }

        // The last word ends the session instead of advancing, and the choice between the two
        // endings depends only on the wrong-word flag.
        if (curPos == mWordCount - 1) {
            if (mIsWrongWord) {
                gotoCorrectWordKnowResult();
            } else {
                readyToUploadResult();
            }
            return;
        }
        // The current fragment is unselected before curPos is incremented, so when setCurrentItem
        // fires the listener, curPos already equals the new position and the listener skips a
        // second unselect.
        mFgList.get(curPos).onPageUnselected();
        curPos++;
        viewPager.setCurrentItem(curPos);
        updateBtn();
    }

    private void readyToUploadResult() {
        ArrayList<CnPracticeWordInfo.Word> words = mWordInfo.data.words;
        ArrayList<CnPracticeWordInfo.Word> rightWords = new ArrayList<>();
        int len = words.size();
        // Scoring covers the whole list even in redo mode, and positionInList is renumbered to
        // each word's index so a later redo can map back.
        for (int i=0;i<len;i++) {
            CnPracticeWordInfo.Word word = words.get(i);
            word.positionInList = i;
            if (word.hasKnown) {
                rightWords.add(word);
            }
        }
        // The result is an integer percentage that truncates; for example, 7 known out of 9 gives
        // 700 / 9 = 77.
        mAverageScore = rightWords.size() * 100 / words.size();
        Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName );
        // A missing userType counts as 1; any other type skips saving and uploading and goes
        // straight to the result screen.
        int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (userType == 1) {
            saveRecord();
            submitResult();
        } else {
            gotoWordKnowResult();
        }
    }

    private void saveRecord() {
        ArrayList<CnPracticeWordInfo.Word> words = mWordInfo.data.words;
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> durations = new ArrayList<>();
        // texts and durations are parallel lists, one entry per word in list order.
        for (int i = 0; i < words.size(); i++) {
            texts.add(words.get(i).text);
            durations.add(words.get(i).duration);
        }
        RecordUtil.saveChineseWordKnowRecord(CnWordKnowActivity.this, unitName, title, texts, durations);
    }

    /**
     * Allows exactly one automatic retry, because the flag is never set back to true; any later
     * failure only shows a toast and leaves the learner on the last page.
     */
    private boolean mTryAgain = true;

    private void submitResult() {
        ArrayList<CnPracticeWordInfo.Word> words = mWordInfo.data.words;
        List<CnResultSubmit> params = new ArrayList<>();

        for (CnPracticeWordInfo.Word word : words) {
            CnResultSubmit submit = new CnResultSubmit(word);
            params.add(submit);
        }

        // On success, onNext opens the result screen, and onCompleted finishes this activity as
        // well.
        ChineseApi.getInstance().submitWordKnow(this, bookId, unitId, mAverageScore, params, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                finish();
            }

            @Override
            public void onError(Throwable e) {
                if (mTryAgain) {
                    mTryAgain = false;
                    submitResult();
                } else {
                    Toast.makeText(CnWordKnowActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                gotoWordKnowResult();
            }
        });
    }

    private void gotoWordKnowResult() {
        // The serialized info carries each word's hasKnown flag, and the result screen gets the
        // same unit extras this activity received.
        Intent intent = new Intent(CnWordKnowActivity.this, CnWordKnowResultActivity.class);
        intent.putExtra("info", mWordInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    private void gotoCorrectWordKnowResult() {
        // Used only in wrong-word mode, without computing a score, saving a record or uploading.
        Intent intent = new Intent(CnWordKnowActivity.this, CnCorrectWordKnowResultActivity.class);
        intent.putExtra("info", mWordInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly and always asks for confirmation first, because leaving
        // discards the answers.
        exitDialog();
    }

    /**
     * @Title: exitDialog
     * @Description: 退出弹窗
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button oK_bt, cancel_bt;
        TextView dialog_promote1, dialog_promote2;
        oK_bt = (Button) view.findViewById(R.id.ok);
        cancel_bt = (Button) view.findViewById(R.id.cancel);
        dialog_promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        dialog_promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
        // The button labels are crossed: the view with id ok reads "cancel" and only dismisses,
        // while the view with id cancel reads "exit" and closes the activity.
        oK_bt.setText("取消");
        cancel_bt.setText("退出");
        // The prompt asks whether to exit and warns that all progress in this practice will be
        // lost.
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");

        oK_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
