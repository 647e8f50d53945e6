/*
 * Loads the current book's spelling wrong words, type EN_WRONG_WORD_TYPE_SPELL, and lists them by
 * unit with EnWrongWordSpellAdapter, or shows the empty layout when the server returns none. Set
 * the list view and empty layout and call init, which creates the audio presenter, before
 * queryWrongWordList, since the success path touches all of them. The adapter plays word audio
 * through the SingleAudioPresenter owned here, and stop and destroy pass straight through to that
 * presenter.
 */
package com.evmevex.ustudy.ui.english.correctWord.presenter;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.base.BaseUIActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WrongWordInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.correctWord.activity.EnWrongWordHelpActivity;
import com.evmevex.ustudy.ui.english.correctWord.adapter.EnWrongWordSpellAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;

import rx.Subscriber;

public class EnWrongWordSpellPresenter {
    private BaseUIActivity mActivity;
    private ExpandableListView mElvWords;
    private SingleAudioPresenter mAudioPresenter;
    private RelativeLayout mLayoutEmpty;

    /**
     * Replaced by the unit list of each successful response.
     */
    private ArrayList<UnitWordWrongModels> unitWordWrongs = new ArrayList<>();

    public EnWrongWordSpellPresenter(BaseUIActivity activity){
        mActivity = activity;
    }

    public void setExpandableListView(ExpandableListView expandableListView) {
        mElvWords = expandableListView;

        mElvWords.setGroupIndicator(null);
        // Consuming group clicks keeps units from collapsing, since bindViews opens all of them.
        mElvWords.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    public void setNoDataLayout(RelativeLayout layoutEmpty) {
        mLayoutEmpty = layoutEmpty;
    }

    public void init() {
        initAudioPresenter();
    }

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(mActivity);
    }

    public void queryWrongWordList() {
        String userId = "" + UserInfo.getUserId(mActivity);
        // Reads the current book for this user id string, as the spell adapter does for its audio
        // paths.
        int currBookId = SharedPreferencesTools.getCurrBookId(mActivity, userId);
        // The loading dialog is closed on both completion and error.
        WrongWordApi.getInstance().getEnWrongWordList(mActivity, currBookId, EnWrongWordTypePresenter.EN_WRONG_WORD_TYPE_SPELL, new Subscriber<WrongWordInfo>() {
            @Override
            public void onCompleted() {
                mActivity.dismissLoadDialog();
            }

            @Override
            public void onError(Throwable e) {
                mActivity.dismissLoadDialog();
            }

            @Override
            public void onNext(WrongWordInfo wrongWordInfo) {
                // A response with another code changes nothing on screen. With code 200, a null or
                // empty unit list switches to the empty layout and anything else fills the list.
                if (wrongWordInfo.getCode() == 200) {
                    unitWordWrongs = wrongWordInfo.getData().getWrongWordUnits();
                    if (unitWordWrongs != null && unitWordWrongs.size() > 0) {
                        bindViews();
                    } else {
                        bindNoData();
                    }
                }
            }
        });

    }

    private void bindViews() {
        EnWrongWordHelpActivity.routeIfSpellNeeded(mActivity);

        // Each successful response gets a new adapter over its own list, wired to the shared audio
        // presenter.
        EnWrongWordSpellAdapter wrongWordSpellAdapter = new EnWrongWordSpellAdapter(mActivity, unitWordWrongs, mAudioPresenter);
        mElvWords.setAdapter(wrongWordSpellAdapter);

        // Expands every unit so its words show without a tap.
        for (int i = 0; i < unitWordWrongs.size(); i++) {
            mElvWords.expandGroup(i);
        }

        mLayoutEmpty.setVisibility(View.GONE);
        mElvWords.setVisibility(View.VISIBLE);
    }

    private void bindNoData() {
        mLayoutEmpty.setVisibility(View.VISIBLE);
        mElvWords.setVisibility(View.GONE);
    }

    public void stop() {
        mAudioPresenter.stop();
    }

    public void destroy() {
        mAudioPresenter.destroy();
    }

}
