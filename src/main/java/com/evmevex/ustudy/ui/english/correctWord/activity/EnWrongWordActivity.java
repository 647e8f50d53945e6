/*
 * Shows the current book's wrong English words under two tabs, spelling and word recite, each with
 * its own expandable list and empty-state layout. onCreate binds the views and builds three
 * presenters: two that query and fill the lists, and a type presenter that owns the tab controls
 * and reports selection changes. refreshData runs on every resume and every tab change. It asks
 * the type presenter which tab is active, stops the other list presenter, shows the loading dialog
 * and starts a query on the active one. All three presenters must exist before the first onResume,
 * because refreshData uses them without checks.
 */
package com.evmevex.ustudy.ui.english.correctWord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseUIActivity;
import com.evmevex.ustudy.ui.english.correctWord.presenter.EnWrongWordRecitePresenter;
import com.evmevex.ustudy.ui.english.correctWord.presenter.EnWrongWordSpellPresenter;
import com.evmevex.ustudy.ui.english.correctWord.presenter.EnWrongWordTypePresenter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

public class EnWrongWordActivity extends BaseUIActivity {
    private TextView mTvBookName;
    private TextView mTvSpell;
    private TextView mTvWordRecite;
    private View mLayoutSpell;
    private View mLayoutWordRecite;

    private ExpandableListView mElvSpell;
    private RelativeLayout mLayoutEmptySpell;
    private ExpandableListView mElvWordRecite;
    private RelativeLayout mLayoutEmptyWordRecite;

    private EnWrongWordSpellPresenter mSpellPresenter;
    private EnWrongWordRecitePresenter mWordRecitePresenter;
    private EnWrongWordTypePresenter mTypePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_wrong_word);
        findViews();
        initView();
        initSpellPresenter();
        initWordRecitePresenter();
        initTypePresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries each time the screen returns to the foreground, not only on first start.
        refreshData();
    }

    private void findViews() {
        mTvBookName = (TextView) findViewById(R.id.tvBookName);
        mTvSpell = (TextView) findViewById(R.id.tv_spell);
        mTvWordRecite = (TextView) findViewById(R.id.tv_word_recite);
        mLayoutSpell = findViewById(R.id.layout_spell);
        mLayoutWordRecite = findViewById(R.id.layout_word_recite);
        mElvSpell = (ExpandableListView) findViewById(R.id.elv_spell);
        mLayoutEmptySpell = (RelativeLayout) findViewById(R.id.layout_empty_spell);
        mElvWordRecite = (ExpandableListView) findViewById(R.id.elv_word_recite);
        mLayoutEmptyWordRecite = (RelativeLayout) findViewById(R.id.layout_empty_word_recite);
    }

    private void initView() {
        // The book title is read from SharedPreferences; tapping it closes the screen, as the back
        // arrow does.
        mTvBookName.setText(SharedPreferencesTools.getCurrBookName(this));
        mTvBookName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View goBack = findViewById(com.evmevex.study.R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
               finish();
            }
        });
    }

    private void initSpellPresenter() {
        mSpellPresenter = new EnWrongWordSpellPresenter(this);
        // Each list presenter gets its list view and its empty layout before init, so it has both
        // targets when it starts working.
        mSpellPresenter.setExpandableListView(mElvSpell);
        mSpellPresenter.setNoDataLayout(mLayoutEmptySpell);
        mSpellPresenter.init();
    }

    private void initWordRecitePresenter() {
        mWordRecitePresenter = new EnWrongWordRecitePresenter(this);
        mWordRecitePresenter.setExpandableListView(mElvWordRecite);
        mWordRecitePresenter.setNoDataLayout(mLayoutEmptyWordRecite);
        mWordRecitePresenter.init();
    }

    private void initTypePresenter() {
        mTypePresenter = new EnWrongWordTypePresenter(this);
        mTypePresenter.setTvSpell(mTvSpell);
        mTypePresenter.setTvWordRecite(mTvWordRecite);
        mTypePresenter.setLayoutSpell(mLayoutSpell);
        mTypePresenter.setLayoutWordRecite(mLayoutWordRecite);
        // A tab change goes through the same refreshData path as onResume.
        mTypePresenter.setOnTypeSelectedListener(new EnWrongWordTypePresenter.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type) {
                //选择类别时刷新数据
                refreshData();
            }
        });
        mTypePresenter.init();
    }

    private void refreshData() {

        // Only one list query runs at a time: the inactive presenter is stopped before the active
        // one queries. If neither type is reported, nothing is stopped or queried and no loading
        // dialog appears.
        if (mTypePresenter.isSpell()) {
            mWordRecitePresenter.stop();
            showLoadDialog();
            mSpellPresenter.queryWrongWordList();
        } else if (mTypePresenter.isWordRecite()) {
            mSpellPresenter.stop();
            showLoadDialog();
            mWordRecitePresenter.queryWrongWordList();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the two list presenters get a destroy call, and this happens before the base
        // teardown.
        mSpellPresenter.destroy();
        mWordRecitePresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void initPresenter() {

    }

}
