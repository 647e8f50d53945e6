/*
 * Drives a two-page ViewPager: page 0 is a cover fragment and page 1 is a lyrics fragment, with a
 * row of two dot indicators that follow the selected page. Both fragments get the shared audio
 * presenter. The refresh, error, select, play and stop calls are passed on to whichever fragment
 * handles them. The ViewPager and indicator layout must be set before init, and every forwarding
 * method except setType dereferences the fragments, so they only work after init has created them.
 * destroy detaches the page listener that init adds.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.adapter.EnWalkmanFragmentAdapter;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.ui.home.fragment.FragmentCnWalkmanCoverFragment;
import com.evmevex.ustudy.ui.home.fragment.FragmentCnWalkmanLrcFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本随身听
 *
 * @desc : 课本随身听歌词页逻辑类
 */
public class FragmentCnWalkmanLrcPresenter {

    private FragmentActivity mActivity;

    private ViewPager mVpLrc;
    private LinearLayout mLayoutIndicator;

    private FragmentCnWalkmanLrcFragment mLrcFragment;
    private FragmentCnWalkmanCoverFragment mCoverFragment;

    private FragmentCnWalkmanAudioPresenter mAudioPresenter;


    /**
     * The activity supplies the fragment manager, resources and the context handed to the
     * fragments; the audio presenter is passed to both pages in init.
     */
    public FragmentCnWalkmanLrcPresenter(FragmentActivity activity, FragmentCnWalkmanAudioPresenter audioPresenter){
        mActivity = activity;
        mAudioPresenter = audioPresenter;
    }

    public void setViewPager(ViewPager vp){
        mVpLrc = vp;
    }

    public void setLayoutIndicator(LinearLayout layout){
        mLayoutIndicator = layout;
    }

    public void init(){
        initViews();
    }

    /**
     * 刷新歌词页和封面页
     */
    public void invalidate(String bookCover, int bookId) {
        // The lyrics page redraws from the activity alone, while the cover page also needs the
        // book cover and id to show.
        mLrcFragment.invalidate(mActivity);
        mCoverFragment.invalidate(mActivity, bookCover, bookId);
    }

    public void onDataError(int bookId, int type){
        mLrcFragment.onDataError(mActivity, bookId, type);
    }

    public void setType(int type){
        // Only this forwarder tolerates a call before init; the type is dropped if the lyrics
        // fragment does not exist yet.
        if (null != mLrcFragment){
            mLrcFragment.setType(type);
        }
    }

    public void onAudioSelect(int position){
        mLrcFragment.onAudioSelect(position);
    }

    public void onAudioPlay(){
        mCoverFragment.onAudioPlay();
    }

    public void onAudioStop(){
        mCoverFragment.onAudioStop();
    }

    private void initViews(){
        mCoverFragment = new FragmentCnWalkmanCoverFragment();
        mLrcFragment = new FragmentCnWalkmanLrcFragment();
        mCoverFragment.setAudioPresenter(mAudioPresenter);
        mLrcFragment.setAudioPresenter(mAudioPresenter);
        // List order fixes the page indexes, cover 0 and lyrics 1, which the dot indicators and
        // setCurrentItem(1) rely on.
        List<BaseFragment> mFragments = new ArrayList<>(2);
        mFragments.add(mCoverFragment);
        mFragments.add(mLrcFragment);
        buildIndicatorLayout();
        EnWalkmanFragmentAdapter mFragmentAdapter =
                new EnWalkmanFragmentAdapter(
                        mActivity.getSupportFragmentManager(), mFragments);
        // The listener goes on before the adapter so page selections move the dots; the pager then
        // opens on the lyrics page.
        mVpLrc.addOnPageChangeListener(onPageChangeListener);
        mVpLrc.setAdapter(mFragmentAdapter);
        mVpLrc.setCurrentItem(1);
    }

    /**
     * 创建 pager 指示器布局
     */
    private void buildIndicatorLayout() {
        // Converts 4 dp to pixels with rounding: density 2.0 gives 4*2+0.5=8.5, cast to 8; density
        // 1.5 gives 6.5, cast to 6.
        int margin =
                (int) (4 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < 2; i++) {
            ImageView mImageView = new ImageView(mActivity);
            mImageView.setImageResource(R.drawable.mission_progress_oval);
            mImageView.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mImageView.setAdjustViewBounds(true);
            // Padding on both sides puts 2*margin pixels between neighbouring dots.
            mImageView.setPadding(margin, 0, margin, 0);
            mLayoutIndicator.addView(mImageView);
        }
        // Focuses the second dot to match the pager opening on page 1.
        setIndicator(1);
    }

    /**
     * 设置切换时tab容器 item的指示效果
     */
    private void setIndicator(int position) {
        // Only two dots exist, so positions 2 and above are ignored.
        if(position >= 2){
            return;
        }
        for (int i = 0; i < 2; i++) {
            // Children 0 and 1 of the indicator layout are expected to be the dots added in
            // buildIndicatorLayout.
            ImageView indicatorView =
                    (ImageView) mLayoutIndicator.getChildAt(i);
            if (i == position) {
                indicatorView.setImageResource(R.drawable.mission_progress_oval_focused);
            } else {
                indicatorView.setImageResource(R.drawable.mission_progress_oval);
            }
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(
                        int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    setIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    public void destroy() {
        // Removes every page-change listener on the pager, not only the one added in init.
        mVpLrc.clearOnPageChangeListeners();
    }
}
