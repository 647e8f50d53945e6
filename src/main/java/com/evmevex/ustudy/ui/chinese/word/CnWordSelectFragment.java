/*
 * Shows one question page: its content and pinyin go into a SelectWordGroupView, and each option
 * gets a button that fills that word into the group view when tapped. CnWordSelectActivity creates
 * it with arguments and later calls isFilled to require a complete answer, then isSelectRight to
 * grade it.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.widget.selectword.SelectWordGroupView;

public class CnWordSelectFragment extends BaseFragment {

    private final String TAG = "CnWordSelectFragment";
    private Activity mActivity;
    private CnPracticeQuestionInfo.Question mQuestion;
    private SelectWordGroupView mSgQuestion;
    /**
     * Option button ids, filled in order. Only buttons that receive an option are made visible
     * here.
     */
    private static final int[] BTN_OPTS = {R.id.btn_opt1,R.id.btn_opt2,R.id.btn_opt3,R.id.btn_opt4};
    private TextView[] mBtnOpts = new TextView[BTN_OPTS.length];
    private int bookId = -1;
    private String unitName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments come from CnWordSelectActivity.bindViews: bookId, unitName and the
        // question under "info".
        Bundle args = getArguments();
        bookId = args.getInt("bookId",-1);
        unitName = args.getString("unitName");
        mQuestion = (CnPracticeQuestionInfo.Question) args.getSerializable("info");
        View view = inflater.inflate(R.layout.fragment_cn_word_select, container, false);
        findViews(view);
        initViews();
        return view;
    }

    private void findViews(View view) {
        mSgQuestion = (SelectWordGroupView) view.findViewById(R.id.sg_question);
        for (int i = 0; i < BTN_OPTS.length; i ++) {
            mBtnOpts[i] = (TextView) view.findViewById(BTN_OPTS[i]);
        }
    }

    private void initViews() {
        mSgQuestion.setData(mQuestion.content, mQuestion.pinyin);
        String[] options = mQuestion.getSelectItemsArray();
        for (int i = 0, length = options.length; i < length; i++) {
            final String opt = options[i];
            mBtnOpts[i].setText(options[i]);
            mBtnOpts[i].setVisibility(View.VISIBLE);
            mBtnOpts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSgQuestion.fillWord(opt);
                }
            });
        }
    }

    /**
     * Stores the group view's current answer in mQuestion.userAnswer before grading, so the answer
     * stays on the question.
     */
    public boolean isSelectRight() {
        mQuestion.userAnswer = mSgQuestion.getUserAnswer();
        return mQuestion.isSelectRight();
    }

    public boolean isFilled() {
        return mSgQuestion.isAllFilled();
    }
}
