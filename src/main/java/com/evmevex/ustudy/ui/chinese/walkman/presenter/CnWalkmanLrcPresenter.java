/*
 * Builds the walkman's two-page pager, with a cover page at 0 and a lyrics page at 1, and a row of
 * dots that follows the selected page. Both fragments share the CnWalkmanAudioPresenter. Events
 * the activity forwards here (invalidate, onDataError, onAudioSelect, onAudioPlay, onAudioStop) go
 * straight to the matching fragment. setViewPager and setLayoutIndicator must be called before
 * init, and the forwarding methods need the fragments that init creates.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.adapter.EnWalkmanFragmentAdapter;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.ui.chinese.walkman.fragment.CnWalkmanCoverFragment;
import com.evmevex.ustudy.ui.chinese.walkman.fragment.CnWalkmanLrcFragment;

import java.util.ArrayList;
import java.util.List;

public class CnWalkmanLrcPresenter  {

    private FragmentActivity mActivity;
    private ViewPager mVpLrc;
    private LinearLayout mLayoutIndicator;

    private CnWalkmanCoverFragment mCoverFragment;
    private CnWalkmanLrcFragment mLrcFragment;
    private CnWalkmanAudioPresenter mAudioPresenter;

    public CnWalkmanLrcPresenter(FragmentActivity activity, CnWalkmanAudioPresenter audioPresenter) {
        mActivity = activity;
        mAudioPresenter = audioPresenter;
    }

    public void setViewPager(ViewPager vpLrc) {
        mVpLrc = vpLrc;
    }

    public void setLayoutIndicator(LinearLayout layoutIndicator) {
        mLayoutIndicator = layoutIndicator;
    }

    public void init() {
        initViews();
    }
    public void invalidate(String bookCover,int bookId){
        mLrcFragment.invalidate(mActivity);
        mCoverFragment.invalidate(mActivity,bookCover,bookId);
    }
    public void onDataError(int bookId,int moduleType){
        mLrcFragment.onDataError(mActivity,bookId,moduleType);
    }

    /**
     * This is the only forwarder that checks for a missing fragment, so it can be called before
     * init.
     */
    public void setType(int moduleType){
        if(mLrcFragment!=null)
            mLrcFragment.setType(moduleType);
    }

    /**
     * 切换播放文件
     */
    public void onAudioSelect(int selectIndex) {
        // Selection changes go to the lyrics page, while play and stop go to the cover page.
        mLrcFragment.onAudioSelect(selectIndex);
    }

    /**
     * 播放文件
     */
    public void onAudioPlay() {
        mCoverFragment.onAudioPlay();
    }

    /**
     * 停止播放文件
     */
    public void onAudioStop() {
        mCoverFragment.onAudioStop();
    }


    private void initViews() {
        mCoverFragment = new CnWalkmanCoverFragment();
        mLrcFragment = new CnWalkmanLrcFragment();
        mCoverFragment.setAudioPresenter(mAudioPresenter);
        mLrcFragment.setAudioPresenter(mAudioPresenter);

        int pageCount = 2;
        List<BaseFragment> list = new ArrayList<>(pageCount);
        list.add(mCoverFragment);
        list.add(mLrcFragment);

        // The dots are added before the listener and adapter are set, so onPageSelected always
        // finds both children.
        buildIndicatorLayout();

        EnWalkmanFragmentAdapter adapter = new EnWalkmanFragmentAdapter(mActivity.getSupportFragmentManager(), list);
        mVpLrc.addOnPageChangeListener(onPageChangeListener);
        mVpLrc.setAdapter(adapter);
        // Opens on the lyrics page, and the indicator already marks page 1 to match.
        mVpLrc.setCurrentItem(1);
    }

    private void buildIndicatorLayout() {
        int pageCount = 2;
        ViewGroup.LayoutParams layoutParams;
        float scale = mActivity.getResources().getDisplayMetrics().density;
        // Converts 4 dp to pixels with rounding: at density 2.0, 4 × 2 + 0.5 = 8.5 truncates to 8.
        int padding = (int) (4.0f * scale + 0.5f);
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageResource(R.drawable.mission_progress_oval);
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(padding, 0, padding, 0);

            mLayoutIndicator.addView(imageView);
        }
        setIndicator(1);
    }

    private void setIndicator(int selectIndex) {
        // Indexes of 2 or more are ignored, leaving the dots as they were.
        if (selectIndex < 2) {
            for (int i = 0; i < 2; i++) {
                ImageView imageView = (ImageView) mLayoutIndicator.getChildAt(i);
                if (i == selectIndex)
                    imageView.setImageResource(R.drawable.mission_progress_oval_focused);
                else
                    imageView.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            setIndicator(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * 在销毁activity时调用
     */
    public void destroy() {
        // Removes the page listeners, including the indicator one; the adapter and fragments stay
        // on the pager.
        mVpLrc.clearOnPageChangeListeners();
    }

}
