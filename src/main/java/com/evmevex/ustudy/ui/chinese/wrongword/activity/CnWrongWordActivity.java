/*
 * Shows the current book's wrong-word lists in four tabs, each backed by a presenter that fills
 * its own ExpandableListView and has an empty-state layout to fall back on. onCreate binds every
 * view, builds the four list presenters, then builds the type presenter, which receives the tab
 * labels and panels and reports tab changes through a listener. Both onResume and a tab change go
 * through refreshData. refreshData stops the char-know, word-know and dictation presenters, then
 * asks the presenter of the selected tab to query its list. onDestroy releases those three
 * presenters before the base class teardown.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragmentActivity;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordCharKnowPresenter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordDictationPresenter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordKnowPresenter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordSelectPresenter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordTypePresenter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

/**
 * 语文错词本
 */

public class CnWrongWordActivity extends BaseFragmentActivity {

    //book
    private TextView mTvBookName;
    //字知
    private ExpandableListView mElvCharKnow;
    private RelativeLayout mLayoutEmptyCharKnow;
    //词选
    private ExpandableListView mElvWordSelect;
    private RelativeLayout mLayoutEmptyWordSelect;
    //词知
    private ExpandableListView mElvWordKnow;
    private RelativeLayout mLayoutEmptyWordKnow;
    //听写
    private ExpandableListView mElvDictation;
    private RelativeLayout mLayoutEmptyDictation;

    //切换
    private TextView mTvCharKnow;
    private TextView mTvWordSelect;
    private TextView mTvWordKnow;
    private TextView mTvDictation;

    /**
     * Whole panels, one per tab, handed to the type presenter together with the matching tab
     * labels above.
     */
    private View mLayoutCharKnow;
    private View mLayoutWordSelect;
    private View mLayoutWordKnow;
    private View mLayoutDictation;

    /**
     * One presenter per tab; each list presenter gets a list view and an empty layout, while
     * mTypePresenter is asked which tab is active.
     */
    private CnWrongWordCharKnowPresenter mCharKnowPresenter;
    private CnWrongWordSelectPresenter mWordSelectPresenter;
    private CnWrongWordKnowPresenter mWordKnowPresenter;
    private CnWrongWordDictationPresenter mDictationPresenter;
    private CnWrongWordTypePresenter mTypePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_wrong_word);

        findViews();
        initViews();
        initCharKnowPresenter();
        initWordSelectPresenter();
        initWordKnowPresenter();
        initDictationPresenter();
        initTypePresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    private void findViews() {
        //book
        mTvBookName = (TextView) findViewById(R.id.tvBookName);
        //字知
        mElvCharKnow = (ExpandableListView) findViewById(R.id.elv_char_know);
        mLayoutEmptyCharKnow = (RelativeLayout) findViewById(R.id.layout_empty_char_know);
        //词选
        mElvWordSelect = (ExpandableListView) findViewById(R.id.elv_word_select);
        mLayoutEmptyWordSelect = (RelativeLayout) findViewById(R.id.layout_empty_word_select);
        //词知
        mElvWordKnow = (ExpandableListView) findViewById(R.id.elv_word_know);
        mLayoutEmptyWordKnow = (RelativeLayout) findViewById(R.id.layout_empty_word_know);
        //听写
        mElvDictation = (ExpandableListView) findViewById(R.id.elv_dictation);
        mLayoutEmptyDictation = (RelativeLayout) findViewById(R.id.layout_empty_dictation);

        //切换
        mTvCharKnow = (TextView) findViewById(R.id.tv_char_know);
        mTvWordSelect = (TextView) findViewById(R.id.tv_word_select);
        mTvWordKnow = (TextView) findViewById(R.id.tv_word_know);
        mTvDictation = (TextView) findViewById(R.id.tv_dictation);

        mLayoutCharKnow = findViewById(R.id.layout_char_know);
        mLayoutWordSelect = findViewById(R.id.layout_word_select);
        mLayoutWordKnow = findViewById(R.id.layout_word_know);
        mLayoutDictation = findViewById(R.id.layout_dictation);
    }

    private void initViews() {

        // The title shows the stored current book name; tapping it closes the screen just like the
        // back control.
        mTvBookName.setText(SharedPreferencesTools.getCurrBookName(this));
        mTvBookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back control's id is taken from the com.evmevex.study R class rather than this
        // package's R.
        View goBack = findViewById(com.evmevex.study.R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initCharKnowPresenter() {
        mCharKnowPresenter = new CnWrongWordCharKnowPresenter(this);
        mCharKnowPresenter.setExpandableListView(mElvCharKnow);
        mCharKnowPresenter.setNoDataLayout(mLayoutEmptyCharKnow);
        mCharKnowPresenter.init();
    }

    private void initWordSelectPresenter() {
        mWordSelectPresenter = new CnWrongWordSelectPresenter(this);
        mWordSelectPresenter.setExpandableListView(mElvWordSelect);
        mWordSelectPresenter.setNoDataLayout(mLayoutEmptyWordSelect);
    }

    private void initWordKnowPresenter() {
        mWordKnowPresenter = new CnWrongWordKnowPresenter(this);
        mWordKnowPresenter.setExpandableListView(mElvWordKnow);
        mWordKnowPresenter.setNoDataLayout(mLayoutEmptyWordKnow);
        mWordKnowPresenter.init();
    }

    private void initDictationPresenter() {
        mDictationPresenter = new CnWrongWordDictationPresenter(this);
        mDictationPresenter.setExpandableListView(mElvDictation);
        mDictationPresenter.setNoDataLayout(mLayoutEmptyDictation);
        mDictationPresenter.init();
    }

    private void initTypePresenter() {
        mTypePresenter = new CnWrongWordTypePresenter(this);
        mTypePresenter.setTvCharKnow(mTvCharKnow);
        mTypePresenter.setTvWordSelect(mTvWordSelect);
        mTypePresenter.setTvWordKnow(mTvWordKnow);
        mTypePresenter.setTvDictation(mTvDictation);

        mTypePresenter.setLayoutCharKnow(mLayoutCharKnow);
        mTypePresenter.setLayoutWordSelect(mLayoutWordSelect);
        mTypePresenter.setLayoutWordKnow(mLayoutWordKnow);
        mTypePresenter.setLayoutDictation(mLayoutDictation);
        // Any tab switch reloads through refreshData; the type index passed in is not used,
        // because refreshData asks mTypePresenter for the current tab itself.
        mTypePresenter.setOnTypeSelectedListener(new CnWrongWordTypePresenter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type) {
                refreshData();
            }
        });
        mTypePresenter.init();
    }

    /**
     * Stops three presenters first so earlier work does not overlap the new query. It then queries
     * just the tab mTypePresenter reports as active: checks run in tab order, the first match
     * wins, and if none matches nothing is queried.
     */
    private void refreshData() {
        mCharKnowPresenter.stop();
        mWordKnowPresenter.stop();
        mDictationPresenter.stop();

        if (mTypePresenter.isCharKnow()) {
            mCharKnowPresenter.queryWrongWordList();
        } else if (mTypePresenter.isWordSelect()) {
            mWordSelectPresenter.queryWrongWordList();
        } else if (mTypePresenter.isWordKnow()) {
            mWordKnowPresenter.queryWrongWordList();
        } else if (mTypePresenter.isDictation()) {
            mDictationPresenter.queryWrongWordList();
        }
    }

    @Override
    protected void onDestroy() {
        // Presenters are released before super.onDestroy, while the activity they were built with
        // is still alive.
        mCharKnowPresenter.destroy();
        mWordKnowPresenter.destroy();
        mDictationPresenter.destroy();
        super.onDestroy();
    }
}
