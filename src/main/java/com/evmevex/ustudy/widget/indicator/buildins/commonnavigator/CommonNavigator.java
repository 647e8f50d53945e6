/*
 * Builds a row of title views from an adapter, with an indicator layer stacked beneath it, and
 * drives both from forwarded page events. onAttachToMagicIndicator rebuilds the whole view tree,
 * so the adapter, adjust mode, paddings and margin offsets must be set before then. In adjust mode
 * the titles share the width equally; otherwise the row sits in a horizontal scroll view. Each
 * layout recomputes the title bounds into a shared position list, which the indicator and the
 * scroll-to-centre in onPageSelected read. The last scroll state decides whether a layout
 * re-applies the current selection.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.widget.indicator.abs.IPagerNavigator;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的导航器：一排标签，下面叠一层指示器。自适应模式下标签平分宽度且不滚动，否则可横向滚动
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    /**
     * Null in adjust mode; onPageSelected scrolls only when this is non-null.
     */
    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private FrameLayout mIndicatorContainer;
    private IPagerIndicator mIndicator;

    private CommonNavigatorAdapter mAdapter;

    private boolean mAdjustMode;   // 自适应模式，适用于数目固定的、少量的title
    /**
     * Applied to the content frame in init, so a later change takes effect only on the next
     * attach.
     */
    private int mLeftPadding;
    private int mRightPadding;

    /**
     * Extra left and right margins of the title row, in px.
     */
    public int leftMarginOffset;
    /**
     * Like the left offset, this is read only while the titles are built, so it must be set before
     * attach.
     */
    public int rightMarginOffset;

    /**
     * The last selected page, re-applied by onLayout while the pager is idle.
     */
    private int mCurrentIndex;
    /**
     * Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE, so the first layout applies the
     * selection.
     */
    private int mScrollState;
    /**
     * One entry per title child, cleared and refilled in place on each layout, so the same list
     * object is handed to the indicator every time.
     */
    private List<PositionData> mPositionDataList = new ArrayList<PositionData>();

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdjustMode(boolean is) {
        mAdjustMode = is;
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    public void setLeftPadding(int leftPadding) {
        mLeftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        mRightPadding = rightPadding;
    }

    @Override
    public void onAttachToMagicIndicator() {
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    private void init() {
        // Drops any earlier tree, so attaching again rebuilds the titles and indicator from the
        // adapter.
        removeAllViews();
        FrameLayout content = new FrameLayout(getContext());
        if (mAdjustMode) {
            mScrollView = null;
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            // Stretches the content to at least the scroll view's width when the titles are
            // narrower than it.
            mScrollView.setFillViewport(true);
            addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mScrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        content.setPadding(mLeftPadding, 0, mRightPadding, 0);

        mIndicatorContainer = new FrameLayout(getContext());
        // Added before the title row, so the indicator is drawn underneath the titles.
        content.addView(mIndicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Matches the parent in adjust mode so the weights have a fixed width to share; otherwise
        // it wraps its content so the row can grow wider than the screen and scroll.
        content.addView(mTitleContainer, new LayoutParams(mAdjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initTitlesAndIndicator();
    }

    private void initTitlesAndIndicator() {
        // The adapter is used without a null check here, so one must be set before attach.
        int totalCount = mAdapter.getCount();
        for (int i = 0; i < totalCount; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(getContext(), i);
            // Titles that are not Views are skipped, so the child count can be below getCount();
            // the later loops use the child count.
            if (titleView instanceof View) {
                LinearLayout.LayoutParams lp;
                if (mAdjustMode) {
                    // Width 0 with weight 1 splits the row evenly: four titles in a 400 px row get
                    // 100 px each.
                    lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.weight = 1;
                } else {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                mTitleContainer.addView((View) titleView, lp);
            }
        }
        ((LayoutParams) mTitleContainer.getLayoutParams()).leftMargin = leftMarginOffset;
        ((LayoutParams) mTitleContainer.getLayoutParams()).rightMargin = rightMarginOffset;

        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            mIndicatorContainer.addView((View) mIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Once the titles are laid out, their positions go to the indicator and, when not scrolling,
     * the current index is shown as selected.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Before the first attach there is no title row, so the layout only positions the
        // children.
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        preparePositionData();
        if (mIndicator != null) {
            mIndicator.onPositionDataProvide(mPositionDataList);
        }
        // Only when idle: doing this mid-drag would snap the titles and indicator back to
        // mCurrentIndex with offset 0.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageSelected(mCurrentIndex);
            onPageScrolled(mCurrentIndex, 0.0f, 0);
        }
    }

    private void preparePositionData() {
        mPositionDataList.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            PositionData data = new PositionData();
            // Children report x relative to the title row; adding the row's left gives x in the
            // content frame. For example, a child at 30 in a row whose left is 20 is at 50.
            // Vertical values stay relative to the row.
            data.mLeft = v.getLeft() + mTitleContainer.getLeft();
            data.mTop = v.getTop();
            data.mRight = v.getRight() + mTitleContainer.getLeft();
            data.mBottom = v.getBottom();
            mPositionDataList.add(data);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        // Example: position 1, offset 0.3 makes title 1 leave at 0.3, title 2 enter at 0.3, and
        // every other title leave at 1.0. At offset 0 the title at position gets leave 0, so it
        // stays fully selected.
        int totalCount = mTitleContainer.getChildCount();
        for (int i = 0; i < totalCount; i++) {
            // Every child came from the adapter as an IPagerTitleView, so the cast holds.
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position) {
                titleView.onLeave(i, totalCount, positionOffset, true);
            } else if (i == position + 1 && positionOffset > 0) {
                titleView.onEnter(i, totalCount, positionOffset, true);
            } else {
                titleView.onLeave(i, totalCount, 1.0f, true);
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mAdapter == null || mTitleContainer == null) {
            return;
        }
        mCurrentIndex = position;
        int totalCount = mTitleContainer.getChildCount();
        for (int i = 0; i < totalCount; i++) {
            IPagerTitleView titleView = (IPagerTitleView) mTitleContainer.getChildAt(i);
            if (i == position) {
                titleView.onSelected(i, totalCount);
            } else {
                titleView.onDeselected(i, totalCount);
            }
        }
        // 滚动使选中的标签可见
        if (mScrollView != null && position < mPositionDataList.size()) {
            PositionData data = mPositionDataList.get(position);
            // Centres the title: scroll x is the title's centre minus half the navigator width. A
            // centre of 600 in a 400 px navigator scrolls to 400; near the ends the scroll view
            // stops at its edge.
            mScrollView.smoothScrollTo(data.horizontalCenter() - getWidth() / 2, 0);
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored even before attach, so onLayout knows whether a drag is in progress.
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
    }
}
