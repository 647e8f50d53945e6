package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs;

/**
 * 抽象的指示器标题
 */
public interface IPagerTitleView {
    /**
     * 被选中
     */
    void onSelected(int index, int totalCount);

    /**
     * 未被选中
     */
    void onDeselected(int index, int totalCount);

    /**
     * 离开，leavePercent 0 时仍是选中状态，1 时完全离开
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /**
     * 进入，enterPercent 1 时完全进入
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
