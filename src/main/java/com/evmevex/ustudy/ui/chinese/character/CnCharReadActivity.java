/*
 * Walks the reader through a unit's characters one page at a time, each page a CnCharReadFragment
 * built up front from the Intent's "info" extra. The activity owns the Next button, the play
 * button, the round progress bar and a SoundPool "ding", and hands all of them to every fragment.
 * curPos is kept in step by both the Next button and the page-change listener, which tell the
 * leaving and entering fragments through onPageUnselected and onPageSelected. Progress is shown as
 * dots for up to 20 characters and as a bar beyond that. On the last page Next becomes submit: it
 * may save a record, then it opens the result screen and finishes.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.RecordUtil;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;

public class CnCharReadActivity extends BaseFragmentActivity {
    private MyViewPager viewPager;
    private NoMarkOfLineProgressBar progressBar;
    private LinearLayout ll_layout;
    private LinearLayout progressLayout;
    /**
     * Index in this list equals the ViewPager position; the adapter returns these instances and
     * never creates new ones.
     */
    private ArrayList<CnCharReadFragment> mFgList = new ArrayList<>();
    private FragmentAdapter mAdapter;
    /**
     * Index of the shown page, starting at 0; updateBtn, the play button and the dot display all
     * read it.
     */
    private int curPos;
    private int mCharCount;
    private TextView mBtnNext;
    public CnPracticeCharInfo mCharInfo;
    private View mBtnPlay;
    private ImageView mIvPlay;
    private RoundProgressBar mProgressBar;

    private SoundPool mDingPool;
    /**
     * Holds the sound id returned by SoundPool.load, not a raw resource id.
     */
    private int mDingResId;
    private int bookId = -1;
    private String unitName;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_char_read);

        // Order matters: initData sets mCharCount, which initViews reads, and initSoundPool must
        // run before bindViews so fragments receive a loaded pool and sound id.
        initData();
        findViews();
        initViews();
        initSoundPool();
        bindViews();
    }

    private void initData() {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        mCharInfo = (CnPracticeCharInfo) intent.getSerializableExtra("info");
        // Requires the "info" extra; its character count sets the number of pages, dots and
        // fragments.
        mCharCount = mCharInfo.data.chars.size();
    }

    private void findViews() {
        viewPager =  (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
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
        // Twenty or fewer characters get one dot each; more use the line progress bar, starting at
        // 0.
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
                // Playback is delegated to the fragment on the current page.
                mFgList.get(curPos).playAudio();
            }
        });
    }

    private void initSoundPool() {
        // Allows up to 3 simultaneous streams on the music stream; the ding is shared by every
        // fragment.
        mDingPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        mDingResId = mDingPool.load(this, R.raw.ding, 5);
    }

    private void onNextClick() {
        // Guards against an index past the end, where there is no fragment.
        if (curPos >= mCharCount) {
            return;
        }
        // On the last page Next acts as submit instead of paging.
        if (curPos == mCharCount - 1) {
            readComplete();
            return;
        }
        // The leaving fragment is notified here, and curPos is advanced before the page changes,
        // so the listener sees curPos equal to position and does not notify it a second time.
        mFgList.get(curPos).onPageUnselected();
        viewPager.setCurrentItem(++curPos);
        updateBtn();
    }

    private void updateBtn() {
        // On the last page the button shows 提交 with white text on the register background; on
        // other pages it shows 下一个 in blue.
        mBtnNext.setBackgroundResource(curPos == mCharCount - 1 ?
                R.drawable.register_bt_bg : R.drawable.section_bg);
        mBtnNext.setTextColor(curPos == mCharCount - 1 ? 0xffffffff:0xff20a6fe);
        mBtnNext.setText(curPos == mCharCount - 1 ? "提交" : "下一个");
    }

    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mCharCount; i++) {
            // Only the first dot starts focused; each later dot gets 9 dp of left padding as
            // spacing.
            if (i == 0) {// 将0设置为高亮
                ImageView image = new ImageView(CnCharReadActivity.this);
                image.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(image);
            } else {
                ImageView image = new ImageView(CnCharReadActivity.this);
                image.setImageResource(R.drawable.mission_progress_oval);
                image.setPadding(CommonTools.dip2px(CnCharReadActivity.this, 9), 0, 0, 0);
                progressLayout.addView(image);
            }
        }
    }

    private void bindViews() {
        // Each fragment receives its index and one character in its arguments, and shares the
        // activity's Next button, play views and ding pool.
        for(int i = 0; i < mCharCount; ++i) {
            CnCharReadFragment fg = new CnCharReadFragment();
            Bundle data = new Bundle();
            data.putInt("pos", i);
            data.putInt("bookId", bookId);
            data.putString("unitName", unitName);
            data.putSerializable("info", mCharInfo.data.chars.get(i));
            fg.setArguments(data);
            fg.setBtnNext(mBtnNext);
            fg.setPbAudioPlay(mProgressBar);
            fg.setIvPlay(mIvPlay);
            fg.setDingPool(mDingPool);
            fg.setDingResId(mDingResId);
            mFgList.add(fg);
        }
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setOnPageChangeListener(mPageChangeListener);
        viewPager.setAdapter(mAdapter);
        // The listener does not report the page shown when the adapter is first set, so page 0 is
        // selected by hand after 500 ms; the empty check covers a unit with no characters.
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

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe leaves curPos on the page being left; onNextClick has already moved it.
            if (curPos != position) {
                mFgList.get(curPos).onPageUnselected();
            }
            curPos = position;
            updateBtn();
            // Updated even when the bar is hidden in dot mode.
            progressBar.setProgress(curPos, mCharCount);
            if (mCharCount <= 20) {
                updatePointUI();
            }
            mFgList.get(position).onPageSelected();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Fills dots up to and including curPos; for example curPos 2 focuses the first three dots and
     * clears the rest.
     */
    private void updatePointUI() {
        for (int i = 0; i < mCharCount; ++i) {
            ImageView point = (ImageView) progressLayout.getChildAt(i);
            if (i <= curPos) {
                point.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                point.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the ding sound and the pool that every fragment shared.
        mDingPool.unload(mDingResId);
        mDingPool.release();
    }

    /**
     * FragmentStatePagerAdapter may destroy and restore page state, but getItem always hands back
     * the instances prebuilt in mFgList.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int pos) {
            return mFgList.get(pos);
        }

        @Override
        public int getCount() {
            return CnCharReadActivity.this.mCharCount;
        }
    }

    //朗读完成
    private void readComplete() {
        // A missing userType counts as 1, so the record is saved unless another type is stored.
        int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (userType == 1) {// userType 为 1 时记录朗读信息
            saveRecord();
        }
        gotoResult();
    }

    private void saveRecord() {
        // Builds parallel lists from the characters so text and duration at the same index belong
        // to the same character.
        ArrayList<String> text = new ArrayList<>();
        ArrayList<String> duration = new ArrayList<>();
        ArrayList<CnPracticeCharInfo.Char> chars = mCharInfo.data.chars;
        for (int i = 0; i < chars.size(); i++) {
            text.add(chars.get(i).text);
            duration.add(chars.get(i).duration);
        }
        RecordUtil.saveChineseCharReadRecord(this, unitName, title, text, duration);
    }

    // 跳到结果界面
    private void gotoResult() {
        // Passes the same info, book, unit and title on to the result screen, then finishes so
        // back does not return to the reading pages.
        Intent intent = new Intent(this, CnCharReadResultActivity.class);
        intent.putExtra("info", mCharInfo);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }
    private void exitDialog() {
        // Reuses the no-Wi-Fi dialog layout with new text: the button with id ok is relabeled 取消
        // and only dismisses, while the one with id cancel is relabeled 退出 and closes the
        // activity.
        final Dialog dialog = new android.app.Dialog(this, R.style.dialog);
        View contentView = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(contentView);
        Button ok_btn = (Button) contentView.findViewById(R.id.ok);
        Button cancel_btn = (Button) contentView.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) contentView
                .findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) contentView
                .findViewById(R.id.dialog_promote2);
        ok_btn.setText("取消");
        cancel_btn.setText("退出");
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
