/*
 * Binds each Chinese study unit into the item_en_study_progress row layout, the same row layout
 * the English progress list uses.
 */
package com.evmevex.ustudy.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.chinese.CnStudyInfo

/**
 * 说明：语文收听记录适配器
 *
 */
class CnStudyProgressAdapter :
    BaseQuickAdapter<CnStudyInfo.Unit,
            BaseViewHolder>(R.layout.item_en_study_progress) {
    override fun convert(helper: BaseViewHolder, item: CnStudyInfo.Unit) {
        // Title is enabled only for units with an exercise; the underline is hidden on the final
        // row, e.g. position 4 of 5 units.
        helper
            .setText(R.id.tvName, item.unitName)
            .setText(R.id.tvTitle, item.title)
            .setEnabled(R.id.tvTitle, item.hasExercise)
            .setGone(R.id.underline, data.size - 1 == helper.adapterPosition)
    }
}
