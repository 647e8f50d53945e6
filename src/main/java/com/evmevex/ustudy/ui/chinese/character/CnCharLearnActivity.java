/*
 * Walks a learner through one unit's characters, one pager page per character. onCreate reads the
 * intent extras, finds the views, wires the buttons, builds one fragment per character and finally
 * creates the audio presenter. mCurIndex is the shared position: Previous and Next change it and
 * move the pager, and the page-change listener writes it back. The listener also refreshes the
 * buttons and progress indicator, plays that character's audio and tells its fragment to load the
 * animation. Audio comes from a local file when one exists; otherwise the remote URL is played and
 * a download is started. Leaving by back press or the back button always goes through a
 * confirmation dialog.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;

public class CnCharLearnActivity extends BaseFragmentActivity {
    /**
     * Whole unit payload taken from the intent; data.chars gives both the page count and each
     * page's character.
     */
    public CnPracticeCharInfo mCharInfo;

    private MyViewPager viewPager;
    private NoMarkOfLineProgressBar progressBar;
    private LinearLayout ll_layout;
    private LinearLayout progressLayout;
    /**
     * Built once in bindViews; list index equals pager position, and the adapter hands these same
     * instances to the pager.
     */
    private ArrayList<CnCharLearnFragment> mFgList = new ArrayList<CnCharLearnFragment>();
    private int mCharCount;
    /**
     * Current page, seeded from the "startIndex" extra and kept in step with the pager by
     * onPageSelected.
     */
    private int mCurIndex;
    private TextView mBtnPre;
    private TextView mBtnNext;
    private View mBtnPlay;
    private ImageView mIvPlay;
    private SingleAudioPresenter mAudioPresenter;
    private RoundProgressBar mProgressBar;
    private String unitName;
    private int bookId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_char_learn);
        // initData must come first, because initViews needs mCharCount to pick the indicator and
        // bindViews needs the character list.
        initData();
        findViews();
        initViews();
        // Runs after bindViews, but the selection posted there fires later and calls
        // mAudioPresenter, so the presenter already exists by then.
        initAudioPresenter();
    }

    private void initData() {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId",-1);
        // The list screen passes the tapped grid position here; 0 when absent.
        mCurIndex = intent.getIntExtra("startIndex", 0);
        unitName = intent.getStringExtra("unitName");
        mCharInfo = (CnPracticeCharInfo) intent.getSerializableExtra("info");
        mCharCount = mCharInfo.data.chars.size();
    }

    private void findViews() {
        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
        progressBar = (NoMarkOfLineProgressBar) findViewById(R.id.progressBar);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        mBtnPre = (TextView) findViewById(R.id.btn_pre);
        mBtnNext = (TextView) findViewById(R.id.btn_next);
        mBtnPlay = findViewById(R.id.rlPlay);
        mIvPlay = (ImageView) findViewById(R.id.play);
        mProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
    }

    private void initViews() {
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog();
            }
        });

        // Up to 20 characters get one dot each; more switch to the linear bar, e.g. 25 characters
        // start at progress 0 of 25.
        if(mCharCount <= 20){
            initPoints();
        }else{
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(mCurIndex, mCharCount);
        }

        mBtnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPreClick();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        });
        // Sets the button state for the starting index before any page is selected.
        updateBtn();

        bindViews();

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAudioPresenter.start();
            }
        });
    }

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onPlay() {
                mIvPlay.setImageResource(R.drawable.stop);
            }

            @Override
            public void onStop() {
                mIvPlay.setImageResource(R.drawable.play_ic_stop);
            }

            @Override
            public void onCompletion() {
                mIvPlay.setImageResource(R.drawable.play_ic_stop);
            }
        });
        // The presenter drives the round progress bar around the play button during playback.
        mAudioPresenter.setRoundProgressBar(mProgressBar);
    }

    private void onPreClick() {
        // Nothing before the first page.
        if (mCurIndex <= 0) return;
        // The leaving page is notified before the index moves.
        mFgList.get(mCurIndex).onPageUnselected();
        mCurIndex--;
        // Changing the item also fires onPageSelected, which sets mCurIndex again and repeats
        // updateBtn.
        viewPager.setCurrentItem(mCurIndex);
        updateBtn();
    }

    private void onNextClick() {
        if (mCurIndex >= mCharCount) return;
        // On the last page Next acts as submit: it shows a completion toast and closes the screen,
        // e.g. with 5 characters at index 4.
        if (mCurIndex == mCharCount - 1) {
            Toast.makeText(this, "生字学习已完成", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mFgList.get(mCurIndex).onPageUnselected();
        mCurIndex++;
        viewPager.setCurrentItem(mCurIndex);
        updateBtn();
    }

    /**
     * Previous is disabled on page 0; on the last page Next is relabelled to submit ("提交") and
     * restyled, otherwise it reads "next" ("下一个"). With a single character both cases apply at
     * once.
     */
    private void updateBtn() {
        mBtnPre.setEnabled(mCurIndex != 0);
        mBtnPre.setTextColor(mCurIndex == 0 ? 0xffd4d4d4 : 0xff20a6fe);
        mBtnPre.setBackgroundResource(mCurIndex == 0 ? R.drawable.bg_btn_gray_corner : R.drawable.section_bg);
        mBtnNext.setBackgroundResource(mCurIndex == mCharCount - 1 ? R.drawable.register_bt_bg : R.drawable.section_bg);
        mBtnNext.setTextColor(mCurIndex == mCharCount - 1 ? 0xffffffff : 0xff20a6fe);
        mBtnNext.setText(mCurIndex == mCharCount - 1 ?  "提交":"下一个");
    }

    /**
     * Adds one dot per character with the first one focused; child order matches character order,
     * which updatePointUI relies on.
     */
    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);

        for (int i = 0; i < mCharCount; i++) {
            if (i == 0) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(imageView);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval);
                // Every dot after the first gets a 9dp left gap.
                imageView.setPadding(CommonTools.dip2px(this, 9.0f), 0, 0, 0);
                progressLayout.addView(imageView);
            }
        }
    }

    /**
     * Each fragment receives its position, book, unit and its own character through an arguments
     * bundle.
     */
    private void bindViews() {
        for (int i = 0; i < mCharCount; i++) {
            CnCharLearnFragment fragment = new CnCharLearnFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            bundle.putInt("bookId", bookId);
            bundle.putString("unitName", unitName);
            bundle.putSerializable("info", mCharInfo.data.chars.get(i));
            fragment.setArguments(bundle);
            mFgList.add(fragment);
        }
        viewPager.setOnPageChangeListener(mPageChangeListener);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // The start page is selected after a short delay. Page 0 is already current, so setting it
        // would report no selection, and the listener is called directly instead; any other start
        // index is jumped to without animation, which fires the listener.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurIndex == 0) {
                    mPageChangeListener.onPageSelected(0);
                } else {
                    viewPager.setCurrentItem(mCurIndex, false);
                }
            }
        }, 70);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any page change writes the index back so the buttons and indicator follow the pager.
            mCurIndex = position;
            updateBtn();
            // The bar is updated even in dot mode, where it is hidden.
            progressBar.setProgress(position, mCharCount);
            if(mCharCount <= 20){
                updatePointUI();
            }
            String audioPath = getAudioPath(mCharInfo.data.chars.get(position).voiceUrl);
            mAudioPresenter.setMp3PathAndPlay(audioPath);
            // The fragment loads its animation only when its page becomes current.
            mFgList.get(position).onPageSelected();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Every dot up to and including the current one is focused, e.g. index 2 of 5 focuses dots 0
     * to 2 and leaves dots 3 and 4 plain.
     */
    private void updatePointUI(){
        for (int i = 0; i < mCharCount; i++) {
            ImageView point = (ImageView) progressLayout.getChildAt(i);
            if (i <= mCurIndex) {
                point.setImageResource(R.drawable.mission_progress_oval_focused);
            }else{
                point.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    /**
     * Serves the prebuilt fragments from mFgList; the page count is mCharCount.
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
            return mCharCount;
        }
    }

    /**
     * If the local copy is missing, a download to that path is started and the URL itself is
     * returned for immediate playback; once the file exists, the local path is used.
     */
    private String getAudioPath(String url) {
        String localFilePath = translateUrl2NativeUri(url);
        File filePath = new File(localFilePath);
        if (!filePath.exists()) {
            CommonTools.downloadSaveAudio(CnCharLearnActivity.this, url, localFilePath, bookId, unitName);
            return url;
        } else {
            return localFilePath;
        }
    }

    /**
     * Keeps only the last URL segment, e.g. ".../x/a.mp3" with book 3 and unit "U1" becomes
     * ROOT_FILE_PATH + "3/U1/a.mp3".
     */
    private String translateUrl2NativeUri(String url) {
        String[] tmp = url.split("/");
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + tmp[tmp.length - 1];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter together with the screen.
        mAudioPresenter.destroy();
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) view.findViewById(R.id.dialog_promote2);

        // The layout's button ids are relabelled: "ok" now reads cancel ("取消") and only dismisses,
        // while "cancel" reads exit ("退出") and closes the screen.
        ok.setText("取消");
        cancel.setText("退出");

        // Asks whether to exit and warns that all progress in this exercise will be lost.
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CnCharLearnActivity.this.finish();

            }
        });

        dialog.show();
    }
}
