/*
 * Fetches the current user's word-select wrong words for the stored current book and shows them in
 * an ExpandableListView with every unit expanded, or shows the empty layout when there are none.
 * setExpandableListView and setNoDataLayout must both be called before queryWrongWordList, because
 * the response handler writes to both views. No audio player or init step is involved;
 * CnWrongWordSelectAdapter builds the rows from the fetched list.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WrongWordInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.chinese.wrongword.adapter.CnWrongWordSelectAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.util.ArrayList;

import rx.Subscriber;

public class CnWrongWordSelectPresenter {
    private ExpandableListView mElvWords;
    private RelativeLayout mLayoutEmpty;
    private Activity mActivity;
    /**
     * Replaced wholesale by each 200 response; it is never added to.
     */
    private ArrayList<UnitWordWrongModels> unitWordWrongs = new ArrayList<>();

    public CnWrongWordSelectPresenter(Activity activity) {
        this.mActivity = activity;
    }

    public void setExpandableListView(ExpandableListView elvWord) {
        this.mElvWords = elvWord;
        // Group clicks return true, so headers neither collapse nor expand when tapped.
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

    public void queryWrongWordList() {
        String uid = "" + UserInfo.getUserId(mActivity);
        // The current book id is stored per user, keyed by the user id as a string.
        int bookId = SharedPreferencesTools.getCurrBookId(mActivity, uid);

        WrongWordApi.getInstance().getCnWrongWordList(mActivity, bookId, CnWrongWordTypePresenter.CN_WRONG_WORD_TYPE_WORD_SELECT, new Subscriber<WrongWordInfo>() {
            @Override
            public void onCompleted() {

            }

            // Errors are swallowed, so the screen stays as it was.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(WrongWordInfo wrongWordInfo) {
                // Any other code is ignored. A null or empty unit list falls through to the empty
                // layout.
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
        CnWrongWordSelectAdapter wrongWordAdapter = new CnWrongWordSelectAdapter(mActivity, unitWordWrongs);
        mElvWords.setAdapter(wrongWordAdapter);
        // Every unit is expanded because headers cannot be tapped open.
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

}
