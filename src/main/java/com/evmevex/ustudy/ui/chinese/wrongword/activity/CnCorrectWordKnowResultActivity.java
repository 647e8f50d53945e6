/*
 * Shows the outcome of a word-recognition round from the wrong-word book. filterData reads the
 * CnPracticeWordInfo in the intent's "info" extra and splits its words by hasKnown into corrected
 * and still-wrong lists, the shared state that every other override reads. bindViews shows each
 * non-empty list with its count, and getRestartIntent reopens CnWordKnowActivity with the same
 * info and, optionally, one list. deleteWrongWord removes the corrected words from the server's
 * wrong-word book and closes the screen on code 200, while reSetData clears playback flags and
 * redraws both lists.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.ui.base.result.activity.CorrectWordResultActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowResultListAdapter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordTypePresenter;
import com.evmevex.ustudy.utils.ToastUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 词-指词认字练习
 */
public class CnCorrectWordKnowResultActivity extends CorrectWordResultActivity {

    /**
     * Fields rather than locals so reSetData can notify them; each remains null if its list was
     * empty when bindViews ran.
     */
    private CnWordKnowResultListAdapter mRightAdapter;
    private CnWordKnowResultListAdapter mWrongAdapter;
    private CnPracticeWordInfo mWordInfo;
    /**
     * Filled only by filterData; if it has not run, both sections are hidden and the title counts
     * are 0 and 0.
     */
    private ArrayList<CnPracticeWordInfo.Word> mRightWords = new ArrayList<>();
    private ArrayList<CnPracticeWordInfo.Word> mWrongWords = new ArrayList<>();


    @Override
    protected void filterData() {
        // The "info" extra must be a CnPracticeWordInfo with data and words set, or the cast or
        // the field reads throw.
        mWordInfo = (CnPracticeWordInfo) getIntent().getSerializableExtra("info");
        ArrayList<CnPracticeWordInfo.Word> words = mWordInfo.data.words;
        int size = words.size();
        for (int i = 0; i < size; i++) {
            CnPracticeWordInfo.Word word = words.get(i);
            // Stores the index in the full list, so for words unknown, known, known the wrong list
            // holds index 0 and the right list holds 1 and 2.
            word.positionInList = i;
            if (word.hasKnown) {
                mRightWords.add(word);
            } else {
                mWrongWords.add(word);
            }
        }
    }

    @Override
    protected String getCorrectTitle() {
        // With 1 corrected and 3 left this yields 你成功纠正了1个错词，还剩3个错词哦，加油！, the counts formatted by
        // MessageFormat with the default locale.
        return MessageFormat.format("你成功纠正了{0}个错词，还剩{1}个错词哦，加油！",
                mRightWords.size(), mWrongWords.size());
    }

    @Override
    protected void bindViews() {
        // 已纠正
        if (mRightWords == null || mRightWords.isEmpty()) {
            mLayoutRight.setVisibility(View.GONE);
        } else {
            mLayoutRight.setVisibility(View.VISIBLE);

            mTvTitleRight.setText("已纠正（" + mRightWords.size() + "个）");

            mRightAdapter = new CnWordKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            // The adapter receives the field list itself, the same list whose items reSetData
            // changes before notifying.
            mRightAdapter.setWords(mRightWords);

            mLvRight.setAdapter(mRightAdapter);
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        }

        // 没纠正
        if (mWrongWords == null || mWrongWords.isEmpty()) {
            mLayoutWrong.setVisibility(View.GONE);
        } else {
            mLayoutWrong.setVisibility(View.VISIBLE);

            mTvTitleWrong.setText("未纠正（" + mWrongWords.size() + "个）");

            mWrongAdapter = new CnWordKnowResultListAdapter(this, bookId, unitName, mAudioPresenter);
            mWrongAdapter.setWords(mWrongWords);

            mLvWrong.setAdapter(mWrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        }
    }

    @Override
    protected Intent getRestartIntent(Boolean isRight) {
        // 重做本次练习
        Intent intent = new Intent(this, CnWordKnowActivity.class);
        intent.putExtra("info", mWordInfo);
        if (isRight != null) {
            // Null sends only the info, so the whole set is redone; true or false adds the
            // corrected or still-wrong words as "list".
            intent.putExtra("list", isRight ? mRightWords : mWrongWords);
        }
        return intent;
    }

    @Override
    protected boolean isRightDataEmpty() {
        // True when no word was marked known.
        return mRightWords == null || mRightWords.isEmpty();
    }

    @Override
    protected void deleteWrongWord() {
        // Gathers the wordsId of each corrected word in list order; still-wrong words are not
        // sent, and an empty right list still sends a request with no ids.
        ArrayList<Integer> wordIds = new ArrayList<>();
        for (int i = 0; i < mRightWords.size(); i++) {//需提交的为正确的数据
            CnPracticeWordInfo.Word temp = mRightWords.get(i);
            wordIds.add(temp.wordsId);
        }
        // The word-know type constant marks which practice the ids belong to, since the sibling
        // screens call the same method with the same bookId.
        WrongWordApi.getInstance().deleteWrongWord(this, bookId, CnWrongWordTypePresenter.CN_WRONG_WORD_TYPE_WORD_KNOW, wordIds, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showShort(CnCorrectWordKnowResultActivity.this, "网络异常，请稍后重试");
            }

            @Override
            public void onNext(BaseResponse simpleResponse) {
                // Only code 200 closes the screen, and other codes toast the server message, or ""
                // if it is missing. onError toasts a network message, so a failed request leaves
                // the screen open with feedback.
                int code = simpleResponse.code;
                String msg = simpleResponse.msg;
                msg = TextUtils.isEmpty(msg) ? "" : msg;
                if (code == 200) {
                    finish();
                } else {
                    ToastUtil.showShort(CnCorrectWordKnowResultActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected void reSetData() {

        // Resets isPlaying and isPlayingRec on every item in both lists, then redraws so that no
        // row is left shown as playing.
        if (mRightWords != null && mRightWords.size() > 0){
            for (int i = 0;i<mRightWords.size();i++){
                mRightWords.get(i).isPlaying = false;
                mRightWords.get(i).isPlayingRec = false;
            }
        }
        if (mWrongWords != null && mWrongWords .size() > 0){
            for (int i = 0;i<mWrongWords.size();i++){
                mWrongWords.get(i).isPlaying = false;
                mWrongWords.get(i).isPlayingRec = false;
            }
        }
        // Null when the matching list was empty at bindViews, so there is no section to redraw.
        if (mRightAdapter != null){
            mRightAdapter.notifyDataSetChanged();
        }
        if (mWrongAdapter != null){
            mWrongAdapter.notifyDataSetChanged();
        }
    }
}
