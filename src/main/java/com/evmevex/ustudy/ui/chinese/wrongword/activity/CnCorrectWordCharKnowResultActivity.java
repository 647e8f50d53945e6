/*
 * Shows the outcome of a character-recognition round from the wrong-word book. filterData reads
 * the CnPracticeCharInfo in the intent's "info" extra and splits its chars by hasKnown into
 * corrected and still-wrong lists, which every other override then reads. bindViews turns each
 * non-empty list into a titled list section, and getRestartIntent reopens CnCharKnowActivity with
 * the same info and, optionally, one of the lists. deleteWrongWord removes the corrected
 * characters from the wrong-word book on the server and closes the screen on code 200. reSetData
 * clears the per-item playback flags and redraws both sections.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.ui.base.result.activity.CorrectWordResultActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowActivity;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowResultListAdapter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordTypePresenter;
import com.evmevex.ustudy.utils.ToastUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 字-指字认词练习
 */
public class CnCorrectWordCharKnowResultActivity extends CorrectWordResultActivity {

    /**
     * Kept as fields so reSetData can refresh them; each stays null when its list is empty,
     * because bindViews then never builds it.
     */
    private CnCharKnowResultListAdapter mRightAdapter;
    private CnCharKnowResultListAdapter mWrongAdapter;
    private CnPracticeCharInfo mCharInfo;
    /**
     * Filled only by filterData; until it runs both lists are empty, so bindViews would hide both
     * sections and the title would read 0 and 0.
     */
    private ArrayList<CnPracticeCharInfo.Char> mRightChars = new ArrayList<>();
    private ArrayList<CnPracticeCharInfo.Char> mWrongChars = new ArrayList<>();


    @Override
    protected void filterData() {
        // The "info" extra must hold a CnPracticeCharInfo whose data and chars are set, or the
        // cast or these field reads throw.
        mCharInfo = (CnPracticeCharInfo) getIntent().getSerializableExtra("info");
        ArrayList<CnPracticeCharInfo.Char> chars = mCharInfo.data.chars;
        int size = chars.size();
        for (int i = 0; i < size; i++) {
            CnPracticeCharInfo.Char aChar = chars.get(i);
            // Records the index in the full list before the split, so an item keeps it in either
            // sublist: for chars known, unknown, known, the right list holds indices 0 and 2 and
            // the wrong list holds 1.
            aChar.positionInList = i;
            if (aChar.hasKnown) {
                mRightChars.add(aChar);
            } else {
                mWrongChars.add(aChar);
            }
        }
    }

    @Override
    protected String getCorrectTitle() {
        // With 2 corrected and 1 left this yields 你成功纠正了2个错词，还剩1个错词哦，加油！, and MessageFormat
        // renders the counts with the default locale's number format.
        return MessageFormat.format("你成功纠正了{0}个错词，还剩{1}个错词哦，加油！",
                mRightChars.size(), mWrongChars.size());
    }

    @Override
    protected void bindViews() {
        // 已纠正
        if (mRightChars == null || mRightChars.isEmpty()) {
            mLayoutRight.setVisibility(View.GONE);
        } else {
            mLayoutRight.setVisibility(View.VISIBLE);

            mTvTitleRight.setText("已纠正（" + mRightChars.size() + "个）");

            mRightAdapter = new CnCharKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            // The adapter gets the field list itself, the same list whose items reSetData later
            // changes before calling notifyDataSetChanged.
            mRightAdapter.setChars(mRightChars);

            mLvRight.setAdapter(mRightAdapter);
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        }

        // 没纠正
        if (mWrongChars == null || mWrongChars.isEmpty()) {
            mLayoutWrong.setVisibility(View.GONE);
        } else {
            mLayoutWrong.setVisibility(View.VISIBLE);

            mTvTitleWrong.setText("未纠正（" + mWrongChars.size() + "个）");

            mWrongAdapter = new CnCharKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            mWrongAdapter.setChars(mWrongChars);

            mLvWrong.setAdapter(mWrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        }
    }

    @Override
    protected Intent getRestartIntent(Boolean isRight) {
        // 重做本次练习
        Intent intent = new Intent(this, CnCharKnowActivity.class);
        intent.putExtra("info", mCharInfo);
        if (isRight != null) {
            // A null isRight passes only the info, so the whole set is redone; true or false adds
            // the corrected or still-wrong list under "list".
            intent.putExtra("list", isRight ? mRightChars : mWrongChars);
        }
        return intent;
    }

    @Override
    protected boolean isRightDataEmpty() {
        // True when no character was marked known.
        return mRightChars == null || mRightChars.isEmpty();
    }

    @Override
    protected void deleteWrongWord() {
        // Collects the charId of each corrected character in list order; still-wrong characters
        // are not sent. An empty right list still sends a request, with no ids.
        ArrayList<Integer> wordIds = new ArrayList<>();
        for (int i = 0; i < mRightChars.size(); i++) {//需提交的为正确的数据
            CnPracticeCharInfo.Char temp = mRightChars.get(i);
            wordIds.add(temp.charId);
        }
        // The char-know type constant is what separates this call from the sibling result screens,
        // which send their own type with the same bookId.
        WrongWordApi.getInstance().deleteWrongWord(this, bookId, CnWrongWordTypePresenter.CN_WRONG_WORD_TYPE_CHAR_KNOW, wordIds,
                new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShort(CnCorrectWordCharKnowResultActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseResponse simpleResponse) {
                        // Only code 200 closes the screen, and any other code toasts the server
                        // message, with a missing msg turned into "". A failed request leaves
                        // the screen open and onError toasts a network error.
                        int code = simpleResponse.code;
                        String msg = simpleResponse.msg;
                        msg = TextUtils.isEmpty(msg) ? "" : msg;
                        if (code == 200) {
                            finish();
                        } else {
                            ToastUtil.showShort(CnCorrectWordCharKnowResultActivity.this, msg);
                        }
                    }
                });
    }

    @Override
    protected void reSetData() {

         // Clears both playback flags on every item in both lists, then redraws the sections so
         // that no row is left marked as playing.
         if (mRightChars != null && mRightChars.size() > 0){
           for (int i=0;i<mRightChars.size();i++){
               mRightChars.get(i).isPlaying = false;
               mRightChars.get(i).isPlayingRec = false;
           }
         }
         if (mWrongChars != null && mWrongChars.size() > 0){
            for (int i = 0;i<mWrongChars.size();i++){
                mWrongChars.get(i).isPlaying = false;
                mWrongChars.get(i).isPlayingRec = false;
            }
         }
         // An adapter is null when its list was empty at bindViews, so that section has nothing to
         // redraw.
         if (mRightAdapter != null){
             mRightAdapter.notifyDataSetChanged();
         }
         if (mWrongAdapter != null){
             mWrongAdapter.notifyDataSetChanged();
         }
    }
}
