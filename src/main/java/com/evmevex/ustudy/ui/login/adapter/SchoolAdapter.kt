/*
 * Binds each school's name and its area name into the two text views of an item_school row, with
 * no selection state.
 */
package com.evmevex.ustudy.ui.login.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.login.School

class SchoolAdapter(data: MutableList<School>) : BaseQuickAdapter<School, BaseViewHolder>(R.layout.item_school, data) {

    override fun convert(helper: BaseViewHolder, item: School) {
        helper.setText(R.id.tv_school_name, item.schoolName)
        helper.setText(R.id.tv_area_name, item.areaName)
    }
}
