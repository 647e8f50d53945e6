/*
 * Callback receiving the Banner that has just become selected.
 */
package com.evmevex.ustudy.ui.home.interf

import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse

/**
 * 描述：Banner选中监听接口
 *
 */
interface OnBannerSelectedListener {
    fun onBannerSelected(banner: BannerAndWeeklyResponse.Banner)
}
