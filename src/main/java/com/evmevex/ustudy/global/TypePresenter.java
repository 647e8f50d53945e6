/*
 * Builds a tab strip on a MagicIndicator from a CommonNavigator whose adapter creates one styled
 * title view per tab name, plus a line indicator. A bound ViewPager drives the strip when one is
 * set; otherwise a FragmentContainerHelper drives it and OnMagicIndicatorChangerListener callbacks
 * report the selected index. The factory methods store the indicator, pager and listener, apply
 * the LOGIN or SCHOOL_PICKER preset of names and styles, and then call init. When building by
 * hand, call the setters before init, since the adapter reads the fields when it creates its
 * views.
 */
package com.evmevex.ustudy.global;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.widget.indicator.FragmentContainerHelper;
import com.evmevex.ustudy.widget.indicator.MagicIndicator;
import com.evmevex.ustudy.widget.indicator.ViewPagerHelper;
import com.evmevex.ustudy.widget.indicator.buildins.UIUtil;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.CommonNavigator;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles.LoginPagerTitleView;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles.SchoolPickerTitleView;
import com.evmevex.ustudy.widget.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/***********************************************
 * 功能描述：标签切换器的封装，用于封装多种特殊样式的标签切换器
 ***********************************************/

public class TypePresenter {

    /**
     * Chooses which title view class getTitleView creates; a presenter built with the constructor
     * has no type and gets scale or color title views, depending on mScaleMode.
     */
    public enum Type{
        LOGIN,
        SCHOOL_PICKER;
    }

    private Context mContext;

    private OnMagicIndicatorChangerListener mListener;

    private Type mType;                     //切换器类别

    private ViewPager mViewPager;

    private String[] mTabNames;             //标签名称列表

    private MagicIndicator mMagicIndicator; //切换器容器

    private boolean mAdjustMode = false;    //导航器自适应模式

    /**
     * Applied as both the left and the right padding of the navigator.
     */
    private int mXPadding  = 0;             //导航器左右内边距

    /**
     * In dip, applied with COMPLEX_UNIT_DIP.
     */
    private int mTextSize  = 14;            //标签文字尺寸

    private int mNormalTextColor = 0xff222222; //标签默认字体颜色

    private int mSelectedTextColor = 0xff222222;//标签选择字体颜色

    private int mIndicatorColor = 0xff000000; //下划线颜色

    /**
     * Line height and width are in dp and are converted to pixels with UIUtil.dip2px when the
     * indicator is built.
     */
    private int mIndicatorLineHeight = 3;   //下划线高度

    private int mIndicatorLineWidth = 20;   //下划线宽度

    private boolean mScaleMode = false;     //标签是否有缩放效果

    /**
     * Created fresh in each init call and null before the first one, which makes setIndex do
     * nothing when no pager is set.
     */
    private FragmentContainerHelper fragmentContainerHelper;
    /**
     * Kept only for SCHOOL_PICKER, so the first tab's text can be changed after the strip is
     * built.
     */
    private SimplePagerTitleView mSchoolPickFirstTitleView;

    public TypePresenter(Context context){
        this.mContext = context;
    }

    public static TypePresenter createTypePresenter(Context context, Type type, MagicIndicator magicIndicator, OnMagicIndicatorChangerListener listener){
        // Listener-driven form: there is no pager, so selection goes through
        // FragmentContainerHelper and is reported to the listener, starting at index 0.
        return createTypePresenter(context, type, magicIndicator, null, 0, listener);
    }

    public static TypePresenter createTypePresenter(Context context, Type type, MagicIndicator magicIndicator, ViewPager viewPager){
        // Pager-driven form: the pager moves the indicator and no listener is attached.
        return createTypePresenter(context, type, magicIndicator, viewPager, 0, null);
    }

    /**
     * The pager and listener are stored before the type preset runs, because the preset calls
     * init(initPosition), which binds the pager or reports initPosition to the listener. type
     * must not be null, since switching on a null enum throws.
     */
    public static TypePresenter createTypePresenter(Context context, Type type, MagicIndicator magicIndicator, ViewPager viewPager, int initPosition, OnMagicIndicatorChangerListener listener){
        TypePresenter presenter = new TypePresenter(context);
        presenter.mType = type;
        presenter.setMagicIndicator(magicIndicator);
        if (viewPager != null){
            presenter.setViewPager(viewPager);
        }
        if (listener != null) {
            presenter.setListener(listener);
        }
        switch (type){
            case LOGIN:
                initLoginTypePresenter(context, presenter, initPosition);
                break;
            case SCHOOL_PICKER:
                initSchoolTypePresenter(context, presenter, initPosition);
            default:
                break;
        }
        return presenter;
    }

    private static void initSchoolTypePresenter(Context context, TypePresenter presenter, int initPosition){
        presenter.setTabNames(new String[]{"选择城市", "选择学校"});
        presenter.setIndicatorColor(context.getResources().getColor(R.color.blue));
        presenter.setIndicatorLineWidth(45);
        presenter.setSelectedTextColor(0xff20a6fe);
        presenter.setTextSize(16);
        presenter.setScaleMode(false);
        presenter.init(initPosition);
    }

    private static void initLoginTypePresenter(Context context, TypePresenter presenter, int initPosition){
        // Unlike the school preset, the line width stays at the default 20 dp.
        presenter.setTabNames(new String[]{"账号登录", "手机号登录", "云平台登录"});
        presenter.setIndicatorColor(context.getResources().getColor(R.color.blue));
        presenter.setTextSize(18);
        presenter.setScaleMode(true);
        presenter.setAdjustMode(true);
        presenter.init(initPosition);
    }

    public void setTabNames(String[] mTabNames) {
        this.mTabNames = mTabNames;
    }

    public void setMagicIndicator(MagicIndicator mMagicIndicator) {
        this.mMagicIndicator = mMagicIndicator;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    public void setAdjustMode(boolean mAdjustMode) {
        this.mAdjustMode = mAdjustMode;
    }

    public void setXPadding(int mXPadding) {
        this.mXPadding = mXPadding;
    }

    public void setScaleMode(boolean mScaleMode) {
        this.mScaleMode = mScaleMode;
    }

    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public void setNormalTextColor(int mNormalTextColor) {
        this.mNormalTextColor = mNormalTextColor;
    }

    public void setSelectedTextColor(int mSelectedTextColor) {
        this.mSelectedTextColor = mSelectedTextColor;
    }

    public void setIndicatorColor(int mIndicatorColor) {
        this.mIndicatorColor = mIndicatorColor;
    }

    public void setIndicatorLineHeight(int mIndicatorLineHeight) {
        this.mIndicatorLineHeight = mIndicatorLineHeight;
    }

    public void setIndicatorLineWidth(int mIndicatorLineWidth) {
        this.mIndicatorLineWidth = mIndicatorLineWidth;
    }

    public void setListener(OnMagicIndicatorChangerListener mListener) {
        this.mListener = mListener;
    }

    public void init(){
        init(0);
    }

    public void setIndex(int index){
        if (mViewPager != null){
            // Moves the pager without smooth scrolling; the indicator follows through the binding
            // made in init.
            mViewPager.setCurrentItem(index, false);
        }else{
            if (fragmentContainerHelper != null){
                // Without a pager, the helper and the listener are updated directly, with
                // fromClick false because the change came from code.
                fragmentContainerHelper.handlePageSelected(index,false);
                if (mListener != null) {
                    mListener.onSelected(index, false);
                }
            }
        }
    }

    public void setSchoolPickFirstTitleViewText(String text){
        // Null until init has built the first SCHOOL_PICKER title view; until then the call does
        // nothing.
        if (mSchoolPickFirstTitleView != null){
            mSchoolPickFirstTitleView.setText(text);
        }
    }

    public void init(int initPosition){
        // Each init replaces the helper and the navigator, so calling it again rebuilds the strip
        // from the current field values.
        fragmentContainerHelper = new FragmentContainerHelper();

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdjustMode(mAdjustMode);
        commonNavigator.setLeftPadding(mXPadding);
        commonNavigator.setRightPadding(mXPadding);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // mTabNames must be set before the navigator asks for the count, or this throws.
                return mTabNames.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView;
                if (mType == Type.LOGIN){
                    titleView = new LoginPagerTitleView(context);
                }else if (mType == Type.SCHOOL_PICKER){
                    titleView = new SchoolPickerTitleView(context);
                    // Index 0 is stored so that setSchoolPickFirstTitleViewText can relabel the
                    // first tab later.
                    if (index == 0){
                        mSchoolPickFirstTitleView = titleView;
                    }
                }else {
                    if (mScaleMode){
                        titleView = new ScaleTransitionPagerTitleView(context);
                    }else {
                        // Overrides select and deselect to flip only the view's selected state,
                        // without calling the parent methods.
                        titleView = new ColorTransitionPagerTitleView(context){
                            @Override
                            public void onSelected(int index, int totalCount) {
                                setSelected(true);
                            }

                            @Override
                            public void onDeselected(int index, int totalCount) {
                                setSelected(false);
                            }
                        };
                    }
                }

                // This shared styling applies to every title view type.
                titleView.setText(mTabNames[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
                titleView.setNormalColor(mNormalTextColor);
                titleView.setSelectedColor(mSelectedTextColor);
                // index is final, so each click handler keeps its own tab position.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mViewPager != null){
                            // With a pager, clicks scroll it smoothly through the single-argument
                            // form; without one, the helper gets its default form and the listener
                            // is told fromClick true.
                            mViewPager.setCurrentItem(index);
                        }else {
                            fragmentContainerHelper.handlePageSelected(index);

                            if (mListener != null) {
                                mListener.onSelected(index, true);
                            }
                        }
                    }
                });

                commonNavigator.leftMarginOffset = 0;
                commonNavigator.rightMarginOffset = 0;
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Fixed-width mode, so the line uses mIndicatorLineWidth rather than the tab
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, mIndicatorLineHeight));
                indicator.setLineWidth(UIUtil.dip2px(context, mIndicatorLineWidth));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                // The start and end interpolators differ, so the two ends of the line move at
                // different rates during a transition.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2F));
                indicator.setColors(mIndicatorColor);

                return indicator;
            }
        });

        mMagicIndicator.setNavigator(commonNavigator);
        // Initial selection: with a pager, it is bound and moved to initPosition without
        // scrolling. Otherwise the helper is attached and selects initPosition, and the listener
        // hears that with fromClick false, so it sees the starting tab as well.
        if (mViewPager != null){
            ViewPagerHelper.bind(mMagicIndicator, mViewPager);
            mViewPager.setCurrentItem(initPosition, false);
        }else {
            fragmentContainerHelper.attachMagicIndicator(mMagicIndicator);
            fragmentContainerHelper.handlePageSelected(initPosition, false);

            if (mListener != null) {
                mListener.onSelected(initPosition, false);
            }
        }
    }

    public interface OnMagicIndicatorChangerListener {
        /**
         * fromClick is true only when a title view was tapped; setIndex and init report false, and
         * changes driven by the pager never reach this listener.
         */
        void onSelected(int index, boolean fromClick);
    }
}
