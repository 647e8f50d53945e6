/*
 * Callback receiving the Banner a user clicked.
 */
package com.evmevex.ustudy.ui.home.interf

import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse

/**
 * 描述：Banner点击监听接口
 *
 */
interface OnBannerClickListener {
    fun onBannerClick(banner: BannerAndWeeklyResponse.Banner)
}
