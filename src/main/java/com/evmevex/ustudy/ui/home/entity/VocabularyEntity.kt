/*
 * Stores an immutable resource id, tip text and count string, copied from the constructor in init.
 */
package com.evmevex.ustudy.ui.home.entity

class VocabularyEntity(resId: Int, tip: String, count: String) {

    val resId: Int
    val tip: String
    val count: String

    init {
        this.resId = resId
        this.tip = tip
        this.count = count
    }

}
