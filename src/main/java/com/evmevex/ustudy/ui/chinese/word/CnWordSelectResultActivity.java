/*
 * Shows the outcome of a word-selection exercise: it reads the questions from the launching
 * Intent, splits them into right and wrong lists, computes a percentage score, and builds one
 * result section per non-empty list. onCreate runs initData, findViews, initViews and bindViews in
 * that order, and later steps read fields the earlier ones fill. The redo and restart buttons
 * relaunch CnWordSelectActivity with the same book, unit and question info and then close this
 * screen. The back key and the header back button both ask for confirmation before closing.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 选择字词作业结果
 */
public class CnWordSelectResultActivity extends BaseActivity implements View.OnTouchListener {
    private final String TAG = "CnWordSelectResult";
    private RelativeLayout rlHead;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;

    private View mLayoutRight;
    private View mLayoutWrong;
    private TextView mTvTitleRight;
    private TextView mTvTitleWrong;
    private View mBtnRedoRight;
    private View mBtnRedoWrong;
    private LinearLayout mLvRight;
    private LinearLayout mLvWrong;
    private View mBtnRestart;
    private View mBtnComplete;
    private CnWordSelectResultListAdapter mRightAdapter;
    private CnWordSelectResultListAdapter mWrongAdapter;

    /**
     * Full question list from the "info" extra; initData replaces this empty list with the one
     * inside mQuestionInfo.
     */
    private ArrayList<CnPracticeQuestionInfo.Question> mQuestions = new ArrayList<>();
    private CnPracticeQuestionInfo mQuestionInfo;
    /**
     * Right and wrong subsets of mQuestions that share the same Question objects, filled once in
     * initData and passed to the adapters and to onRedo.
     */
    private ArrayList<CnPracticeQuestionInfo.Question> mRightQuestions = new ArrayList<>();
    private ArrayList<CnPracticeQuestionInfo.Question> mWrongQuestions = new ArrayList<>();
    /**
     * Whole-number percentage of right answers, from 0 to 100, used for the score images and sent
     * with the submission.
     */
    private int mAverageScore = 0;
    private int unitId = -1;
    private int bookId = -1;
    private String unitName = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_word_select_result);
        initData();
        findViews();
        initViews();
        bindViews();
    }

    /**
     * Reads the extras and splits the questions by isSelectRight, keeping their original order
     * inside each subset.
     */
    private void initData() {
        Intent data = getIntent();
        unitId = data.getIntExtra("unitId", 1);
        bookId = data.getIntExtra("bookId", -1);
        unitName = data.getStringExtra("unitName");
        title = data.getStringExtra("title");
        mQuestionInfo = (CnPracticeQuestionInfo) data.getSerializableExtra("info");
        mQuestions = mQuestionInfo.data.questions;
        for (int i = 0, size = mQuestions.size(); i < size; i++) {
            CnPracticeQuestionInfo.Question question = mQuestions.get(i);
            // Records each question's index in the full list before the split, so the position
            // survives once it sits in a subset.
            question.positionInList = i;
            if (question.isSelectRight()) {
                mRightQuestions.add(question);
            } else {
                mWrongQuestions.add(question);
            }
        }
        // Integer percentage that truncates, e.g. 7 right of 10 gives 70 and 2 right of 3 gives
        // 200/3 = 66.
        mAverageScore = (mRightQuestions != null ? mRightQuestions.size() : 0) * 100 / mQuestions.size();

        Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
    }

    private void findViews() {
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
        mLayoutRight = findViewById(R.id.layout_right);
        mLayoutWrong = findViewById(R.id.layout_wrong);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mTvTitleWrong = (TextView) findViewById(R.id.tv_title_wrong);
        mBtnRedoRight = findViewById(R.id.btn_redo_right);
        mBtnRedoWrong = findViewById(R.id.btn_redo_wrong);
        mLvRight = (LinearLayout) findViewById(R.id.lv_right);
        mLvWrong = (LinearLayout) findViewById(R.id.lv_wrong);
        mBtnRestart = findViewById(R.id.btn_restart);
        mBtnComplete = findViewById(R.id.btn_complete);
    }

    /**
     * Wires the header back button to the exit dialog and the four action buttons to both a press
     * animation and a click action, then draws the score.
     */
    private void initViews() {
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
        // Each button gets this activity's touch listener for the shrink and enlarge animation;
        // the click listeners below still fire because onTouch returns false.
        mBtnRedoRight.setOnTouchListener(this);
        mBtnRedoWrong.setOnTouchListener(this);
        mBtnRestart.setOnTouchListener(this);
        mBtnComplete.setOnTouchListener(this);
        mBtnRedoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedo(true);
            }
        });
        mBtnRedoWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRedo(false);
            }
        });
        mBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRestart();
            }
        });
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hands the score to CommonTools, which updates the header and the four score image views.
        CommonTools.setScoreImage(mAverageScore, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);
    }

    /**
     * A section appears only when its list has questions, and its title shows the count, e.g.
     * "正确（3个）". An empty list hides the whole section.
     */
    private void bindViews() {
        if (mRightQuestions != null && !mRightQuestions.isEmpty()) {
            mLayoutRight.setVisibility(View.VISIBLE);
            mTvTitleRight.setText("正确（" + mRightQuestions.size() + "个）");
            // Both adapters receive bookId and unitName, and each is given its own subset.
            mRightAdapter = new CnWordSelectResultListAdapter(this, bookId, unitName);
            mRightAdapter.setQuestions(mRightQuestions);
            addItemView(mLvRight, mRightAdapter);
        } else {
            mLayoutRight.setVisibility(View.GONE);
        }
        if (mWrongQuestions != null && !mWrongQuestions.isEmpty()) {
            mLayoutWrong.setVisibility(View.VISIBLE);
            mTvTitleWrong.setText("错误（" + mWrongQuestions.size() + "个）");
            mWrongAdapter = new CnWordSelectResultListAdapter(this, bookId, unitName);
            mWrongAdapter.setQuestions(mWrongQuestions);
            addItemView(mLvWrong, mWrongAdapter);
        } else {
            mLayoutWrong.setVisibility(View.GONE);
        }
    }

    /**
     * Relaunches the exercise with the full info, the "redo" flag, and the chosen subset under
     * "list" (the right answers when redoRight is true, otherwise the wrong ones).
     */
    private void onRedo(boolean redoRight) {
        Intent intent = new Intent(this, CnWordSelectActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("info", mQuestionInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("redo", true);
        bundle.putSerializable("list", redoRight ? mRightQuestions : mWrongQuestions);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing here drops this result screen from the back stack, so returning from the
        // relaunched exercise does not come back to it.
        finish();
    }

    /**
     * Starts the whole exercise again with the same extras as onRedo, but without the "redo" flag
     * or a "list".
     */
    private void selectRestart() {
        Intent intent = new Intent(this, CnWordSelectActivity.class);
        intent.putExtra("info", mQuestionInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        startActivity(intent);
        finish();
    }

    /**
     * Only a stored userType of 1 (also the default when none is stored) submits the result; any
     * other type just closes the screen.
     */
    private void selectComplete() {
        int userType = UserInfo.getUserInfo(getApplicationContext(), "userType", 1);
        if (userType == 1) {
            submitResult();
        } else {
            finish();
        }
    }

    /**
     * Builds one CnResultSubmit for every question in the full list, right and wrong alike, and
     * sends them with the book, unit and score.
     */
    private void submitResult() {
        List<CnResultSubmit> answer = new ArrayList<>();
        for (CnPracticeQuestionInfo.Question question : mQuestions) {
            CnResultSubmit item = new CnResultSubmit(question);
            answer.add(item);
        }
        // The screen closes only in onCompleted; on error the user sees "提交失败" and stays on this
        // screen.
        ChineseApi.getInstance().submitWordSelect(this, bookId, unitId, mAverageScore, answer, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                finish();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "submitWordSelect failed", e);
                Toast.makeText(CnWordSelectResultActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                Toast.makeText(CnWordSelectResultActivity.this, "完成", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Shrinks the pressed view on ACTION_DOWN and enlarges it back on ACTION_UP.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CommonTools.scaleAnimationShrink(null, v);
                break;
            case MotionEvent.ACTION_UP:
                CommonTools.scaleAnimationEnlarge(null, v);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    /**
     * Back goes through the same confirmation as the header button instead of closing right away.
     */
    public void onBackPressed() {
        exitDialog();
    }

    /**
     * Reuses the dialog_none_wifi layout with new text. The "ok" button reads "取消" and only
     * dismisses; the "cancel" button reads "退出", dismisses the dialog and finishes the activity.
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View dialogView = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(dialogView);
        final Button okBn = (Button) dialogView.findViewById(R.id.ok);
        final Button cancelBn = (Button) dialogView.findViewById(R.id.cancel);
        final TextView tvPromote1 = (TextView) dialogView.findViewById(R.id.dialog_promote1);
        final TextView tvPromote2 = (TextView) dialogView.findViewById(R.id.dialog_promote2);
        okBn.setText("取消");
        cancelBn.setText("退出");
        tvPromote1.setText("你确定要退出吗?");
        tvPromote2.setText("本练习的所有进度将会丢失。");
        okBn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Adds every row to a plain LinearLayout, so all rows are built at once and none are recycled.
     */
    private static void addItemView(LinearLayout container, BaseAdapter adapter) {
        int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            // Passing null for convertView makes the adapter inflate a fresh row for each index.
            container.addView(adapter.getView(index, null, container));
        }
    }
}
