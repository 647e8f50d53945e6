/*
 * Drives a four-tab switch among wrong-word categories: each tab label selects one type, which
 * highlights that label, shows its content layout and hides the other three. All eight views must
 * be passed in through the setters before init, because initViews and selected touch every one of
 * them. init attaches the click handlers and then selects the char-know type. Each later
 * selection, whether from a click or a direct call, goes through selected, which records the type
 * in mCurrentType for the is* queries and reports it to the optional listener.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class CnWrongWordTypePresenter {

    private Activity mActivity;
    private TextView mTvCharKnow;
    private TextView mTvWordSelect;
    private TextView mTvWordKnow;
    private TextView mTvDictation;
    private View mLayoutCharKnow;
    private View mLayoutWordSelect;
    private View mLayoutWordKnow;
    private View mLayoutDictation;

    /**
     * Type codes stored in mCurrentType and handed to the listener; selected treats any other
     * value as no tab.
     */
    public static final int CN_WRONG_WORD_TYPE_DICTATION = 1;
    public static final int CN_WRONG_WORD_TYPE_CHAR_KNOW = 3;
    public static final int CN_WRONG_WORD_TYPE_WORD_SELECT = 4;
    public static final int CN_WRONG_WORD_TYPE_WORD_KNOW = 5;

    /**
     * -1 matches none of the type codes, so the first selected call, made by init, always passes
     * the equality check.
     */
    private int mCurrentType = -1;

    public CnWrongWordTypePresenter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setTvCharKnow(TextView mTvCharKnow) {
        this.mTvCharKnow = mTvCharKnow;
    }

    public void setTvWordSelect(TextView mTvWordSelect) {
        this.mTvWordSelect = mTvWordSelect;
    }

    public void setTvWordKnow(TextView mTvWordKnow) {
        this.mTvWordKnow = mTvWordKnow;
    }

    public void setTvDictation(TextView mTvDictation) {
        this.mTvDictation = mTvDictation;
    }

    public void setLayoutCharKnow(View mLayoutCharKnow) {
        this.mLayoutCharKnow = mLayoutCharKnow;
    }

    public void setLayoutWordSelect(View mLayoutWordSelect) {
        this.mLayoutWordSelect = mLayoutWordSelect;
    }

    public void setLayoutWordKnow(View mLayoutWordKnow) {
        this.mLayoutWordKnow = mLayoutWordKnow;
    }

    public void setLayoutDictation(View mLayoutDictation) {
        this.mLayoutDictation = mLayoutDictation;
    }

    /**
     * Handlers are attached before the first selection, so every tab is clickable once the
     * char-know tab is shown.
     */
    public void init() {
        initViews();
        selected(CN_WRONG_WORD_TYPE_CHAR_KNOW);
    }

    public boolean isCharKnow() {
        return mCurrentType == CN_WRONG_WORD_TYPE_CHAR_KNOW;
    }

    public boolean isWordSelect() {
        return mCurrentType == CN_WRONG_WORD_TYPE_WORD_SELECT;
    }

    public boolean isWordKnow() {
        return mCurrentType == CN_WRONG_WORD_TYPE_WORD_KNOW;
    }

    public boolean isDictation() {
        return mCurrentType == CN_WRONG_WORD_TYPE_DICTATION;
    }

    private void initViews() {
        mTvCharKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_WRONG_WORD_TYPE_CHAR_KNOW);
            }
        });
        mTvWordSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_WRONG_WORD_TYPE_WORD_SELECT);
            }
        });
        mTvWordKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_WRONG_WORD_TYPE_WORD_KNOW);
            }
        });
        mTvDictation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(CN_WRONG_WORD_TYPE_DICTATION);
            }
        });
    }

    public void selected(int type) {
        // Repeating the current type returns here, so tapping the active tab neither redraws nor
        // calls the listener again.
        if (type == mCurrentType) {
            return;
        }
        mCurrentType = type;

        // Every tab is first reset to no background, black text and a hidden layout, so only the
        // case below ends up highlighted. With a value outside the four codes, such as 2, all tabs
        // stay reset, mCurrentType becomes 2, every is* query returns false and the listener still
        // receives 2.
        mTvCharKnow.setBackground(null);
        mTvWordSelect.setBackground(null);
        mTvWordKnow.setBackground(null);
        mTvDictation.setBackground(null);

        mTvCharKnow.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvWordSelect.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvWordKnow.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvDictation.setTextColor(mActivity.getResources().getColor(R.color.black));

        mLayoutCharKnow.setVisibility(View.GONE);
        mLayoutWordSelect.setVisibility(View.GONE);
        mLayoutWordKnow.setVisibility(View.GONE);
        mLayoutDictation.setVisibility(View.GONE);

        switch (type) {
            case CN_WRONG_WORD_TYPE_CHAR_KNOW:
                // The char-know and dictation tabs use drawable backgrounds, while the two middle
                // tabs get a solid color parsed from a hex string.
                mTvCharKnow.setBackgroundResource(R.drawable.ic3_left_01);
                mTvCharKnow.setTextColor(mActivity.getResources().getColor(R.color.white));
                mLayoutCharKnow.setVisibility(View.VISIBLE);
                break;

            case CN_WRONG_WORD_TYPE_WORD_SELECT:
                mTvWordSelect.setBackgroundColor(Color.parseColor("#1CAFF6"));
                mTvWordSelect.setTextColor(mActivity.getResources().getColor(R.color.white));
                mLayoutWordSelect.setVisibility(View.VISIBLE);
                break;

            case CN_WRONG_WORD_TYPE_WORD_KNOW:
                mTvWordKnow.setBackgroundColor(Color.parseColor("#1CAFF6"));
                mTvWordKnow.setTextColor(mActivity.getResources().getColor(R.color.white));
                mLayoutWordKnow.setVisibility(View.VISIBLE);
                break;

            case CN_WRONG_WORD_TYPE_DICTATION:
                mTvDictation.setBackgroundResource(R.drawable.ic3_right_02);
                mTvDictation.setTextColor(mActivity.getResources().getColor(R.color.white));
                mLayoutDictation.setVisibility(View.VISIBLE);
                break;
        }

        // The listener is optional; one registered after init does not hear about the initial
        // char-know selection.
        if (mOnTypeSelectedListener != null) {
            mOnTypeSelectedListener.onTypeSelected(type);
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }

    private OnTypeSelectedListener mOnTypeSelectedListener;

    public void setOnTypeSelectedListener(OnTypeSelectedListener mOnTypeSelectedListener) {
        this.mOnTypeSelectedListener = mOnTypeSelectedListener;
    }
}
