/*
 * Configures a banner from a list of items by installing an image adapter, styling a circle
 * indicator, wiring optional selection and click callbacks, and starting it only when there are
 * several items. The callbacks look items up in the same list by position, so pages and list
 * indices must stay aligned. The object keeps no state between calls.
 */
package com.evmevex.ustudy.ui.home.fragment

import androidx.core.content.ContextCompat
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener
import com.evmevex.ustudy.R
import com.evmevex.ustudy.YyxxApplication
import com.evmevex.ustudy.ui.home.adapter.ImageAdapter
import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse
import com.evmevex.ustudy.ui.home.interf.OnBannerClickListener
import com.evmevex.ustudy.ui.home.interf.OnBannerSelectedListener
import kotlin.jvm.JvmStatic

object BannerPresenter {

    /**
     * 初始化顶部 banner
     *
     * @param banner          The banner
     * @param indicator       The circle indicator
     * @param list            The image list that would like to display on banner
     * @param bannerClickListener The listener that will be invoked when a banner image is clicked
     * @param bannerSelectedListener The listener that will be invoked when a banner page is selected
     */
    @JvmStatic
    fun initBanner(
        banner: Banner<BannerAndWeeklyResponse.Banner, ImageAdapter>,
        indicator: CircleIndicator,
        list: List<BannerAndWeeklyResponse.Banner?>,
        bannerClickListener: OnBannerClickListener?,
        bannerSelectedListener: OnBannerSelectedListener?
    ) {
        banner.setAdapter(ImageAdapter(list))
        // Selected dots are white and unselected dots use the indicator_unselected color, both
        // resolved through the application instance; both width arguments are 15.
        banner.setIndicator(indicator, false)
            .setIndicatorSelectedColor(
                ContextCompat.getColor(
                    YyxxApplication.getInstance(),
                    R.color.white
                )
            )
            .setIndicatorWidth(15, 15)
            .setIndicatorNormalColor(
                ContextCompat.getColor(
                    YyxxApplication.getInstance(),
                    R.color.indicator_unselected
                )
            )
        if (bannerSelectedListener != null) {
            // Reports the first item at once, before any page change; an empty list throws
            // IndexOutOfBoundsException and a null first entry throws through !!.
            bannerSelectedListener.onBannerSelected(list[0]!!)
            banner.addOnPageChangeListener(object :OnPageChangeListener{
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // position is used directly as an index into list.
                override fun onPageSelected(position: Int) {
                    bannerSelectedListener.onBannerSelected(list[position]!!)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

        }
        if (bannerClickListener != null) {
            banner.setOnBannerListener(object : OnBannerListener<BannerAndWeeklyResponse.Banner?> {
                override fun OnBannerClick(data: BannerAndWeeklyResponse.Banner?, position: Int) {
                    // Ignores the data argument and reads list[position] instead; a null entry
                    // throws through !!.
                    bannerClickListener.onBannerClick(list[position]!!)
                }
            })
        }
        // A one-item list skips start; two or more items call it.
        if (list.size > 1) {
            banner.start()
        }
    }
}
