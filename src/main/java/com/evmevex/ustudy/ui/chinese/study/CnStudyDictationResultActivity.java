/*
 * Shows a past dictation result for one unit, loaded by bookId and unitId, and lets the learner
 * redo the right words, the wrong words or the whole list. The fetched CnStudyDictationInfo is
 * converted into a CnPracticeDictationInfo, and bindViews then numbers each word with
 * positionInList and sorts it into a right or wrong group by isCheckRight. Each non-empty group
 * gets its own list sized to show all its rows, and an empty group is hidden. Redo and restart
 * both open CnDictation2Activity with the converted info and close this page; redo also passes the
 * chosen group and a redo flag.
 */
package com.evmevex.ustudy.ui.chinese.study;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.chinese.CnStudyDictationInfo;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictation2Activity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictationResultListAdapter;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 学习足迹中某单元的听写结果：按 bookId、unitId 拉取，分正确、错误两组，可分别重做
 */
public class CnStudyDictationResultActivity extends BaseActivity implements View.OnTouchListener {

    private final String TAG = "CnStudyDictationResult";

    private View mLayoutRight;
    private View mLayoutWrong;
    private TextView mTvTitleRight;
    private TextView mTvTitleWrong;
    private View mBtnRedoRight;
    private View mBtnRedoWrong;
    private ListView mLvRight;
    private ListView mLvWrong;
    private View mBtnRestart;
    /**
     * Set only in onNext after a 200 response; the redo and restart buttons read it, so they rely
     * on the fetch having finished.
     */
    private CnPracticeDictationInfo mDictationInfo;
    /**
     * Both groups hold the same Word objects found in mDictationInfo.data.words, filled once by
     * bindViews.
     */
    private ArrayList<CnPracticeDictationInfo.Word> mRightWords = new ArrayList<>();
    private ArrayList<CnPracticeDictationInfo.Word> mWrongWords = new ArrayList<>();
    private RelativeLayout rlHead;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;

    private int unitId = -1;
    private int bookId = -1;
    private String unitName = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_study_dictation_result);
        initData();
        findViews();
        initViews();
        getDataFromNet();
    }

    private void initData() {
        Intent intent = getIntent();
        // unitId defaults to 1 when absent and bookId to -1; both are passed to the fetch as
        // given.
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitName = intent.getStringExtra("unitName");
        title = intent.getStringExtra("title");
        Log.i(TAG, "bookId = " + bookId + ",  unitName = " + unitName);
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
                dictationRestart();
            }
        });
    }

    // 根据 bookId, unitId 拉取听写结果
    private void getDataFromNet() {
        Log.i(TAG, "拉取听写列表数据");
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ChineseApi.getInstance()
                .getStudyDictationList(this, bookId, unitId, new Subscriber<CnStudyDictationInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "拉取听写列表数据失败 " + e);
                        finish();
                    }

                    @Override
                    public void onNext(CnStudyDictationInfo info) {
                        if (info.code == 200) {
                            // Converting into the practice model lets the shared result adapter
                            // and the dictation pages work on study results.
                            mDictationInfo = CnPracticeDictationInfo.convertFromStudy(info);
                            // bindViews runs only here, so the lists and score stay unset on
                            // failure, which closes the page anyway.
                            bindViews();
                        } else {
                            Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    private void bindViews() {
        ArrayList<CnPracticeDictationInfo.Word> words = mDictationInfo.data.words;
        int size = words.size();
        for (int i = 0; i < size; i++) {
            CnPracticeDictationInfo.Word word = words.get(i);
            // positionInList records each word's index in the full list; CnDictation3Activity uses
            // it on a partial redo to find the same word again. Example: words A right, B wrong, C
            // right give a right group A(0), C(2) and a wrong group B(1).
            word.positionInList = i;
            if (word.isCheckRight) {
                mRightWords.add(word);
            } else {
                mWrongWords.add(word);
            }
        }

        // The unit's stored score drives the score images in the header.
        CommonTools.setScoreImage(mDictationInfo.data.score, rlHead, scoreImage1, scoreImage2, scoreImage3,
                                  scoreImage4);

        if (mRightWords != null && !mRightWords.isEmpty()) {
            mLayoutRight.setVisibility(View.VISIBLE);
            // The title carries the group size, e.g. three right words give "正确（3个）".
            mTvTitleRight.setText("正确（" + mRightWords.size() + "个）");
            CnDictationResultListAdapter rightAdapter = new CnDictationResultListAdapter(this, bookId, unitName);
            rightAdapter.setWords(mRightWords);
            mLvRight.setAdapter(rightAdapter);
            // Must run after setAdapter, because the height is measured from the adapter's rows.
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        } else {
            mLayoutRight.setVisibility(View.GONE);
        }

        if (mWrongWords != null && !mWrongWords.isEmpty()) {
            mLayoutWrong.setVisibility(View.VISIBLE);
            mTvTitleWrong.setText("错误（" + mWrongWords.size() + "个）");
            CnDictationResultListAdapter wrongAdapter = new CnDictationResultListAdapter(this, bookId, unitName);
            wrongAdapter.setWords(mWrongWords);
            mLvWrong.setAdapter(wrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        } else {
            mLayoutWrong.setVisibility(View.GONE);
        }
    }

    private void onRedo(boolean isRight) {
        Intent intent = new Intent(this, CnDictation2Activity.class);
        intent.putExtra("info", mDictationInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("redo", true);
        // The chosen group goes as the "list" extra together with redo set to true; the full info
        // goes along too so redo words can be matched back by position.
        intent.putExtra("list", isRight ? mRightWords : mWrongWords);
        startActivity(intent);
        finish();
    }

    private void dictationRestart() {
        Intent intent = new Intent(this, CnDictation2Activity.class);
        intent.putExtra("info", mDictationInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        // Without the redo flag or a list, the whole unit is dictated again.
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
        return false;
    }

    /**
     * 计算ListView完整显示所需的高度
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // Without an adapter the height is left unchanged.
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus one divider between each pair: three rows of 60px with a 2px divider give 180
        // + 2 × 2 = 184.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
