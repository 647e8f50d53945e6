/*
 * Shows the result of a word-selection exercise for one unit, fetched from the server by book and
 * unit id. onCreate reads the intent extras, binds views and wires buttons, then requests the
 * question list. On success each question is sorted by whether its selection was right, the score
 * images are set, and each non-empty group is rendered by inflating every adapter row directly
 * into a LinearLayout. The redo and restart buttons pass the fetched info and ids to
 * CnWordSelectActivity and close this screen.
 */
package com.evmevex.ustudy.ui.chinese.study;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnStudyQuestionInfo;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectResultListAdapter;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

import rx.Subscriber;

public class CnStudyWordSelectResultActivity extends BaseActivity implements View.OnTouchListener {

    private final String TAG = "CnStudyWordSelectResult";

    private View mLayoutRight;
    private View mLayoutWrong;
    private TextView mTvTitleRight;
    private TextView mTvTitleWrong;
    private View mBtnRedoRight;
    private View mBtnRedoWrong;
    /**
     * Plain LinearLayouts, not ListViews: every row is added as a child by addItemView, so the
     * container's height covers all rows.
     */
    private LinearLayout mLvRight;
    private LinearLayout mLvWrong;
    private View mBtnRestart;
    private CnPracticeQuestionInfo mQuestionInfo;
    /**
     * Replaced by the fetched question list in bindViews; the initial empty list is never read.
     */
    private ArrayList<CnPracticeQuestionInfo.Question> mQuestions = new ArrayList<>();
    /**
     * Filled by bindViews and sent whole as the "list" extra when redoing that group.
     */
    private ArrayList<CnPracticeQuestionInfo.Question> mRightQuestions = new ArrayList<>();
    private ArrayList<CnPracticeQuestionInfo.Question> mWrongQuestions = new ArrayList<>();
    private CnWordSelectResultListAdapter mRightAdapter;
    private CnWordSelectResultListAdapter mWrongAdapter;
    private RelativeLayout rlHead;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;

    private int unitId = -1; //  根据unitId去拉取接口的
    private int bookId = -1;
    private String unitName = "";
    private String title = "";   // 标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_study_word_select_result);
        initData();
        findViews();
        initViews();
        getDataFromNet();
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing "unitId" extra gives 1, not the field's -1, so the request always carries a
        // unit id.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
    }

    private void findViews() {
        rlHead = findViewById(R.id.rlHead);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
        mLayoutRight = findViewById(R.id.layout_right);
        mLayoutWrong = findViewById(R.id.layout_wrong);
        mTvTitleRight = findViewById(R.id.tv_title_right);
        mTvTitleWrong = findViewById(R.id.tv_title_wrong);
        mBtnRedoRight = findViewById(R.id.btn_redo_right);
        mBtnRedoWrong = findViewById(R.id.btn_redo_wrong);
        mLvRight = findViewById(R.id.lv_right);
        mLvWrong = findViewById(R.id.lv_wrong);
        mBtnRestart = findViewById(R.id.btn_restart);
    }

    private void initViews() {
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Touch listeners only animate the press; the click listeners below do the work because
        // onTouch returns false.
        mBtnRedoRight.setOnTouchListener(this);
        mBtnRedoWrong.setOnTouchListener(this);
        mBtnRestart.setOnTouchListener(this);

        mBtnRedoRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRedo(true);
            }
        });
        mBtnRedoWrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRedo(false);
            }
        });
        mBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRestart();
            }
        });
    }

    private void getDataFromNet() {
        Log.i(TAG, "拉取生字列表数据");
        // Without a network the screen closes at once with a toast and no request is made.
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ChineseApi.getInstance()
                .getStudyQuestionList(this, bookId, unitId, new Subscriber<CnStudyQuestionInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "拉取生字列表数据失败 " + e);
                        finish();
                    }

                    @Override
                    public void onNext(CnStudyQuestionInfo info) {
                        // Only code 200 counts as success; any other code shows a toast and closes
                        // the screen.
                        if (info.code == 200) {
                            // Converted to the practice model so the same object can be handed to
                            // CnWordSelectActivity on redo or restart.
                            mQuestionInfo = CnPracticeQuestionInfo.convertFromStudy(info);
                            bindViews();
                        } else {
                            Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    private void bindViews() {
        mQuestions = mQuestionInfo.data.questions;

        int size = mQuestions.size();
        for (int i = 0; i < size; i++) {
            final CnPracticeQuestionInfo.Question question = mQuestions.get(i);
            // The original index is stored before splitting, so each question keeps its place in
            // the full list after being moved into a group.
            question.positionInList = i;
            // isSelectRight decides the group, and every question lands in exactly one of the two
            // lists.
            if (question.isSelectRight()) {
                mRightQuestions.add(question);
            } else {
                mWrongQuestions.add(question);
            }
        }

        CommonTools.setScoreImage(mQuestionInfo.data.score, rlHead, scoreImage1, scoreImage2, scoreImage3,
                                  scoreImage4);

        // An empty group is hidden and no adapter is built for it.
        if (mRightQuestions != null && !mRightQuestions.isEmpty()) {
            mLayoutRight.setVisibility(View.VISIBLE);
            mTvTitleRight.setText("正确选词（" + mRightQuestions.size() + "个）");
            mRightAdapter = new CnWordSelectResultListAdapter(this, bookId, unitName);
            mRightAdapter.setQuestions(mRightQuestions);
            // Rows are added immediately, so setQuestions must come first or the adapter would
            // have nothing to inflate.
            addItemView(mLvRight, mRightAdapter);
        } else {
            mLayoutRight.setVisibility(View.GONE);
        }

        if (mWrongQuestions != null && !mWrongQuestions.isEmpty()) {
            mLayoutWrong.setVisibility(View.VISIBLE);
            mTvTitleWrong.setText("错误选词（" + mWrongQuestions.size() + "个）");
            mWrongAdapter = new CnWordSelectResultListAdapter(this, bookId, unitName);
            mWrongAdapter.setQuestions(mWrongQuestions);
            addItemView(mLvWrong, mWrongAdapter);
        } else {
            mLayoutWrong.setVisibility(View.GONE);
        }
    }

    /**
     * isRight picks the group to re-practise; "redo" true tells CnWordSelectActivity to use the
     * "list" extra, and the full info still travels along.
     */
    private void onRedo(boolean isRight) {
        Intent intent = new Intent(this, CnWordSelectActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("info", mQuestionInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("redo", true);
        bundle.putSerializable("list", isRight ? mRightQuestions : mWrongQuestions);
        intent.putExtras(bundle);
        startActivity(intent);
        // Closing here means going back from the practice screen does not return to this result.
        finish();
    }

    /**
     * Same extras as onRedo but without "redo" or "list", so the whole unit is practised again.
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                CommonTools.scaleAnimationShrink(null, v);
                break;
            case MotionEvent.ACTION_UP:
                CommonTools.scaleAnimationEnlarge(null, v);
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still runs after the
        // shrink or enlarge animation.
        return false;
    }

    /**
     * 手动将Adapter的所有子项添加到LinearLayout中
     */
    private static void addItemView(LinearLayout parentContainer, BaseAdapter adapter) {
        // Each row is inflated with a null convertView and kept as a real child, so nothing is
        // recycled. With five questions the container gets five child views, appended after any it
        // already holds.
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View itemView = adapter.getView(i, null, parentContainer);
            parentContainer.addView(itemView);
        }
    }
}
