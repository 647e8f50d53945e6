/*
 * Lists cities and highlights the row at the checked adapter position by its text colour.
 */
package com.evmevex.ustudy.ui.login.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.login.City

class CityAdapter(data: MutableList<City>) : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_city, data) {

    /**
     * -1 means no row is highlighted.
     */
    private var mCheckedPosition = -1

    fun setCheckedPosition(checkedPosition: Int) {
        mCheckedPosition = checkedPosition
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: City) {
        helper.setText(R.id.tv_city_name, item.areaName)
        // Matching is by position, not by city, so after the data changes the highlight stays on
        // the same row index.
        helper.setTextColor(R.id.tv_city_name, if (mCheckedPosition == helper.adapterPosition) 0xFF20A6FE.toInt() else 0xFF222222.toInt())
    }
}
