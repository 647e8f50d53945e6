/*
 * Draws the bottom tab bar and marks a single tab as selected. Changing the selection through
 * either the function or the property rebinds every row, so the old tab is cleared and the new one
 * highlighted.
 */
package com.evmevex.ustudy.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.ui.home.entity.MainTabEntity

/**
 * 说明：底部tab
 *
 */
class MainTabAdapter(data: MutableList<MainTabEntity>) :
    BaseQuickAdapter<MainTabEntity, BaseViewHolder>(R.layout.item_main_tab, data) {
    /**
     * Starts at 0, so the first tab appears selected before any call.
     */
    private var mSelectedPosition: Int = 0

    fun setSelectedPosition(selectedPosition: Int) {
        mSelectedPosition = selectedPosition
        // A full refresh is needed because both the previous and the new tab must rebind.
        notifyDataSetChanged()
    }

    /** Property form of setSelectedPosition, for `adapter.selectedPosition = position`. */
    var selectedPosition: Int
        get() = mSelectedPosition
        /**
         * The JVM name keeps this setter from clashing with the setSelectedPosition(Int)
         * function's signature.
         */
        @JvmName("setSelectedPositionProperty") set(value) = setSelectedPosition(value)

    override fun convert(helper: BaseViewHolder, item: MainTabEntity) {
        helper
            .setText(R.id.tvName, item.name)
            .setImageResource(R.id.ivTab, item.logoRes)
        // Only the row whose position matches is selected; every other row is explicitly
        // deselected.
        helper.itemView.isSelected = mSelectedPosition == helper.adapterPosition
    }
}
