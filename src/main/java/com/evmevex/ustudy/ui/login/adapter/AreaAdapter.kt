/*
 * Lists areas and highlights the one whose areaId matches the checked id, changing its text colour
 * and background.
 */
package com.evmevex.ustudy.ui.login.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.login.Area

class AreaAdapter(data: MutableList<Area>) : BaseQuickAdapter<Area, BaseViewHolder>(R.layout.item_area, data) {

    /**
     * Starts at -1, so no row is highlighted unless an area's id is -1.
     */
    private var mCheckedAreaId = -1

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight is removed as the new one is
     * drawn.
     */
    fun setCheckedAreaId(areaId: Int) {
        mCheckedAreaId = areaId
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: Area) {
        helper.setText(R.id.tv_area_name, item.areaName)
        // Matching is by areaId rather than by row position, so the highlight stays on the same
        // area even if the list order changes.
        val checked = mCheckedAreaId == item.areaId
        helper.setTextColor(R.id.tv_area_name, if (checked) 0xFF20A6FE.toInt() else 0xFF222222.toInt())
        helper.setBackgroundColor(R.id.tv_area_name, if (checked) 0xFFF4F8FC.toInt() else 0x00FFFFFF)
    }
}
