/*
 * Binds each English study unit into the shared item_en_study_progress row, mirroring the Chinese
 * progress list but reading name and unitTitle.
 */
package com.evmevex.ustudy.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.english.StudyUnitInfo

/**
 * 说明：英语收听记录适配器
 *
 */
class EnStudyProgressAdapter :
    BaseQuickAdapter<StudyUnitInfo.StudyUnit,
            BaseViewHolder>(R.layout.item_en_study_progress) {
    override fun convert(helper: BaseViewHolder, item: StudyUnitInfo.StudyUnit) {
        // Title is enabled only when hasExercise is true; the underline disappears on the last
        // row, e.g. position 2 of 3 items.
        helper
            .setText(R.id.tvName, item.name)
            .setText(R.id.tvTitle, item.unitTitle)
            .setEnabled(R.id.tvTitle, item.hasExercise)
            .setGone(R.id.underline, data.size - 1 == helper.adapterPosition)
    }
}
