/*
 * Builds a two-page ViewPager with a cover page at index 0 and a lyrics page at index 1, and a row
 * of two dots that shows which page is selected. Both fragments get the same audio presenter.
 * setViewPager and setLayoutIndicator must be called before init, because initViews uses those
 * views directly. The invalidate, playAudio, startWalkman and stopWalkman calls pass straight
 * through to the fragments, so they need init to have run first. destroy only detaches the page
 * listeners.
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
import com.evmevex.ustudy.ui.home.fragment.FragmentEnWalkmanCoverFragment;
import com.evmevex.ustudy.ui.home.fragment.FragmentEnWalkmanLrcFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentEnWalkmanLrcPresenter {
    private FragmentActivity mActivity;
    private FragmentEnWalkmanAudioPresenter mAudioPresenter;
    private LinearLayout mLayoutIndicator;
    private ViewPager mVpLrc;
    private FragmentEnWalkmanLrcFragment mLrcFragment;
    private FragmentEnWalkmanCoverFragment mCoverFragment;

    /**
     * The activity supplies the fragment manager and resources and is passed on to the fragments'
     * invalidate calls; the audio presenter is handed to both pages in initViews.
     */
    public FragmentEnWalkmanLrcPresenter(FragmentActivity activity,
                                         FragmentEnWalkmanAudioPresenter audioPresenter) {
        this.mActivity = activity;
        this.mAudioPresenter = audioPresenter;
    }

    public void setViewPager(ViewPager viewpager) {
        this.mVpLrc = viewpager;
    }

    public void setLayoutIndicator(LinearLayout layoutIndicator) {
        this.mLayoutIndicator = layoutIndicator;
    }

    public void init() {
        initViews();
    }

    /**
     * Refreshes both pages: the lyrics page reloads from the activity alone, and the cover page
     * gets the given cover and book id.
     */
    public void invalidate(String bookCover, int bookId) {
        mLrcFragment.invalidate(mActivity);
        mCoverFragment.invalidate(mActivity, bookCover, bookId);
    }

    /**
     * Reloads only the lyrics page for the given book and type; the cover page keeps what it
     * shows.
     */
    public void invalidate(int bookId, int type) {
        mLrcFragment.invalidate(mActivity, bookId, type);
    }

    /**
     * This is the only forwarding method with a null check, so calling it before init does nothing
     * instead of failing.
     */
    public void setType(int type) {
        if (mLrcFragment != null) {
            mLrcFragment.setType(type);
        }
    }

    public void playAudio(int index) {
        mLrcFragment.playAudio(index);
    }

    public void startWalkman() {
        mCoverFragment.startWalkman();
    }

    public void stopWalkman() {
        mCoverFragment.stopWalkman();
    }

    /**
     * Both fragments receive the audio presenter before the adapter is attached. The dots are
     * built before the listener is added and the current item is set, so any onPageSelected
     * callback already finds two children. setCurrentItem(1) opens the lyrics page, which matches
     * the setIndicator(1) call in buildIndicatorLayout.
     */
    private void initViews() {
        mCoverFragment = new FragmentEnWalkmanCoverFragment();
        mLrcFragment = new FragmentEnWalkmanLrcFragment();
        mCoverFragment.setAudioPresenter(mAudioPresenter);
        mLrcFragment.setAudioPresenter(mAudioPresenter);
        List<BaseFragment> fragmentList = new ArrayList<>(2);
        fragmentList.add(mCoverFragment);
        fragmentList.add(mLrcFragment);
        buildIndicatorLayout();
        EnWalkmanFragmentAdapter mAdapterContainer = new EnWalkmanFragmentAdapter(mActivity.getSupportFragmentManager(), fragmentList);
        mVpLrc.addOnPageChangeListener(onPageChangeListener);
        mVpLrc.setAdapter(mAdapterContainer);
        mVpLrc.setCurrentItem(1);
    }

    /**
     * Only onPageSelected does any work; it keeps the focused dot in step with the visible page.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setIndicator(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The 4dp side padding is converted to pixels with rounding. At density 2.0 that is (int)(8.0
     * + 0.5) = 8px, and at density 3.0 it is (int)(12.5) = 12px. Two dots are added, and dot 1
     * starts focused for the lyrics page.
     */
    private void buildIndicatorLayout() {
        int indicatorCnt = 2;
        float scale = mActivity.getResources().getDisplayMetrics().density;
        int padding = (int) (4.0f * scale + 0.5f);
        for (int i = 0; i < indicatorCnt; i++) {
            ImageView indicator = new ImageView(mActivity);
            indicator.setImageResource(R.drawable.mission_progress_oval);
            indicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            indicator.setAdjustViewBounds(true);
            indicator.setPadding(padding, 0, padding, 0);
            mLayoutIndicator.addView(indicator);
        }
        setIndicator(1);
    }

    /**
     * Expects the indicator layout to hold exactly two ImageView children. Positions 2 and above
     * are ignored, and for 0 or 1 exactly one dot gets the focused drawable.
     */
    private void setIndicator(int position) {
        if (position < 2) {
            for (int i = 0; i < 2; i++) {
                ImageView indicator = (ImageView) mLayoutIndicator.getChildAt(i);
                if (i == position) {
                    indicator.setImageResource(R.drawable.mission_progress_oval_focused);
                } else {
                    indicator.setImageResource(R.drawable.mission_progress_oval);
                }
            }
        }
    }

    public void destroy() {
        mVpLrc.clearOnPageChangeListeners();
    }
}
