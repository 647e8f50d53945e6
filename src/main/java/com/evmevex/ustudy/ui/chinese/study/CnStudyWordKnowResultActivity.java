/*
 * Shows the result of a word "know" exercise for one unit, fetched from the server by book and
 * unit id. onCreate reads the intent extras, binds views, sets up a shared audio presenter and
 * wires buttons, then requests the word list. On success the words are split into known and
 * unknown lists, the score images are set, and each non-empty list gets an adapter and a ListView
 * stretched to full height. The redo and restart buttons pass the fetched info and ids on to
 * CnWordKnowActivity and close this screen. Audio stop or completion clears the play flags on
 * every word so the rows redraw idle.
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
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.model.chinese.CnStudyWordInfo;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowResultListAdapter;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

import rx.Subscriber;

public class CnStudyWordKnowResultActivity extends BaseActivity implements View.OnTouchListener {

    private final String TAG = "CnStudyWordKnowResult";
    /**
     * One presenter is shared by both list adapters, so only one audio source plays at a time
     * across both lists, and its listener resets the rows.
     */
    private SingleAudioPresenter mAudioPresenter;

    private View mLayoutRight;
    private View mLayoutWrong;
    private TextView mTvTitleRight;
    private TextView mTvTitleWrong;
    private View mBtnRedoRight;
    private View mBtnRedoWrong;
    private ListView mLvRight;
    private ListView mLvWrong;
    private View mBtnRestart;
    private CnPracticeWordInfo mWordInfo;
    /**
     * Filled by bindViews from the fetched words and later sent whole as the "list" extra when
     * redoing that half.
     */
    private ArrayList<CnPracticeWordInfo.Word> mRightWords = new ArrayList<>();
    private ArrayList<CnPracticeWordInfo.Word> mWrongWords = new ArrayList<>();
    private CnWordKnowResultListAdapter mRightAdapter;
    private CnWordKnowResultListAdapter mWrongAdapter;
    private RelativeLayout rlHead;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;

    private int unitId = -1; //  根据unitId去拉取接口的
    private int bookId = -1;
    private String unitName = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_study_word_know_result);
        initData();
        findViews();
        initAudioPresenter();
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

    /**
     * Must run before bindViews creates the adapters, because both adapters are given this
     * presenter.
     */
    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);
        // Completion and explicit stop both reset every row's play state; the base class methods
        // still run first.
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onCompletion() {
                super.onCompletion();
                reSetData();
            }

            @Override
            public void onStop() {
                super.onStop();
                reSetData();
            }
        });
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

        // Touch listeners only animate the press; the click listeners below do the actual work
        // because onTouch returns false.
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
                knowRestart();
            }
        });
    }


    // 根据 bookId, unitId 拉取词语列表结果
    private void getDataFromNet() {
        Log.i(TAG, "拉取词语列表数据");
        // Without a network the screen closes at once with a toast and no request is made.
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ChineseApi.getInstance()
                .getStudyWordList(this, bookId, unitId, new Subscriber<CnStudyWordInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "拉取词语列表数据失败 " + e);
                        // Any request failure closes the screen silently apart from the log line.
                        finish();
                    }

                    @Override
                    public void onNext(CnStudyWordInfo info) {
                        // Only code 200 is treated as success; any other code shows a toast and
                        // closes the screen.
                        if (info.code == 200) {
                            // The study response is converted to the practice model so the same
                            // object can be passed to CnWordKnowActivity on redo or restart.
                            mWordInfo = CnPracticeWordInfo.convertFromStudy(info);
                            bindViews();
                        } else {
                            Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Runs only after a successful fetch, so mWordInfo is set here and in onRedo and knowRestart
     * only once data has arrived.
     */
    private void bindViews() {
        ArrayList<CnPracticeWordInfo.Word> words = mWordInfo.data.words;
        int size = words.size();
        for (int i = 0; i < size; i++) {
            final CnPracticeWordInfo.Word word = words.get(i);
            // The word's index in the full list is stored before splitting, so each word keeps its
            // original place after being moved into either sublist.
            word.positionInList = i;
            // hasKnown decides the bucket, and every word lands in exactly one of the two lists.
            if (word.hasKnown) {
                mRightWords.add(word);
            } else {
                mWrongWords.add(word);
            }
        }

        CommonTools.setScoreImage(mWordInfo.data.score, rlHead, scoreImage1, scoreImage2, scoreImage3,
                                  scoreImage4);

        // An empty half is hidden entirely and its adapter stays null, which reSetData checks for.
        if (mRightWords != null && !mRightWords.isEmpty()) {
            mLayoutRight.setVisibility(View.VISIBLE);
            mTvTitleRight.setText("正确（" + mRightWords.size() + "个）");
            mRightAdapter = new CnWordKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            mRightAdapter.setWords(mRightWords);
            mLvRight.setAdapter(mRightAdapter);
            // Called after setAdapter because the height calculation reads the adapter from the
            // ListView.
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        } else {
            mLayoutRight.setVisibility(View.GONE);
        }

        if (mWrongWords != null && !mWrongWords.isEmpty()) {
            mLayoutWrong.setVisibility(View.VISIBLE);
            mTvTitleWrong.setText("错误（" + mWrongWords.size() + "个）");
            mWrongAdapter = new CnWordKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            mWrongAdapter.setWords(mWrongWords);
            mLvWrong.setAdapter(mWrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        } else {
            mLayoutWrong.setVisibility(View.GONE);
        }
    }

    /**
     * isRight picks which sublist is re-practised; "redo" true tells CnWordKnowActivity to use
     * that list, and the full info still travels along.
     */
    private void onRedo(boolean isRight) {
        Intent intent = new Intent(this, CnWordKnowActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("info", mWordInfo);
        intent.putExtra("unitId", unitId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("title", title);
        intent.putExtra("redo", true);
        // The list goes into a separate Bundle that putExtras merges into the intent's extras
        // alongside the values set above.
        bundle.putSerializable("list", isRight ? mRightWords : mWrongWords);
        intent.putExtras(bundle);
        startActivity(intent);
        // Closing here means going back from the practice screen does not return to this result.
        finish();
    }

    /**
     * Same extras as onRedo but without "redo" or "list", so the whole unit is practised again.
     */
    private void knowRestart() {
        Intent intent = new Intent(this, CnWordKnowActivity.class);
        intent.putExtra("info", mWordInfo);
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
        // Returning false leaves the event unconsumed, so the view's click listener still fires
        // after the animation.
        return false;
    }

    /**
     * 重置所有单词的播放状态
     */
    private void reSetData() {
        // 正确跟错误的重置
        if (mRightWords != null && mRightWords.size() > 0) {
            // Both flags are cleared because a row can be playing either isPlaying or isPlayingRec
            // audio.
            for (int i = 0; i < mRightWords.size(); i++) {
                mRightWords.get(i).isPlaying = false;
                mRightWords.get(i).isPlayingRec = false;
            }
        }

        if (mWrongWords != null && mWrongWords.size() > 0) {
            for (int i = 0; i < mWrongWords.size(); i++) {
                mWrongWords.get(i).isPlaying = false;
                mWrongWords.get(i).isPlayingRec = false;
            }
        }

        // Adapters exist only for halves that had words, hence the null checks before asking them
        // to redraw.
        if (mRightAdapter != null) {
            mRightAdapter.notifyDataSetChanged();
        }

        if (mWrongAdapter != null) {
            mWrongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 计算ListView完整显示所需的高度
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        // With no adapter there is nothing to measure and the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Each row is built fresh with a null convertView only to measure it; these views are not
        // shown.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();

        }

        // Example: three rows of 100 px with a 2 px divider give 300 + 2 × (3 − 1) = 304 px, so
        // all rows are laid out at once and the list itself never scrolls. Callers pass only
        // non-empty lists.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
                totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
