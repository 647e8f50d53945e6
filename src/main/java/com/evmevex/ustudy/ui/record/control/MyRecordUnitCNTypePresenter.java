/*
 * Drives a three-tab selector for Chinese recording types (text, characters and words), identified
 * by the codes 4, 5 and 6. The caller sets the three TextViews and an optional listener, then
 * calls init, which selects the text tab. Each later selection restyles all three tabs and reports
 * the chosen code to the listener. The current code starts at -1, so the first selection always
 * applies.
 */
package com.evmevex.ustudy.ui.record.control;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class MyRecordUnitCNTypePresenter {

    public static final int CN_RECORD_TYPE_TEXT = 4;
    public static final int CN_RECORD_TYPE_CHAR = 5;
    public static final int CN_RECORD_TYPE_WORD = 6;

    private Activity mActivity;
    private TextView mTvText;
    private TextView mTvChar;
    private TextView mTvWord;

    private int mCurrentType = -1;

    private OnCNTypeSelectedListener mOnTypeSelectedListener;

    public MyRecordUnitCNTypePresenter(Activity activity) {
        mActivity = activity;
    }

    public void setmTvText(TextView mTvText) {
        this.mTvText = mTvText;
    }

    public void setmTvChar(TextView mTvChar) {
        this.mTvChar = mTvChar;
    }

    public void setmTvWord(TextView mTvWord) {
        this.mTvWord = mTvWord;
    }

    public void setmOnTypeSelectedListener(OnCNTypeSelectedListener mOnTypeSelectedListener) {
        this.mOnTypeSelectedListener = mOnTypeSelectedListener;
    }

    public void init() {
        selected(CN_RECORD_TYPE_TEXT);
    }

    /**
     * Labels the tabs and makes each click call selected with its code; it needs all three
     * TextViews set first.
     */
    private void initViews() {

        mTvText.setText("课文");
        mTvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_RECORD_TYPE_TEXT);
            }
        });

        mTvChar.setText("生字");
        mTvChar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_RECORD_TYPE_CHAR);
            }
        });

        mTvWord.setText("词语");
        mTvWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_RECORD_TYPE_WORD);
            }
        });
    }

    /**
     * All three TextViews must be set before any call. Selecting the current code again returns
     * early, restyling nothing and not notifying the listener. Otherwise every tab is reset to no
     * background and black text before the chosen one is highlighted, so only one tab looks
     * active. A code outside 4 to 6 leaves all tabs plain but is still stored and reported.
     */
    public void selected(int type){
        if (type == mCurrentType) {
            return;
        }
        mCurrentType = type;

        mTvText.setBackgroundDrawable(null);
        mTvChar.setBackgroundDrawable(null);
        mTvWord.setBackgroundDrawable(null);
        mTvText.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvChar.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvWord.setTextColor(mActivity.getResources().getColor(R.color.black));
        switch (mCurrentType) {
            case CN_RECORD_TYPE_TEXT:
                mTvText.setBackgroundResource(R.drawable.ic3_left_01);
                mTvText.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case CN_RECORD_TYPE_CHAR:
                mTvChar.setBackgroundColor(Color.parseColor("#1CAFF6"));
                mTvChar.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case CN_RECORD_TYPE_WORD:
                mTvWord.setBackgroundResource(R.drawable.ic3_right_02);
                mTvWord.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
        }
        if (mOnTypeSelectedListener != null) {
            mOnTypeSelectedListener.onCNTypeSelected(type);
        }
    }

    public interface OnCNTypeSelectedListener {
        public void onCNTypeSelected(int type);
    }
}
