/*
 * Drives a two-tab switch between the spelling and word-recite wrong-word pages. Selecting a tab
 * restyles both tab labels, shows only the matching layout and reports the type to an optional
 * listener. The constants 1 and 2 are also the type codes the two list presenters send to
 * WrongWordApi. All four view setters must run before init, because init binds click listeners and
 * selects the spelling tab.
 */
package com.evmevex.ustudy.ui.english.correctWord.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class EnWrongWordTypePresenter {
    public static final int EN_WRONG_WORD_TYPE_SPELL = 1;
    public static final int EN_WRONG_WORD_TYPE_WORD_RECITE = 2;

    private Activity mActivity;
    private TextView mTvSpell;
    private TextView mTvWordRecite;
    private View mLayoutSpell;
    private View mLayoutWordRecite;

    /**
     * Starts at -1 so the first selected call from init is not skipped by the same-type check.
     */
    private int mCurrentType = -1;

    public EnWrongWordTypePresenter(Activity activity) {
        mActivity = activity;
    }

    public void setTvSpell(TextView tvSpell) {
        mTvSpell = tvSpell;
    }

    public void setTvWordRecite(TextView tvWordRecite) {
        mTvWordRecite = tvWordRecite;
    }

    public void setLayoutSpell(View layoutSpell) {
        mLayoutSpell = layoutSpell;
    }

    public void setLayoutWordRecite(View layoutWordRecite) {
        mLayoutWordRecite = layoutWordRecite;
    }

    private OnTypeSelectedListener mOnTypeSelectedListener;

    public void setOnTypeSelectedListener(OnTypeSelectedListener onTypeSelectedListener) {
        mOnTypeSelectedListener = onTypeSelectedListener;
    }

    /**
     * If a listener is already set, it receives the initial spelling selection; a listener set
     * after init misses it.
     */
    public void init() {
        initViews();
        selected(EN_WRONG_WORD_TYPE_SPELL);
    }

    public boolean isSpell() {
        return mCurrentType == EN_WRONG_WORD_TYPE_SPELL;
    }

    public boolean isWordRecite() {
        return mCurrentType == EN_WRONG_WORD_TYPE_WORD_RECITE;
    }

    private void initViews() {
        mTvSpell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(EN_WRONG_WORD_TYPE_SPELL);
            }
        });

        mTvWordRecite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(EN_WRONG_WORD_TYPE_WORD_RECITE);
            }
        });
    }

    /**
     * Selecting the current type again returns with no restyle and no callback. For example,
     * selected(2) while on 1 resets both tabs and layouts, highlights the recite tab, shows its
     * layout and reports 2, and a second selected(2) does nothing.
     */
    public void selected(int type) {
        if(type == mCurrentType) {
            return;
        }

        mCurrentType = type;

        // Both tabs and both layouts are reset first, so exactly one tab ends up highlighted for a
        // known type.
        mTvSpell.setBackground(null);
        mTvWordRecite.setBackground(null);
        mTvSpell.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvWordRecite.setTextColor(mActivity.getResources().getColor(R.color.black));

        mLayoutSpell.setVisibility(View.GONE);
        mLayoutWordRecite.setVisibility(View.GONE);
        // Any other type leaves both layouts hidden and both tabs plain, but it is still stored
        // and reported to the listener.
        switch (type) {
            case EN_WRONG_WORD_TYPE_SPELL:
                mTvSpell.setBackgroundResource(R.drawable.ic3_left_01);
                mTvSpell.setTextColor(mActivity.getResources().getColor(R.color.white));
                mLayoutSpell.setVisibility(View.VISIBLE);
                break;
            case EN_WRONG_WORD_TYPE_WORD_RECITE:
                mTvWordRecite.setBackgroundResource(R.drawable.ic3_right_02);
                mTvWordRecite.setTextColor(mActivity.getResources().getColor(R.color.white));
                mLayoutWordRecite.setVisibility(View.VISIBLE);
                break;
        }

        if (mOnTypeSelectedListener != null) {
            mOnTypeSelectedListener.onTypeSelected(type);
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type);
    }
}
