/*
 * Connects a ViewPager to a MagicIndicator by registering one page-change listener that forwards
 * each scroll, selection and scroll-state event to the indicator unchanged.
 */
package com.evmevex.ustudy.widget.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * 简化和ViewPager绑定
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // The listener is added, not set, so binding the same pager twice forwards each event
        // twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
