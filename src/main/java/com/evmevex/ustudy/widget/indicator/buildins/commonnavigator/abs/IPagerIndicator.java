/*
 * Takes the pager's three scroll callbacks plus each tab's measured bounds; LinePagerIndicator
 * ignores scrolling until onPositionDataProvide has handed it a non-empty list.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs;

import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * 抽象的viewpager指示器，适用于CommonNavigator
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<PositionData> dataList);
}
