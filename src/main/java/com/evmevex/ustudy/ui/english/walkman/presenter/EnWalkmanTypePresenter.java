/*
 * Manages a three-way tab for word, section and video modes. It styles the chosen tab and switches
 * between the audio and video areas. All five views must be set through the setters before init(),
 * which wires each tab's click and selects word mode. Every change goes through selected(): it
 * ignores a repeat of the current type, resets all tabs, highlights the new one, and tells the
 * listener the type and whether it is video.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class EnWalkmanTypePresenter {
    private Activity mActivity;
    /**
     * -1 matches none of the type constants, so the first selected() call with any of them always
     * goes through.
     */
    private int mCurrentType = -1;
    private TextView mTvWord;
    private TextView mTvSection;
    private TextView mTvVideo;
    private View mLayoutVideo;
    private View mLayoutAudio;

    public final static int EN_WALKMAN_TYPE_WORD = 1;
    public final static int EN_WALKMAN_TYPE_SECTION = 2;
    /**
     * The values are not consecutive, and other code compares against them; for example, the unit
     * popup shows modules only for EN_WALKMAN_TYPE_SECTION.
     */
    public final static int EN_WALKMAN_TYPE_VIDEO = 5;

    private OnTypeSelectedListener mOnTypeSelectedListener;

    public EnWalkmanTypePresenter(Activity activity) {
        mActivity = activity;
    }

    public void setTvWord(TextView mTvWord) {
        this.mTvWord = mTvWord;
    }

    public void setTvSection(TextView mTvSection) {
        this.mTvSection = mTvSection;
    }

    public void setTvVideo(TextView mTvVideo) {
        this.mTvVideo = mTvVideo;
    }

    public void setLayoutAudio(View mLayoutAudio) {
        this.mLayoutAudio = mLayoutAudio;
    }

    public void setLayoutVideo(View mLayoutVideo) {
        this.mLayoutVideo = mLayoutVideo;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener mOnTypeSelectedListener) {
        this.mOnTypeSelectedListener = mOnTypeSelectedListener;
    }

    public void init() {
        initViews();
        selected(EN_WALKMAN_TYPE_WORD);
    }

    private void initViews() {
        mTvWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(EN_WALKMAN_TYPE_WORD);
            }
        });

        mTvSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(EN_WALKMAN_TYPE_SECTION);
            }
        });

        mTvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected(EN_WALKMAN_TYPE_VIDEO);
            }
        });
    }

    /**
     * A repeat of the current type returns before any styling or callback, so tapping the active
     * tab does nothing.
     */
    public void selected(int type) {
        if (type == mCurrentType) {
            return;
        }
        // Stored before the visibility lines because isVideoType() reads this field, not the
        // argument.
        mCurrentType = type;
        mTvWord.setBackgroundDrawable(null);
        mTvSection.setBackgroundDrawable(null);
        mTvVideo.setBackgroundDrawable(null);
        mTvWord.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvSection.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.black));
        // The two areas are exclusive: type 5 hides the audio area and shows the video area, while
        // types 1 and 2 do the reverse.
        mLayoutAudio.setVisibility(isVideoType() ? View.GONE : View.VISIBLE);
        mLayoutVideo.setVisibility(isVideoType() ? View.VISIBLE : View.GONE);

        // A type with no case, such as 3, leaves every tab unhighlighted but is still stored and
        // reported to the listener.
        switch (type) {
            case EN_WALKMAN_TYPE_WORD:
                mTvWord.setBackgroundResource(R.drawable.ic3_left_01);
                mTvWord.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case EN_WALKMAN_TYPE_SECTION:
                mTvSection.setBackgroundColor(Color.parseColor("#1CAFF6"));
                mTvSection.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case EN_WALKMAN_TYPE_VIDEO:
                mTvVideo.setBackgroundResource(R.drawable.ic3_right_02);
                mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
        }

        if (mOnTypeSelectedListener != null) {
            mOnTypeSelectedListener.onTypeSelected(type, isVideoType());
        }
    }

    private boolean isVideoType() {
        return mCurrentType == EN_WALKMAN_TYPE_VIDEO;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type, boolean isVideoType);
    }

}
