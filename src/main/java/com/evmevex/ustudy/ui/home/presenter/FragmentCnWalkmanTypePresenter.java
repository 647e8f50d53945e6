/*
 * Runs a row of four type tabs (character, word, section and video), keeps one highlighted and
 * switches between the audio and video layouts. Every click goes through selected, which ignores a
 * repeat of the current type, restyles all tabs, toggles the layouts and then notifies
 * OnTypeSelectedListener. All views must be set before init; set the listener first too if it
 * should receive the default section selection that init makes.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

/**
 * 课本随身听
 *
 * @desc : 字词句_视频 逻辑类
 */
public class FragmentCnWalkmanTypePresenter {

    /**
     * Type codes passed to the listener; the first three are also the content types the offline
     * presenter caches.
     */
    public static final int CN_WALKMAN_TYPE_CHAR = 1;
    public static final int CN_WALKMAN_TYPE_WORD = 2;
    public static final int CN_WALKMAN_TYPE_SECTION = 3;
    public static final int CN_WALKMAN_TYPE_VIDEO = 4;


    private Activity mActivity;

    private TextView mTvChar, mTvWord, mTvSection, mTvVideo;
    private View mLayoutAudio,mLayoutVideo;

    private OnTypeSelectedListener mOnTypeSelectedListener;

    /**
     * While false, tab clicks are ignored, but the default selection made by init still runs.
     */
    private boolean mCanClick = true;

    /**
     * -1 matches no type, so the first selected call is never skipped.
     */
    private int mCurrentType = -1;


    public FragmentCnWalkmanTypePresenter(Activity activity){
        mActivity = activity;
    }

    public void  setCanClick(boolean b){
        mCanClick = b;
    }

    public void setTvSection(TextView section){
        mTvSection = section;
    }

    public void setTvChar(TextView tvChar){
        mTvChar = tvChar;
    }

    public void setTvWord(TextView tvWord){
        mTvWord = tvWord;
    }

    public void setTvVideo(TextView tvVideo){
        mTvVideo = tvVideo;
    }

    public void setLayoutAudio(View layoutAudio) { mLayoutAudio = layoutAudio; }

    public void setLayoutVideo(View layoutVideo) { mLayoutVideo = layoutVideo; }


    public void setOnTypeSelectedListener(OnTypeSelectedListener onTypeSelectedListener){
        mOnTypeSelectedListener = onTypeSelectedListener;
    }

    public void init(){
        initViews();
        // Section is the default tab; this also fires the listener with type 3 and false.
        selected(CN_WALKMAN_TYPE_SECTION);
    }

    private void initViews(){


        mTvWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCanClick){
                    selected(CN_WALKMAN_TYPE_WORD);
                }
            }
        });

        mTvChar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCanClick){
                    selected(CN_WALKMAN_TYPE_CHAR);
                }
            }
        });
        mTvSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCanClick){
                    selected(CN_WALKMAN_TYPE_SECTION);
                }
            }
        });
        mTvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCanClick){
                    selected(CN_WALKMAN_TYPE_VIDEO);
                }
            }
        });
    }

    private void selected(int type){
        // Tapping the active tab again does nothing and sends no callback.
        if(type == mCurrentType){
            return;
        }
        mCurrentType = type;
        // Resets every tab first, so only the chosen one is highlighted after the switch.
        mTvSection.setBackground(null);
        mTvChar.setBackground(null);
        mTvWord.setBackground(null);
        mTvVideo.setBackground(null);
        mTvWord.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvChar.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvSection.setTextColor(mActivity.getResources().getColor(R.color.black));
        mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.black));

        // isVideoType reads mCurrentType, already updated above, so the layouts follow the new
        // type: video (4) shows the video layout and hides audio, any other type shows audio.
        mLayoutAudio.setVisibility(isVideoType() ? View.GONE : View.VISIBLE);
        mLayoutVideo.setVisibility(isVideoType() ? View.VISIBLE : View.GONE);

        switch (type){
            case CN_WALKMAN_TYPE_CHAR:
                mTvChar.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvChar.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case CN_WALKMAN_TYPE_WORD:
                mTvWord.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvWord.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case CN_WALKMAN_TYPE_SECTION:
                mTvSection.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvSection.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
            case CN_WALKMAN_TYPE_VIDEO:
                mTvVideo.setBackgroundResource(R.drawable.bg_walkman_type_checked);
                mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.white));
                break;
        }
        if(null != mOnTypeSelectedListener){
            // The listener is called last, after the views are updated, with the new type and
            // whether it is video.
            mOnTypeSelectedListener.onTypeSelected(type, isVideoType());
        }
    }

    private boolean isVideoType(){
        return mCurrentType == CN_WALKMAN_TYPE_VIDEO;
    }

    public interface  OnTypeSelectedListener{
        void onTypeSelected(int type, boolean isVideoType);
    }
}
