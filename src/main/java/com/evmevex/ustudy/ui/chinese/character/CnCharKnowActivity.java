/*
 * Runs a character-recognition drill: each character gets its own CnCharKnowFragment page in a
 * ViewPager, and a "next" button asks the learner whether they recognised it. Intent extras decide
 * whether the whole list in mCharInfo is drilled or only the subset in mPartChars; either way each
 * answer is written back into mCharInfo's full character list. curPos is the shared index that
 * ties together the pager, the progress dots or bar, the next button's style and the answer
 * bookkeeping. On the last page, wrong-word mode opens its own result screen; otherwise the code
 * computes a score, saves and submits it when the user type is 1, and then shows the result
 * screen.
 */
package com.evmevex.ustudy.ui.chinese.character;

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

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnCorrectWordCharKnowResultActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.RecordUtil;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class CnCharKnowActivity extends BaseFragmentActivity {
    private final String TAG = CnCharKnowActivity.class.getSimpleName();
    private MyViewPager viewPager;
    private NoMarkOfLineProgressBar progressBar;
    private LinearLayout ll_layout;
    private TextView mBtnNext;
    /**
     * Index of the page currently shown; gotoNextPage and the page-change listener both move it,
     * and every per-page lookup reads it.
     */
    private int curPos;

    private LinearLayout progressLayout;
    private FragmentAdapter mAdapter;
    /**
     * Every fragment is created up front in bindViews, and the adapter hands back these same
     * instances, so calls made through this list reach the live page objects.
     */
    private ArrayList<CnCharKnowFragment> mFgList = new ArrayList<>();

    /**
     * Full character list; in partial mode the answers are still stored here, and it is passed
     * whole to the result screens.
     */
    public CnPracticeCharInfo mCharInfo;
    /**
     * Each entry's positionInList is its index in mCharInfo.data.chars, which is how partial pages
     * map back to the full list.
     */
    private ArrayList<CnPracticeCharInfo.Char> mPartChars;//部分练习的字列表

    private String unitName;
    private int unitId = -1;//单元id

    private String title;
    private View mBtnPlay;
    private ImageView mIvPlay;
    private RoundProgressBar mProgressBar;
    private SoundPool mDingPool;
    private int mDingResId;
    private int bookId = -1;

    private int mCharCount;//要识记的字数

    /**
     * 是否是错词识记，错词识记需要在结束的时候跳转到错词识记结果页面
     */
    private boolean mIsWrongWord = false;
    private boolean mIsRedoPart = false;//是否是部分练习

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_char_know);
        initData();
        findViews();
        initViews();
        initSoundPool();
        bindViews();
    }

    private void initData() {
        Intent intent = getIntent();
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        mCharInfo = (CnPracticeCharInfo) intent.getSerializableExtra("info");
        mIsWrongWord = intent.getBooleanExtra("wrongWord", false);
        mIsRedoPart = intent.getBooleanExtra("redo", false);
        mPartChars = (ArrayList<CnPracticeCharInfo.Char>) intent.getSerializableExtra("list");
        // In redo mode the "list" extra must be present, or this line throws; the page count then
        // equals the subset size, e.g. 4 chosen characters give 4 pages even if the unit has 30.
        mCharCount = mIsRedoPart ? mPartChars.size() : mCharInfo.data.chars.size();
    }

    private void findViews() {
        viewPager = findViewById(com.evmevex.study.R.id.viewPager);
        progressBar = findViewById(R.id.progressBar);
        ll_layout = findViewById(R.id.ll_layout);
        progressLayout = findViewById(R.id.progressLayout);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnPlay = findViewById(R.id.rlPlay);
        mIvPlay = findViewById(R.id.play);
        mProgressBar = findViewById(R.id.roundProgressBar);
    }

    private void initViews() {
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
        // With 20 or fewer characters one dot is drawn per page; with 21 or more the linear bar is
        // used instead, since a dot row that long would not fit.
        if (mCharCount <= 20) {
            initPoints();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0, mCharCount);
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
                // The shared play button always plays audio for whichever page curPos points at.
                mFgList.get(curPos).playAudio();
            }
        });
    }

    private void initSoundPool() {
        // Up to three streams at once. The sound ID returned by load is handed to every fragment,
        // and onDestroy frees it.
        mDingPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        mDingResId = mDingPool.load(this, R.raw.ding, 5);
    }

    /**
     * 更新按钮样式
     */
    private void updateBtn() {
        // The last page shows a filled "提交" (submit) button, and other pages show an outlined
        // "下一个" (next) button. With 5 characters, only curPos 4 gets the submit style.
        mBtnNext.setBackgroundResource(curPos == mCharCount - 1 ?
                R.drawable.register_bt_bg : R.drawable.section_bg);
        mBtnNext.setTextColor(curPos == mCharCount - 1 ? Color.WHITE : 0xFF20A6FE);
        mBtnNext.setText(curPos == mCharCount - 1 ? "提交" : "下一个");
    }

    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);
        // The first dot starts focused for page 0; the other dots get a 9 dp left gap and start
        // unfocused.
        for (int i = 0; i < mCharCount; i++) {
            if (i == 0) {
                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(img);
            } else {
                ImageView image = new ImageView(this);
                image.setImageResource(R.drawable.mission_progress_oval);
                image.setPadding(CommonTools.dip2px(this, 9), 0, 0, 0);
                progressLayout.addView(image);
            }
        }
    }


    private void bindViews() {
        for (int i = 0; i < mCharCount; i++) {
            CnCharKnowFragment fg = new CnCharKnowFragment();
            Bundle data = new Bundle();
            data.putInt("pos", i);
            data.putInt("bookId", bookId);
            data.putString("unitName", unitName);
            if (mIsRedoPart) {//部分练习
                // Partial mode picks the full-list entry through positionInList, so fragment i
                // shows the i-th chosen character rather than the i-th character of the unit.
                data.putSerializable("info", mCharInfo.data.chars.get(mPartChars.get(i).positionInList));
            } else {
                data.putSerializable("info", mCharInfo.data.chars.get(i));
            }
            fg.setArguments(data);
            fg.setBtnPlay(mBtnPlay);
            fg.setBtnNext(mBtnNext);
            fg.setIvPlay(mIvPlay);
            fg.setPbAudioPlay(mProgressBar);
            fg.setDingPool(mDingPool);
            fg.setDingResId(mDingResId);
            mFgList.add(fg);
        }
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        // The listener is registered before setAdapter, so page changes made by the adapter are
        // seen.
        viewPager.setOnPageChangeListener(mPageChangeListener);
        viewPager.setAdapter(mAdapter);

        // The listener is not told about the initial page, so page 0 is activated here by hand,
        // 500 ms later. The empty check covers a session with zero characters.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFgList.isEmpty()) {
                    return;
                }
                mFgList.get(0).onPageSelected();
            }
        }, 500);
    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment instead of creating one, so the state pager always
            // reuses the same instances.
            return mFgList.get(position);
        }

        @Override
        public int getCount() {
            // Uses mCharCount, not mFgList.size(); both equal the page count once bindViews has
            // run.
            return mCharCount;
        }
    }


    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // A swipe leaves curPos on the page being left; the next button has already moved it.
            if (curPos != position) {
                // This prevents onPageUnselected from running twice for the same page when the
                // move came from gotoNextPage.
                mFgList.get(curPos).onPageUnselected();
            }
            curPos = position;
            updateBtn();
            // The bar is updated even while hidden, which is harmless in dot mode.
            progressBar.setProgress(curPos, mCharCount);
            if (mCharCount <= 20) {
                updatePointUI();
            }
            mFgList.get(position).onPageSelected();
        }


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void updatePointUI() {
        for (int i = 0; i < mCharCount; i++) {
            ImageView indexImg = (ImageView) progressLayout.getChildAt(i);
            // Dots up to and including the current page are focused. For example, curPos 2 lights
            // dots 0, 1 and 2.
            if (i <= curPos) {
                indexImg.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                indexImg.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the ding sound shared by all fragments; after this the pool must not be used
        // again.
        mDingPool.unload(mDingResId);
        mDingPool.release();
    }

    private void onNextClick() {
        // Guards against an index past the last page; on the last page the dialog still opens, and
        // that answer triggers submission.
        if (curPos >= mCharCount) {
            return;
        }
        showAskKnownDialog();
    }

    /**
     * 显示是否识记的弹框
     */
    private void showAskKnownDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_cn_practice_check, null);
        final ImageView ivRight = view.findViewById(R.id.iv_right);
        final ImageView ivWrong = view.findViewById(R.id.iv_wrong);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final View btnRight = view.findViewById(R.id.btn_right);
        final View btnWrong = view.findViewById(R.id.btn_wrong);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both choices are disabled at the first tap, so a double tap cannot record twice
                // or advance two pages during the 500 ms delay.
                btnRight.setEnabled(false);
                btnWrong.setEnabled(false);
                ivRight.setImageResource(R.drawable.cn_dictation_right_checked);
                ivWrong.setImageResource(R.drawable.cn_dictation_wrong_unchecked);

                // The delay keeps the checked icon visible briefly before the dialog closes and
                // the pager moves on.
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

    /**
     * 跳转至下一页
     *
     * @param hasKnown 是否识记
     */
    private void gotoNextPage(boolean hasKnown) {
        if (mIsRedoPart) {
            // The answer always lands on the full-list entry, so result screens and submission see
            // it no matter which mode was used.
            mCharInfo.data.chars.get(mPartChars.get(curPos).positionInList).hasKnown = hasKnown;
        } else {
            mCharInfo.data.chars.get(curPos).hasKnown = hasKnown;
        }
        //如果是最后一页,则提交结果
        if (curPos == mCharCount - 1) {
            if (mIsWrongWord) {
                gotoCorrectWordCharKnowResult();
            } else {
                readyToUploadResult();
            }
            return;
        }
        mFgList.get(curPos).onPageUnselected();
        // curPos is incremented before setCurrentItem, so the listener sees position == curPos and
        // skips a second unselect.
        viewPager.setCurrentItem(++curPos);
        updateBtn();
    }

    /**
     * 准备上传的数据
     */
    private void readyToUploadResult() {
        // Scoring covers the full list, not just the drilled subset. Characters never shown keep
        // whatever hasKnown value they arrived with.
        ArrayList<CnPracticeCharInfo.Char> chars = mCharInfo.data.chars;
        ArrayList<CnPracticeCharInfo.Char> knownChars = new ArrayList<>();
        int size = chars.size();
        for (int i = 0; i < size; i++) {
            CnPracticeCharInfo.Char aChar = chars.get(i);
            // Rewrites positionInList to match each entry's index in the full list, which keeps
            // the mapping valid for the next session.
            aChar.positionInList = i;
            if (aChar.hasKnown) {
                knownChars.add(aChar);
            }
        }
        // Integer percentage, rounded down: 3 known out of 4 gives 300 / 4 = 75, and 2 out of 3
        // gives 200 / 3 = 66.
        mAverageScore = knownChars.size() * 100 / chars.size();
        Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
        // User type 1, which is also the default when none is stored, both saves locally and
        // submits; any other type goes straight to the result screen without doing either.
        if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {
            saveRecord();
            submitResult();
        } else {
            gotoCharKnowResult();
        }
    }

    /**
     * 保存练习记录
     */
    private void saveRecord() {
        ArrayList<String> charList = new ArrayList<>();
        ArrayList<String> durationList = new ArrayList<>();
        ArrayList<CnPracticeCharInfo.Char> chars = mCharInfo.data.chars;
        for (int i = 0; i < chars.size(); i++) {
            // Builds two parallel lists from the full character list, so index i in both lists
            // refers to the same character.
            charList.add(chars.get(i).text);
            durationList.add(chars.get(i).duration);
        }
        RecordUtil.saveChineseCharKnowRecord(this, unitName, title,
                charList, durationList);
    }

    /**
     * 提交识记结果
     */
    private void submitResult() {
        ArrayList<CnPracticeCharInfo.Char> chars = mCharInfo.data.chars;
        List<CnResultSubmit> submitList = new ArrayList<>();
        for (CnPracticeCharInfo.Char aChar : chars) {
            // One submit entry per character in the full list, built from each character's current
            // data.
            submitList.add(new CnResultSubmit(aChar));
        }
        ChineseApi.getInstance().submitCharKnow(this, bookId, unitId, mAverageScore,
                submitList, new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        // Finishes this screen when the request stream completes; onNext has
                        // already started the result screen, which also calls finish().
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only one automatic retry is made, because the flag is cleared first. A
                        // second failure shows a network-error toast and leaves the learner on
                        // this screen.
                        if (mTryAgain) {
                            mTryAgain = false;
                            submitResult();
                        } else {
                            Toast.makeText(CnCharKnowActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // The result screen opens only after a successful response arrives.
                        gotoCharKnowResult();
                    }
                });
    }

    private int mAverageScore = 0;
    /**
     * Starts true so the first submission failure triggers one resend.
     */
    private boolean mTryAgain = true;

    /**
     * 前往识字结果界面
     */
    private void gotoCharKnowResult() {
        Intent intent = new Intent(this, CnCharKnowResultActivity.class);
        // mCharInfo carries each character's hasKnown answer to the result screen.
        intent.putExtra("info", mCharInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    private void exitDialog() {// 弹出退出练习的对话框
        final Dialog dialog = new Dialog(this, R.style.dialog);
        // Reuses a generic two-button layout and replaces all of its text. The button labelled
        // "取消" (cancel) only dismisses the dialog, and the one labelled "退出" (exit) finishes the
        // activity without saving.
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button okBtn = view.findViewById(R.id.ok);
        Button cancelBtn = view.findViewById(R.id.cancel);
        TextView promote1 = view.findViewById(R.id.dialog_promote1);
        TextView promote2 = view.findViewById(R.id.dialog_promote2);
        okBtn.setText("取消");
        cancelBtn.setText("退出");
        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();// 关闭掉对话框，不退出
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 前往错词识字结果界面
     */
    private void gotoCorrectWordCharKnowResult() {
        // Wrong-word mode comes here without computing a score or submitting anything; it passes
        // the same extras as the normal result screen.
        Intent intent = new Intent(this, CnCorrectWordCharKnowResultActivity.class);
        intent.putExtra("info", mCharInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }
}
