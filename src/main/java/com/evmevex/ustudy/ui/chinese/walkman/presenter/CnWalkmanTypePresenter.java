/*
 * Keeps a four-way tab choice between section, char, word and video and mirrors it in the views.
 * All four tabs and both layouts must be injected before init, which wires the clicks and selects
 * section by default. Each new selection resets all tabs to black with no background, highlights
 * the chosen one, shows either the audio or the video layout, and tells the listener the type and
 * whether it is video. Selecting the current tab again does nothing.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evmevex.ustudy.R;

/**
 * @Description: MVP P层
 */
public class CnWalkmanTypePresenter {

  /**
   * Types 1 to 3 are also the values used in CnWalkmanOfflinePresenter's cache keys; video is
   * never cached there.
   */
  public static final int CN_WALKMAN_TYPE_CHAR = 1;
  public static final int CN_WALKMAN_TYPE_WORD = 2;
  public static final int CN_WALKMAN_TYPE_SECTION = 3;
  public static final int CN_WALKMAN_TYPE_VIDEO = 4;

  /**
   * -1 means nothing is selected yet, so the first selected call, including the default from init,
   * always goes through.
   */
  private int mCurrentType = -1;

  private TextView mTvSection;
  private TextView mTvChar;
  private TextView mTvWord;
  private TextView mTvVideo;
  private Activity mActivity;
  private OnTypeSelectedListener mOnTypeSelectedListener;
  private View mLayoutAudio;
  private View mLayoutVideo;

  public CnWalkmanTypePresenter(Activity activity) {
    mActivity = activity;
  }

  public void setTvSection(TextView tvSection) {
    mTvSection = tvSection;
  }

  public void setTvChar(TextView tvChar) {
    mTvChar = tvChar;
  }

  public void setTvWord(TextView tvWord) {
    mTvWord = tvWord;
  }

  public void setTvVideo(TextView tvVideo) {
    mTvVideo = tvVideo;
  }

  public void setLayoutAudio(View layoutAudio) {
    mLayoutAudio = layoutAudio;
  }

  public void setLayoutVideo(View layoutVideo) {
    mLayoutVideo = layoutVideo;
  }

  public void setOnTypeSelectedListener(OnTypeSelectedListener onTypeSelectedListener) {
    mOnTypeSelectedListener = onTypeSelectedListener;
  }

  public void init() {
    initViews();
    // The listener is notified from selected, so one set before init receives the initial section
    // choice and one set after does not.
    selected(CN_WALKMAN_TYPE_SECTION);
  }

  private void initViews() {
    mTvWord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selected(CN_WALKMAN_TYPE_WORD);
      }
    });
    mTvChar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selected(CN_WALKMAN_TYPE_CHAR);
      }
    });
    mTvSection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selected(CN_WALKMAN_TYPE_SECTION);
      }
    });
    mTvVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selected(CN_WALKMAN_TYPE_VIDEO);
      }
    });
  }

  private void selected(int type) {
    // Repeated taps on the active tab neither redraw nor notify the listener.
    if (type == mCurrentType) {
      return;
    }

    mCurrentType = type;
    // 清空选择状态
    mTvSection.setBackgroundDrawable(null);
    mTvChar.setBackgroundDrawable(null);
    mTvWord.setBackgroundDrawable(null);
    mTvVideo.setBackgroundDrawable(null);

    mTvWord.setTextColor(mActivity.getResources().getColor(R.color.black));
    mTvChar.setTextColor(mActivity.getResources().getColor(R.color.black));
    mTvSection.setTextColor(mActivity.getResources().getColor(R.color.black));
    mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.black));

    // isVideoType reads mCurrentType, which is already updated above, so both layouts follow the
    // new type.
    mLayoutAudio.setVisibility(isVideoType() ? View.GONE : View.VISIBLE);
    mLayoutVideo.setVisibility(isVideoType() ? View.VISIBLE : View.GONE);
    // 设置选中状态
    switch (type) {
      case CN_WALKMAN_TYPE_WORD:
        // Word and char are highlighted with a plain colour, while section and video use drawable
        // resources.
        mTvWord.setBackgroundColor(Color.parseColor("#1CAFF6"));
        mTvWord.setTextColor(mActivity.getResources().getColor(R.color.white));
        break;
      case CN_WALKMAN_TYPE_CHAR:
        mTvChar.setBackgroundColor(Color.parseColor("#1CAFF6"));
        mTvChar.setTextColor(mActivity.getResources().getColor(R.color.white));
        break;
      case CN_WALKMAN_TYPE_SECTION:
        mTvSection.setBackgroundResource(R.drawable.ic3_left_01);
        mTvSection.setTextColor(mActivity.getResources().getColor(R.color.white));
        break;
      case CN_WALKMAN_TYPE_VIDEO:
        mTvVideo.setBackgroundResource(R.drawable.ic3_right_02);
        mTvVideo.setTextColor(mActivity.getResources().getColor(R.color.white));
        break;
      default:

        break;
    }
    // 回调
    if (mOnTypeSelectedListener != null) {
      // isVideo is true only for type 4.
      mOnTypeSelectedListener.onTypeSelected(type, isVideoType());
    }
  }

  private boolean isVideoType() {
    return mCurrentType == CN_WALKMAN_TYPE_VIDEO;
  }

  public interface OnTypeSelectedListener {
    void onTypeSelected(int type, boolean isVideo);
  }
}
