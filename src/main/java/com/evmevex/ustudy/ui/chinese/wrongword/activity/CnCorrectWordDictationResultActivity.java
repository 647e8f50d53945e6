/*
 * Shows the outcome of a dictation round from the wrong-word book. filterData reads the
 * CnPracticeDictationInfo in the intent's "info" extra and splits its words by isCheckRight into
 * corrected and still-wrong lists, which the other overrides read. bindViews shows each non-empty
 * list in its own titled section, and getRestartIntent reopens CnDictation2Activity with the same
 * info and, optionally, one list. deleteWrongWord removes the corrected words from the server's
 * wrong-word book and closes the screen on code 200. No audio presenter and no playback reset are
 * set up here.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.ui.base.result.activity.CorrectWordResultActivity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictation2Activity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictationResultListAdapter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordTypePresenter;
import com.evmevex.ustudy.utils.ToastUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 听写
 */
public class CnCorrectWordDictationResultActivity extends CorrectWordResultActivity {

    private CnPracticeDictationInfo mDictationInfo;
    /**
     * Filled only by filterData; before that both are empty, and bindViews would then hide both
     * sections.
     */
    private ArrayList<CnPracticeDictationInfo.Word> mRightWords = new ArrayList<>();
    private ArrayList<CnPracticeDictationInfo.Word> mWrongWords = new ArrayList<>();


    @Override
    protected void filterData() {
        // Requires a CnPracticeDictationInfo with data and words set under "info"; otherwise the
        // cast or the field reads throw.
        mDictationInfo = (CnPracticeDictationInfo) getIntent().getSerializableExtra("info");
        ArrayList<CnPracticeDictationInfo.Word> words = mDictationInfo.data.words;
        int size = words.size();
        for (int i = 0; i < size; i++) {
            CnPracticeDictationInfo.Word word = words.get(i);
            // Keeps each word's index in the original list, so after the split a right list of
            // words 1 and 3 still knows they were at positions 1 and 3.
            word.positionInList = i;
            if (word.isCheckRight) {
                mRightWords.add(word);
            } else {
                mWrongWords.add(word);
            }
        }
    }

    /**
     * Left empty, so this screen creates no audio presenter; the dictation adapters below are
     * built without one.
     */
    @Override
    protected void initAudioPresenter() {

    }

    @Override
    protected String getCorrectTitle() {
        // For 4 corrected and 0 left the title reads 你成功纠正了4个错词，还剩0个错词哦，加油！.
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

            // A local adapter is enough because nothing later refreshes this list; it is built
            // only when the list has items.
            CnDictationResultListAdapter rightAdapter = new CnDictationResultListAdapter(this, bookId, unitName);
            rightAdapter.setWords(mRightWords);

            mLvRight.setAdapter(rightAdapter);
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        }

        // 没纠正
        if (mWrongWords == null || mWrongWords.isEmpty()) {
            mLayoutWrong.setVisibility(View.GONE);
        } else {
            mLayoutWrong.setVisibility(View.VISIBLE);

            mTvTitleWrong.setText("未纠正（" + mWrongWords.size() + "个）");

            CnDictationResultListAdapter wrongAdapter = new CnDictationResultListAdapter(this, bookId, unitName);
            wrongAdapter.setWords(mWrongWords);

            mLvWrong.setAdapter(wrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        }
    }

    @Override
    protected Intent getRestartIntent(Boolean isRight) {
        // 重做本次练习
        Intent intent = new Intent(this, CnDictation2Activity.class);
        intent.putExtra("info", mDictationInfo);
        if (isRight != null) {
            // A null isRight restarts with the info alone; true or false also passes the corrected
            // or still-wrong words under "list".
            intent.putExtra("list", isRight ? mRightWords : mWrongWords);
        }
        return intent;
    }

    @Override
    protected boolean isRightDataEmpty() {
        // True when no word passed isCheckRight.
        return mRightWords == null || mRightWords.isEmpty();
    }

    @Override
    protected void deleteWrongWord() {
        // Sends the wordsId of each corrected word in list order; still-wrong words are left out.
        // An empty right list still sends a request, with no ids.
        ArrayList<Integer> wordIds = new ArrayList<>();
        for (int i = 0; i < mRightWords.size(); i++) {//需提交的为正确的数据
            CnPracticeDictationInfo.Word temp = mRightWords.get(i);
            wordIds.add(temp.wordsId);
        }
        WrongWordApi.getInstance().deleteWrongWord(this, bookId, CnWrongWordTypePresenter.CN_WRONG_WORD_TYPE_DICTATION, wordIds,new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showShort(CnCorrectWordDictationResultActivity.this, "提交失败，请稍后重试");
            }

            @Override
            public void onNext(BaseResponse simpleResponse) {
                // Code 200 closes the screen, and other codes toast the message, with a missing
                // msg turned into "". Errors are toasted in onError, and the screen stays open.
                int code = simpleResponse.code;
                String msg = simpleResponse.msg;
                msg = TextUtils.isEmpty(msg) ? "" : msg;
                if (code == 200) {
                    finish();
                } else {
                    ToastUtil.showShort(CnCorrectWordDictationResultActivity.this, msg);
                }
            }
        });
    }
}
