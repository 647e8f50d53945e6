/*
 * Result screen after a recite pass over practice words: it splits the words from the "info" extra
 * into corrected and uncorrected by score and fills the base class's two result lists. It also
 * supports redoing a list, clearing playback flags and deleting the corrected words. filterData
 * fills mRightWords and mWrongWords, and getCorrectTitle, bindViews, isRightDataEmpty,
 * getRestartIntent and deleteWrongWord all read those lists, so they only reflect the data once
 * filterData has run.
 */
package com.evmevex.ustudy.ui.english.correctWord.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.ui.base.result.activity.CorrectWordResultActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReciteActivity;
import com.evmevex.ustudy.ui.english.word.EnWordResultListAdapter;
import com.evmevex.ustudy.utils.ToastUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import rx.Subscriber;

public class EnCorrectWordReciteResultActivity extends CorrectWordResultActivity {

    private EnWordResultListAdapter mRightAdapter;
    private EnWordResultListAdapter mWrongAdapter;

    private PracticeWordInfo mWordInfo;
    private ArrayList<PracticeWordInfo.WordDetail> mRightWords = new ArrayList<>();
    private ArrayList<PracticeWordInfo.WordDetail> mWrongWords = new ArrayList<>();

    @Override
    protected void filterData() {
        // The "info" extra is cast and dereferenced without a null check, so it must hold a
        // PracticeWordInfo with non-null data and detailModels.
        mWordInfo = (PracticeWordInfo) getIntent().getSerializableExtra("info");
        ArrayList<PracticeWordInfo.WordDetail> details = mWordInfo.data.detailModels;
        int size = details.size();
        for (int i = 0; i < size; i++) {
            PracticeWordInfo.WordDetail wordDetail = details.get(i);
            // Each word keeps its index in the full detail list, which the split into two lists
            // would otherwise lose.
            wordDetail.positionInList = i;
            // A score of 60 or more counts as corrected: 60 goes to mRightWords, 59 to
            // mWrongWords.
            if (wordDetail.getScore() >= 60) {
                mRightWords.add(wordDetail);
            } else {
                mWrongWords.add(wordDetail);
            }
        }
    }

    @Override
    protected String getCorrectTitle() {
        // With no info or at most one word, both redo buttons are hidden and no title is shown.
        // For 3 words scoring 80, 70 and 40, the title reports 2 corrected and 1 remaining.
        if (mWordInfo == null || mWordInfo.data.detailModels.size() <= 1) {
            mBtnRedoRight.setVisibility(View.GONE);
            mBtnRedoWrong.setVisibility(View.GONE);
            return "";
        } else {
            return MessageFormat.format(
                    "你成功纠正了{0}个错词，还剩{1}个错词哦，加油！",
                    mRightWords.size(),
                    mWrongWords.size());
        }
    }

    @Override
    protected void bindViews() {
        // Each section is hidden when its list is empty and no adapter is made for it, which is
        // why reSetData null-checks the adapters.
        if (mRightWords == null || mRightWords.isEmpty()) {
            mLayoutRight.setVisibility(View.GONE);
        } else {
            mLayoutRight.setVisibility(View.VISIBLE);
            mTvTitleRight.setText("已纠正（" + mRightWords.size() + "个）");
            mRightAdapter = new EnWordResultListAdapter(this, bookId, unitName, mAudioPresenter, mRightWords);
            mRightAdapter.setHasRecord(true);
            mLvRight.setAdapter(mRightAdapter);
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        }
        if (mWrongWords == null || mWrongWords.isEmpty()) {
            mLayoutWrong.setVisibility(View.GONE);
        } else {
            mLayoutWrong.setVisibility(View.VISIBLE);
            mTvTitleWrong.setText("未纠正（" + mWrongWords.size() + "个）");
            mWrongAdapter = new EnWordResultListAdapter(this, bookId, unitName, mAudioPresenter, mWrongWords);
            mWrongAdapter.setHasRecord(true);
            mLvWrong.setAdapter(mWrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        }
    }

    @Override
    protected Intent getRestartIntent(Boolean isRightLayout) {
        Intent reciteIntent = new Intent(this, EnWordReciteActivity.class);
        reciteIntent.putExtra("info", mWordInfo);
        reciteIntent.putExtra("unitTitle", title);
        // A null flag adds no "list" extra, so the recite screen gets only the full info and
        // title; true passes the corrected list and false the uncorrected one.
        if (isRightLayout != null) {
            if (isRightLayout) {
                reciteIntent.putExtra("list", mRightWords);
            } else {
                reciteIntent.putExtra("list", mWrongWords);
            }
        }
        return reciteIntent;
    }

    @Override
    protected boolean isRightDataEmpty() {
        return mRightWords == null || mRightWords.isEmpty();
    }

    @Override
    protected void deleteWrongWord() {
        // Removes the corrected words by moduleId. The screen closes only on code 200; any other
        // code shows msg, or an empty string when msg is empty. onError shows a message, and the
        // screen stays open.
        ArrayList<Integer> correctId = new ArrayList<>();
        // Only the moduleId values of corrected words are sent; an empty list still makes the
        // request, with no ids.
        for (int i = 0; i < mRightWords.size(); i++) {
            correctId.add(mRightWords.get(i).moduleId);
        }
        // The third argument is 2 here, while the spell result screen passes 1 to the same call.
        WrongWordApi.getInstance().deleteWrongWord(this, bookId, 2, correctId, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showShort(EnCorrectWordReciteResultActivity.this, "删除失败，请检查网络后重试");
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                int msgCode = baseResponse.code;
                String msg = TextUtils.isEmpty(baseResponse.msg) ? "" : baseResponse.msg;
                if (msgCode == 200) {
                    finish();
                } else {
                    ToastUtil.showShort(EnCorrectWordReciteResultActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected void reSetData() {
        if (null != mRightWords && mRightWords.size() > 0) {
            // Both playback flags are cleared on every word, then each adapter that exists is told
            // to redraw its rows.
            for (int i = 0; i < mRightWords.size(); i++) {
                mRightWords.get(i).setPlaying(false);
                mRightWords.get(i).setPlayingRec(false);
            }
        }

        if (null != mWrongWords && mWrongWords.size() > 0) {
            for (int i = 0; i < mWrongWords.size(); i++) {
                mWrongWords.get(i).setPlaying(false);
                mWrongWords.get(i).setPlayingRec(false);
            }
        }

        if (null != mRightAdapter) {
            mRightAdapter.notifyDataSetChanged();
        }

        if (null != mWrongAdapter) {
            mWrongAdapter.notifyDataSetChanged();
        }
    }
}
