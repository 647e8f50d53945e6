/*
 * Acts as a three-tab selector for word, section and video modes, and switches between the audio
 * layout and the video layout. All five views must be set before init, which wires the tab clicks
 * and selects the word type. selected clears every tab, highlights the chosen one, toggles the two
 * layouts and notifies the listener with the type and a video flag. mCanClick gates only user
 * taps; direct calls to selected always run.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class FragmentEnWalkmanTypePresenter {
    private Activity mActivity;
    /**
     * When false, tab taps are ignored, but programmatic calls to selected still apply.
     */
    private boolean mCanClick = true;
    /**
     * Starts at -1 so the first selected(EN_WALKMAN_TYPE_WORD) from init is not skipped by the
     * equality check.
     */
    private int mCurrentType = -1;
    private TextView mTvWord;
    private TextView mTvSection;
    private TextView mTvVideo;
    private View mLayoutAudio;
    private View mLayoutVideo;

    public static final int EN_WALKMAN_TYPE_WORD = 1;
    /**
     * FragmentEnWalkmanSwitchUnitPresenter compares against this value to decide whether modules
     * are shown.
     */
    public static final int EN_WALKMAN_TYPE_SECTION = 2;
    public static final int EN_WALKMAN_TYPE_VIDEO = 5;

    public FragmentEnWalkmanTypePresenter(Activity activity) {
        this.mActivity = activity;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int type, boolean isVideoType);
    }

    /**
     * Must be set before init, or the listener misses the initial word selection.
     */
    private OnTypeSelectedListener mOnTypeSelectedListener;

    public void setCanClick(boolean canClick) {
        this.mCanClick = canClick;
    }

    public void setTvWord(TextView tvWord) {
        this.mTvWord = tvWord;
    }

    public void setTvSection(TextView tvSection) {
        this.mTvSection = tvSection;
    }

    public void setTvVideo(TextView tvVideo) {
        this.mTvVideo = tvVideo;
    }

    public void setLayoutAudio(View layoutAudio) {
        this.mLayoutAudio = layoutAudio;
    }

    public void setLayoutVideo(View layoutVideo) {
        this.mLayoutVideo = layoutVideo;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.mOnTypeSelectedListener = listener;
    }

    public void init() {
        initViews();
        selected(EN_WALKMAN_TYPE_WORD);
    }

    private void initViews() {
        mTvWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanClick) {
                    selected(EN_WALKMAN_TYPE_WORD);
                }
            }
        });
        mTvSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanClick) {
                    selected(EN_WALKMAN_TYPE_SECTION);
                }
            }
        });
        mTvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanClick) {
                    selected(EN_WALKMAN_TYPE_VIDEO);
                }
            }
        });
    }

    /**
     * Selecting the current type again returns early, with no view changes and no listener call.
     * mCurrentType is assigned before isVideoType is used, because isVideoType reads the field.
     * For example, selected(5) hides the audio layout, shows the video layout, highlights the
     * video tab and calls onTypeSelected(5, true). An unknown type leaves every tab cleared and
     * the audio layout visible, but still notifies the listener.
     */
    public void selected(int type) {
        if (type == mCurrentType) return;
        mCurrentType = type;
        mTvWord.setBackground(null);
        mTvSection.setBackground(null);
        mTvVideo.setBackground(null);
        mTvWord.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvSection.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.black));

        mLayoutAudio.setVisibility(isVideoType() ? View.GONE : View.VISIBLE);
        mLayoutVideo.setVisibility(isVideoType() ? View.VISIBLE : View.GONE);

        switch (type) {
            case EN_WALKMAN_TYPE_WORD:// 听单词
                mTvWord.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvWord.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case EN_WALKMAN_TYPE_SECTION:// 听课文
                mTvSection.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvSection.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case EN_WALKMAN_TYPE_VIDEO:// 看视频
                mTvVideo.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
        if (mOnTypeSelectedListener != null) {
            mOnTypeSelectedListener.onTypeSelected(type, isVideoType());
        }
    }

    /**
     * Reads the stored mCurrentType, so it must only be called after selected has updated it.
     */
    private boolean isVideoType() {
        return mCurrentType == EN_WALKMAN_TYPE_VIDEO;
    }
}
