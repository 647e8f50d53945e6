/*
 * Fetches the current user's dictation wrong words and lists them by unit in an ExpandableListView
 * with every group expanded, or shows the empty layout when there are none. setExpandableListView,
 * setNoDataLayout and init must all run before queryWrongWordList. The response handler writes to
 * both views, and bindViews passes the audio presenter built in init to
 * CnWrongWordDictationAdapter. stop and destroy forward to that audio presenter, so calling either
 * before init would hit a null field.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WrongWordInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.wrongword.adapter.CnWrongWordDictationAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;

import rx.Subscriber;

public class CnWrongWordDictationPresenter {
    private SingleAudioPresenter mAudioPresenter;
    private ExpandableListView mElvWords;
    private RelativeLayout mLayoutEmpty;
    private Activity mActivity;
    /**
     * Replaced by the server's list on each response with code 200.
     */
    private ArrayList<UnitWordWrongModels> unitWordWrongs = new ArrayList<>();

    public CnWrongWordDictationPresenter(Activity activity) {
        this.mActivity = activity;
    }

    public void setExpandableListView(ExpandableListView elvWord) {
        this.mElvWords = elvWord;
        // Without the indicator and with the listener returning true, groups cannot be collapsed
        // by tapping.
        elvWord.setGroupIndicator(null);
        elvWord.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });
    }

    public void setNoDataLayout(RelativeLayout layout) {
        this.mLayoutEmpty = layout;
    }

    public void init() {
        initAudioPresenter();
    }

    private void initAudioPresenter() {
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(mActivity);
    }

    public void queryWrongWordList() {
        String uid = "" + UserInfo.getUserId(mActivity);
        // The book id is looked up per user, using the user id as a string key.
        int bookId = SharedPreferencesTools.getCurrBookId(mActivity, uid);

        WrongWordApi.getInstance().getCnWrongWordList(mActivity, bookId, CnWrongWordTypePresenter.CN_WRONG_WORD_TYPE_DICTATION, new Subscriber<WrongWordInfo>() {
            @Override
            public void onCompleted() {

            }

            // Failures are dropped silently, so neither view changes on error.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(WrongWordInfo wrongWordInfo) {
                // Responses with any other code are ignored. A null or empty unit list shows the
                // empty layout instead of the list.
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
        CnWrongWordDictationAdapter wrongWordAdapter = new CnWrongWordDictationAdapter(mActivity, unitWordWrongs, mAudioPresenter);
        mElvWords.setAdapter(wrongWordAdapter);
        // Groups are expanded here because tapping a header does nothing.
        for (int i = 0; i < unitWordWrongs.size(); ++i) {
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
