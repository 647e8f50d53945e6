/*
 * Subclasses give the tab count, a title view for each index and one indicator, each view built
 * from the given Context.
 */
package com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * CommonNavigator的适配器，提供标签数量、标签和指示器
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
