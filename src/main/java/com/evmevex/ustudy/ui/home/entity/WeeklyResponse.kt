package com.evmevex.ustudy.ui.home.entity

/**
 * One page of the weekly list.
 */
class WeeklyResponse {
    var code: Int = 0
    var msg: String? = null
    var data: WeeklyData? = null

    class WeeklyData {
        var list: MutableList<WeeklyItemEntity>? = null
    }
}
