/*
 * Runs a practice where the user picks characters to complete words. It reads the question set
 * from its Intent and builds one CnWordSelectFragment per question, paging through them in a
 * MyViewPager while a SingleAudioPresenter plays each question's audio. The Next button checks the
 * current fragment and shows a right or wrong dialog, then gotoNextPage either moves curPos
 * forward or, on the last question, ends the session. Ending the session opens the corrected-word
 * result screen, or scores the set and (for userType 1) submits it before opening the result
 * screen. In redo mode, mPartQuestions picks which questions of mQuestionInfo are shown, through
 * each question's positionInList.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.wrongword.activity.CnCorrectWordSelectResultActivity;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.MyViewPager;
import com.evmevex.ustudy.widget.NoMarkOfLineProgressBar;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 语文看词选字
 */

public class CnWordSelectActivity extends BaseFragmentActivity {
    private final String TAG = "CnWordSelectActivity";
    private MyViewPager viewPager;
    private NoMarkOfLineProgressBar progressBar;
    private RoundProgressBar mProgressBar;
    private LinearLayout ll_layout,progressLayout;
    private TextView mBtnNext;
    private ImageView mIvPlay;
    private View mBtnPlay;
    /**
     * All fragments are built up front in bindViews and kept here. The adapter returns these
     * instances, and onNextClick grades the one at curPos.
     */
    private ArrayList<CnWordSelectFragment> mFgList = new ArrayList();
    private FragmentAdapter mAdapter;
    /**
     * curPos is the index of the shown page, from 0 to mQuestionCount - 1. It is set by
     * onPageSelected and by gotoNextPage.
     */
    private int unitId= -1,bookId = -1, curPos;
    private String unitName,title;
    /**
     * The full question set. It is always the one scored and submitted, even in redo mode, where
     * pages map into it by positionInList.
     */
    public CnPracticeQuestionInfo mQuestionInfo;
    private Dialog mWrongDialog,mRightDialog;
    private SingleAudioPresenter mAudioPresenter;
    private boolean mIsWrongWord = false;
    private boolean mIsRedoPart = false;//是否重做部分题目
    /**
     * Redo subset. Each element's positionInList indexes into mQuestionInfo.data.questions, and
     * its voiceUrl supplies the page audio.
     */
    private ArrayList<CnPracticeQuestionInfo.Question> mPartQuestions;
    /**
     * Number of pages. It drives the adapter count, the choice of progress UI and every last-page
     * check.
     */
    private int mQuestionCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_word_select);
        // initData must run first because mQuestionCount, set there, decides the progress UI and
        // the page count. The presenter is created last, but bindViews only uses it in a runnable
        // posted 500 ms later.
        initData();
        findViews();
        initViews();
        bindViews();
        initAudioPresenter();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // A missing unitId falls back to 1, while a missing bookId falls back to -1.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        mQuestionInfo = (CnPracticeQuestionInfo) intent.getSerializableExtra("info");
        mIsWrongWord = intent.getBooleanExtra("wrongWord",false);
        mIsRedoPart = intent.getBooleanExtra("redo", false);
        mPartQuestions = (ArrayList<CnPracticeQuestionInfo.Question>) intent.getSerializableExtra("list");
        // In redo mode the "list" extra must be present, because its size is read here; otherwise
        // "info" must carry the questions.
        mQuestionCount = mIsRedoPart ? mPartQuestions.size() : mQuestionInfo.data.questions.size();
    }

    private void findViews() {
        viewPager = (MyViewPager) findViewById(com.evmevex.study.R.id.viewPager);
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
            public void onClick(View view) {
                exitDialog();
            }
        });
        // With 20 or fewer questions, one dot is shown per question; above that, the line bar
        // starts at 0 of mQuestionCount.
        if (mQuestionCount <= 20) {
            initPoints();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0,mQuestionCount);
        }
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClick();
            }
        });
        // Sets the button for page 0, so a one-question set starts with the submit label.
        updateBtn();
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
        // The presenter draws playback progress on this round bar.
        mAudioPresenter.setRoundProgressBar(mProgressBar);
    }

    private void updateBtn() {
        // On the last page the button gets the filled style, white text and the submit label; on
        // other pages it gets the outline style, blue text and the next label.
        mBtnNext.setBackgroundResource(curPos == mQuestionCount - 1 ? R.drawable.register_bt_bg : R.drawable.section_bg);
        mBtnNext.setTextColor(curPos == mQuestionCount - 1 ? Color.WHITE : 0xFF20A6FE);
        mBtnNext.setText(curPos == mQuestionCount - 1 ? "提交" : "下一个");
    }


    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This also fires when gotoNextPage calls setCurrentItem, which is how each advanced
            // page gets its audio played.
            curPos = position;
            updateBtn();
            // The line bar is updated even in dot mode, where it is hidden. For example, page 5 of
            // 30 gives progress (5, 30).
            progressBar.setProgress(curPos, mQuestionCount);
            if (mQuestionCount <= 20)
                updatePointUI();
            mAudioPath = getAudioPath(position);
            mAudioPresenter.setMp3PathAndPlay(mAudioPath);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Adds one dot per question to progressLayout. The first dot is focused, and each later dot
     * gets 9 dp of left padding as spacing.
     */
    private void initPoints() {
        progressBar.setVisibility(View.GONE);
        ll_layout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mQuestionCount; i++) {
            if (i == 0) {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
                progressLayout.addView(imageView);
            } else {
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.mission_progress_oval);
                imageView.setPadding(CommonTools.dip2px(CnWordSelectActivity.this,9), 0, 0, 0);
                progressLayout.addView(imageView);
            }
        }
    }

    /**
     * Each fragment gets its page index, bookId, unitName and its question. In redo mode, page i
     * shows the full-list question at mPartQuestions.get(i).positionInList. For example, with
     * positionInList values 2 and 7, page 0 shows question 2 and page 1 shows question 7.
     */
    private void bindViews() {
        for (int i = 0; i < mQuestionCount; i++) {
            CnWordSelectFragment fg = new CnWordSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", i);
            bundle.putInt("bookId", bookId);
            bundle.putString("unitName",unitName);
            if (mIsRedoPart) {
                bundle.putSerializable("info", mQuestionInfo.data.questions.get(mPartQuestions.get(i).positionInList));
            } else {
                bundle.putSerializable("info", mQuestionInfo.data.questions.get(i));
            }
            fg.setArguments(bundle);
            mFgList.add(fg);
        }
        mAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setOnPageChangeListener(mPageChangeListener);
        viewPager.setAdapter(mAdapter);
        // Page 0's audio is started here, since the change listener only covers later page
        // selections.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAudioPath = getAudioPath(0);
                mAudioPresenter.setMp3PathAndPlay(mAudioPath);
            }
        },500);
    }
    /**
     * Focuses every dot up to and including curPos. For example, curPos 2 of 5 gives three focused
     * dots and two plain ones.
     */
    private void updatePointUI() {
        for (int i = 0; i < mQuestionCount; i++) {
            ImageView imageView = (ImageView) progressLayout.getChildAt(i);
            if (i <= curPos) {
                imageView.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                imageView.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    /**
     * Hands the ViewPager the prebuilt fragments from mFgList by position instead of creating new
     * ones, with mQuestionCount pages.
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
            return mQuestionCount;
        }
    }


    /**
     * Path or URL most recently resolved for the current page's audio.
     */
    private String mAudioPath;

    /**
     * The position is a page index. In redo mode the voiceUrl comes from mPartQuestions, otherwise
     * from the full list at that index.
     */
    private String getAudioPath(int position) {
        if (mIsRedoPart) {
            return getAudioPath(mPartQuestions.get(position).voiceUrl);
        }
        return getAudioPath(mQuestionInfo.data.questions.get(position).voiceUrl);
    }

    //本地已有音频则用本地路径，否则下载保存并先返回网络地址
    private String getAudioPath(String url) {
        String nativePath = translateUrl2NativeUri(url);
        if (new File(nativePath).exists()){
            return nativePath;
        }else{
            CommonTools.downloadSaveAudio(this,url,nativePath,bookId,unitName);
            return url;
        }
    }

    /**
     * The local file name is the last '/' segment of the URL, stored under
     * ROOT_FILE_PATH/bookId/unitName/. For example, ".../a/x.mp3" with bookId 5 and unitName "U1"
     * gives ROOT_FILE_PATH + "5/U1/x.mp3".
     */
    private String translateUrl2NativeUri(String url) {
        String[] urls = url.split("/");
        String nativePath = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + urls[urls.length - 1];
        return nativePath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAudioPresenter.destroy();
    }

    private void onNextClick() {
        // Returns early when curPos is not below mQuestionCount.
        if (curPos >= mQuestionCount) return;
        CnWordSelectFragment curFragment = mFgList.get(curPos);
        if (!curFragment.isFilled()) {
            ToastUtil.showShort(CnWordSelectActivity.this,"请完成题目后再继续下一题");
            return;
        }
        // Disabling the button keeps repeated taps from opening another dialog or advancing twice.
        // gotoNextPage enables it again.
        mBtnNext.setEnabled(false);
        // Grading through the fragment also writes the user's answer into its question.
        boolean isRight = mFgList.get(curPos).isSelectRight();
        if (isRight) {
            showRightDialogAndAutoGotoNextPage();
        } else {
            showWrongDialog();
        }
    }

    /**
     * The right-answer dialog is built once and reused. After 1000 ms the posted runnable
     * dismisses it and advances, even if the user has already closed it by touch.
     */
    private void showRightDialogAndAutoGotoNextPage() {
        if(mRightDialog == null) {
            mRightDialog = new Dialog(this, R.style.dialog);
            View view = View.inflate(this, R.layout.dialog_cn_word_select_right, null);
            mRightDialog.setContentView(view);
            mRightDialog.setCanceledOnTouchOutside(true);
            mRightDialog.setCancelable(true);
        }
        mRightDialog.show();
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRightDialog.dismiss();
                gotoNextPage();
            }
        },1000);
    }

    /**
     * A new wrong-answer dialog is built each time. It cannot be cancelled, so its button is the
     * only way on.
     */
    private void showWrongDialog() {
        mWrongDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_cn_word_select_wrong, null);
        mWrongDialog.setContentView(view);
        mWrongDialog.setCanceledOnTouchOutside(false);
        mWrongDialog.setCancelable(false);
        TextView tvAnswer = (TextView) mWrongDialog.findViewById(R.id.tv_answer);
        // The correct answer is read from the full list, so in redo mode the page index is first
        // mapped through positionInList.
        int pos = mIsRedoPart ? mPartQuestions.get(curPos).positionInList : curPos;
        mQuestionInfo.data.questions.get(pos).showRightAnswer(tvAnswer);
        mWrongDialog.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWrongDialog.dismiss();
                gotoNextPage();
            }
        });
        mWrongDialog.show();
    }

    /**
     * On the last page, the corrected-word flow goes to its own result screen, and every other
     * flow is scored. On any other page, curPos moves on and setCurrentItem triggers
     * onPageSelected.
     */
    private void gotoNextPage() {
        mBtnNext.setEnabled(true);
        if (curPos == mQuestionCount - 1) {
            if (mIsWrongWord) {
                gotoCorrectWordSelectResult();
            } else {
                readyToUploadResult();
            }
        } else {
            curPos ++;
            viewPager.setCurrentItem(curPos);
            updateBtn();
        }
    }

     // 提交结果前的准备
    private void readyToUploadResult() {
        // Scoring covers every question in mQuestionInfo, not just a redo subset. Each question's
        // positionInList is also set to its index here.
        ArrayList<CnPracticeQuestionInfo.Question> questions = mQuestionInfo.data.questions;//一定是所有题的结果
        //过滤出正确的题目
        ArrayList<CnPracticeQuestionInfo.Question> rightQuestions = new ArrayList<>();
        final int qs = questions.size();
        for (int i = 0; i < qs; i ++) {
            CnPracticeQuestionInfo.Question question = questions.get(i);
            question.positionInList = i;//重要字段,表示在question列表中的位置
            if (question.isSelectRight()) {
                rightQuestions.add(question);
            }
        }
        // The integer percentage rounds down; for example, 7 right out of 9 gives 700 / 9 = 77.
        mAverageScore = (rightQuestions.size()  * 100) / qs ;

        Log.i(TAG,"bookId = " + bookId + ",  unitName = " + unitName);

        // userType defaults to 1. Only type 1 submits to the server; other types go straight to
        // the result screen.
        int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (userType == 1) {
            submitResult();
        } else {
            gotoWordSelectResult();
        }
    }

    private int mAverageScore = 0;
    /**
     * Allows exactly one automatic resubmission after a failed request.
     */
    private boolean mTryAgain = true;
    /**
     * Sends one CnResultSubmit per question together with mAverageScore. onNext opens the result
     * screen, and onCompleted finishes this activity. A first error resubmits once; a second shows
     * a toast and leaves the activity open.
     */
    private void submitResult() {
        final ArrayList<CnPracticeQuestionInfo.Question> questions = mQuestionInfo.data.questions;//一定是所有题的结果
        List<CnResultSubmit> list = new ArrayList<>();
        for(CnPracticeQuestionInfo.Question question : questions) {
            list.add(new CnResultSubmit(question));
        }
        ChineseApi.getInstance()
                .submitWordSelect(this,bookId,unitId,mAverageScore,
                        list, new Subscriber<BaseResponse>() {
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
                                    Toast.makeText(CnWordSelectActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onNext(BaseResponse response) {
                                gotoWordSelectResult();
                            }
                        });
    }


    /**
     * Passes the answered question set and unit details to the result screen, then finishes so
     * Back does not return to the quiz.
     */
    private void gotoWordSelectResult() {
        Intent intent = new Intent(this,CnWordSelectResultActivity.class);
        intent.putExtra("info",mQuestionInfo);
        intent.putExtra("unitId",unitId);
        intent.putExtra("bookId",bookId);
        intent.putExtra("unitName",unitName);
        intent.putExtra("title",title);
        startActivity(intent);
        finish();
    }

    /**
     * Same extras as gotoWordSelectResult, sent to the corrected-word result screen.
     */
    private void gotoCorrectWordSelectResult() {
        Intent intent = new Intent(this,CnCorrectWordSelectResultActivity.class);
        intent.putExtra("info",mQuestionInfo);
        intent.putExtra("unitId",unitId);
        intent.putExtra("bookId",bookId);
        intent.putExtra("unitName",unitName);
        intent.putExtra("title",title);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    /**
     * Both the back key and the goBack view route here. The dialog reuses the dialog_none_wifi
     * layout with relabelled texts: the button labelled cancel only dismisses, and the one
     * labelled exit also finishes the activity, dropping all progress.
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
        ok.setText("取消");
        cancel.setText("退出");
        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");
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
                finish();
            }
        });
        dialog.show();
    }


}
