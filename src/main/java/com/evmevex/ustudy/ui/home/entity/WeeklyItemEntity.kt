package com.evmevex.ustudy.ui.home.entity

/**
 * One weekly article; link is opened in the web page, edit is the tag shown on the item.
 */
class WeeklyItemEntity {
    var name: String? = null
    var description: String? = null
    var createTime: String? = null
    var edit: String? = null
    var picture: String? = null
    var link: String? = null
}
