/*
 * Shows the outcome of a fill-in-the-blank word-choice round from the wrong-word book. filterData
 * reads the CnPracticeQuestionInfo in the intent's "info" extra and splits its questions by
 * isSelectRight into corrected and still-wrong lists, which the other overrides read. bindViews
 * shows each non-empty list in a titled section, and getRestartIntent reopens CnWordSelectActivity
 * with the same info and, optionally, one list. deleteWrongWord removes the corrected questions
 * from the server's wrong-word book and closes the screen on code 200. No audio presenter is set
 * up.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.ui.base.result.activity.CorrectWordResultActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectResultListAdapter;
import com.evmevex.ustudy.ui.chinese.wrongword.presenter.CnWrongWordTypePresenter;
import com.evmevex.ustudy.utils.ToastUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 选词填空
 */
public class CnCorrectWordSelectResultActivity extends CorrectWordResultActivity {

    private CnPracticeQuestionInfo mQuestionInfo;
    /**
     * Filled only by filterData; before it runs both are empty, and bindViews would hide both
     * sections.
     */
    private ArrayList<CnPracticeQuestionInfo.Question> mRightQuestions = new ArrayList<>();
    private ArrayList<CnPracticeQuestionInfo.Question> mWrongQuestions = new ArrayList<>();


    @Override
    protected void filterData() {
        // Requires a CnPracticeQuestionInfo with data and questions set under "info"; otherwise
        // the cast or the field reads throw.
        mQuestionInfo = (CnPracticeQuestionInfo) getIntent().getSerializableExtra("info");
        ArrayList<CnPracticeQuestionInfo.Question> questions = mQuestionInfo.data.questions;
        int size = questions.size();
        for (int i = 0; i < size; i++) {
            CnPracticeQuestionInfo.Question question = questions.get(i);
            // Records each question's index in the full list, so for questions right, wrong the
            // right list holds index 0 and the wrong list holds 1.
            question.positionInList = i;
            // The split uses the result of isSelectRight, not a stored flag as the sibling screens
            // do.
            if (question.isSelectRight()) {
                mRightQuestions.add(question);
            } else {
                mWrongQuestions.add(question);
            }
        }
    }

    @Override
    protected String getCorrectTitle() {
        // For 0 corrected and 5 left this gives 你成功纠正了0个错词，还剩5个错词哦，加油！.
        return MessageFormat.format("你成功纠正了{0}个错词，还剩{1}个错词哦，加油！",
                mRightQuestions.size(), mWrongQuestions.size());
    }

    @Override
    protected void bindViews() {
        // 已纠正
        if (mRightQuestions == null || mRightQuestions.isEmpty()) {
            mLayoutRight.setVisibility(View.GONE);
        } else {
            mLayoutRight.setVisibility(View.VISIBLE);

            mTvTitleRight.setText("已纠正（" + mRightQuestions.size() + "个）");

            // A local adapter suffices because nothing later refreshes this list; it is created
            // only when the list has items.
            CnWordSelectResultListAdapter rightAdapter = new CnWordSelectResultListAdapter(this, bookId, unitName);
            rightAdapter.setQuestions(mRightQuestions);

            mLvRight.setAdapter(rightAdapter);
            setListViewHeightBasedOnChildren(mLvRight);
            mLvRight.setFocusable(false);
        }

        // 没纠正
        if (mWrongQuestions == null || mWrongQuestions.isEmpty()) {
            mLayoutWrong.setVisibility(View.GONE);
        } else {
            mLayoutWrong.setVisibility(View.VISIBLE);

            mTvTitleWrong.setText("未纠正（" + mWrongQuestions.size() + "个）");

            CnWordSelectResultListAdapter wrongAdapter = new CnWordSelectResultListAdapter(this, bookId, unitName);
            wrongAdapter.setQuestions(mWrongQuestions);

            mLvWrong.setAdapter(wrongAdapter);
            setListViewHeightBasedOnChildren(mLvWrong);
            mLvWrong.setFocusable(false);
        }
    }

    @Override
    protected Intent getRestartIntent(Boolean isRight) {
        // 重做本次练习
        Intent intent = new Intent(this, CnWordSelectActivity.class);
        intent.putExtra("info", mQuestionInfo);
        if (isRight != null) {
            // Null restarts with the info alone; true or false also passes the corrected or
            // still-wrong questions under "list".
            intent.putExtra("list", isRight ? mRightQuestions : mWrongQuestions);
        }
        return intent;
    }

    @Override
    protected boolean isRightDataEmpty() {
        // True when no question was answered right.
        return mRightQuestions == null || mRightQuestions.isEmpty();
    }

    @Override
    protected void deleteWrongWord() {
        // Sends the questionId of each corrected question in list order; still-wrong questions are
        // not sent, and an empty right list still sends a request with no ids.
        ArrayList<Integer> wordIds = new ArrayList<>();
        for (int i = 0; i < mRightQuestions.size(); i++) {//需提交的为正确的数据
            CnPracticeQuestionInfo.Question temp = mRightQuestions.get(i);
            wordIds.add(temp.questionId);
        }
        WrongWordApi.getInstance().deleteWrongWord(this, bookId, CnWrongWordTypePresenter.CN_WRONG_WORD_TYPE_WORD_SELECT, wordIds,new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showShort(CnCorrectWordSelectResultActivity.this, "删除错词失败，请稍后重试");
            }

            @Override
            public void onNext(BaseResponse simpleResponse) {
                // Code 200 closes the screen, and any other code toasts the message, with a
                // missing msg turned into "". Errors show a toast, and the screen stays open.
                int code = simpleResponse.code;
                String msg = simpleResponse.msg;
                msg = TextUtils.isEmpty(msg) ? "" : msg;
                if (code == 200) {
                    finish();
                } else {
                    ToastUtil.showShort(CnCorrectWordSelectResultActivity.this, msg);
                }
            }
        });
    }

    /**
     * Left empty, so no audio presenter is created; the adapters in bindViews are built without
     * one.
     */
    @Override
    protected void initAudioPresenter() {

    }
}
