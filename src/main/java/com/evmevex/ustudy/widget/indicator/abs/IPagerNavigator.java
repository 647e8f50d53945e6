/*
 * Contract for a navigator that receives the ViewPager's page events through MagicIndicator, plus
 * callbacks when it is attached to or detached from one.
 */
package com.evmevex.ustudy.widget.indicator.abs;

/**
 * 抽象的ViewPager导航器，由MagicIndicator转发翻页事件
 */
public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * 当IPagerNavigator被添加到MagicIndicator时调用
     */
    void onAttachToMagicIndicator();

    /**
     * 当IPagerNavigator从MagicIndicator上移除时调用
     */
    void onDetachFromMagicIndicator();
}
