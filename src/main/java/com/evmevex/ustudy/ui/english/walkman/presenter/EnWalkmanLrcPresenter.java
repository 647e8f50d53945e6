/*
 * Runs the two-page swipe area of the player, with a cover page at position 0 and a lyrics page at
 * position 1, plus a row of dots under it that marks the current page. The caller must pass in the
 * ViewPager and the indicator layout before init, which builds both fragments, shares the audio
 * presenter with them and opens on the lyrics page. The public methods after that only forward
 * calls to the fragment that handles each one.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.adapter.EnWalkmanFragmentAdapter;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.ui.english.walkman.fragment.EnWalkmanCoverFragment;
import com.evmevex.ustudy.ui.english.walkman.fragment.EnWalkmanLrcFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制中间内容展示区
 */
public class EnWalkmanLrcPresenter {
    private FragmentActivity mActivity;

    //用来添加指示层的布局
    private LinearLayout mLayoutIndicator;
    //左右切动页面
    private ViewPager mVpLrc;

    private EnWalkmanCoverFragment mCoverFragment;
    private EnWalkmanLrcFragment mLrcFragment;

    private EnWalkmanAudioPresenter mAudioPresenter;

    /**
     * The audio presenter is only stored here and is handed to both fragments in initViews.
     */
    public EnWalkmanLrcPresenter(FragmentActivity activity, EnWalkmanAudioPresenter audioPresenter) {
        mActivity = activity;
        mAudioPresenter = audioPresenter;
    }

    public void setViewPager(ViewPager viewPager) {
        mVpLrc = viewPager;
    }

    public void setLayoutIndicator(LinearLayout indicator) {
        mLayoutIndicator = indicator;
    }

    /**
     * setViewPager and setLayoutIndicator must be called first, and every method that forwards to
     * a fragment, except setType, needs init to have run.
     */
    public void init() {
        initViews();
    }

    /**
     * Refreshes both pages, which is needed when the book changes because the cover page takes the
     * new cover and book id.
     */
    public void invalidate(String cover, int bookId) {
        mLrcFragment.invalidate(mActivity);
        mCoverFragment.invalidate(mActivity, cover, bookId);
    }

    /**
     * Only the lyrics page depends on the audio type, so the cover page is left as it is.
     */
    public void invalidate(int bookId, int type) {
        mLrcFragment.invalidate(mActivity, bookId, type);
    }

    /**
     * Null-checked, so calling it before init is ignored rather than failing.
     */
    public void setType(int type) {
        if (mLrcFragment != null) {
            mLrcFragment.setType(type);
        }
    }

    public void playAudio(int position) {
        mLrcFragment.playAudio(position);
    }

    public void startWalkman() {
        mCoverFragment.startWalkman();
    }

    public void stopWalkman() {
        mCoverFragment.stopWalkman();
    }

    private void initViews() {
        mCoverFragment = new EnWalkmanCoverFragment();
        mLrcFragment = new EnWalkmanLrcFragment();

        mCoverFragment.setAudioPresenter(mAudioPresenter);
        mLrcFragment.setAudioPresenter(mAudioPresenter);

        // The list order sets the page positions, and setIndicator and setCurrentItem(1) depend on
        // the lyrics page being second.
        List<BaseFragment> list = new ArrayList<>(2);
        list.add(mCoverFragment);
        list.add(mLrcFragment);

        // The dots are added before the adapter is set, so the listener always finds its two child
        // views.
        buildIndicatorLayout();

        EnWalkmanFragmentAdapter adapter = new EnWalkmanFragmentAdapter(mActivity.getSupportFragmentManager(), list);
        // Added before setAdapter, so page changes from then on update the dots.
        mVpLrc.addOnPageChangeListener(onPageChangeListener);
        mVpLrc.setAdapter(adapter);
        //默认页面设置为播放字幕的页面
        mVpLrc.setCurrentItem(1);
    }

    /**
     * 构建底部的指示器（点）
     */
    private void buildIndicatorLayout() {
        final int PAGE_COUNT = 2;

        // Converts 4 dp to pixels and rounds to the nearest whole pixel; at density 2.0 this is
        // (int) 8.5, which gives 8.
        int padding = (int) (4 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView ovalPoint = new ImageView(mActivity);
            ovalPoint.setImageResource(R.drawable.mission_progress_oval);
            ovalPoint.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ovalPoint.setAdjustViewBounds(true);
            ovalPoint.setPadding(padding, 0, padding, 0);
            mLayoutIndicator.addView(ovalPoint);
        }

        // Highlights the second dot to match the lyrics page that initViews opens on.
        setIndicator(1);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 页面滑动监听事件，对底部的指示器(点)进行更新
     *
     * @param position 当前页面
     */
    private void setIndicator(int position) {
        final int PAGE_COUNT = 2;

        // Positions beyond the two dots are ignored; for each position in range, one dot gets the
        // focused image and the other the normal one.
        if (position < PAGE_COUNT) {
            for (int i = 0; i < PAGE_COUNT; i++) {
                ImageView viewPointImg = (ImageView) mLayoutIndicator.getChildAt(i);
                if (i == position) {
                    viewPointImg.setImageResource(R.drawable.mission_progress_oval_focused);
                } else {
                    viewPointImg.setImageResource(R.drawable.mission_progress_oval);
                }
            }
        }
    }

    /**
     * Removes the page listener so that later page events no longer reach setIndicator.
     */
    public void destroy() {
        mVpLrc.clearOnPageChangeListeners();
    }
}
