/*
 * Shows vocabulary entries on the home screen as rows of logo, tip text and word count.
 */
package com.evmevex.ustudy.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.ui.home.entity.VocabularyEntity

/**
 * 说明：首页单词展示Adapter
 *
 */
class VocabularyAdapter :
    BaseQuickAdapter<VocabularyEntity,
            BaseViewHolder>(R.layout.item_vocabulary) {
    override fun convert(helper: BaseViewHolder, item: VocabularyEntity) {
        // All three values come directly from the entity, with no formatting applied.
        helper
            .setImageResource(R.id.ivLogo, item.resId)
            .setText(R.id.tvTip, item.tip)
            .setText(R.id.tvVocabularyCount, item.count)
    }
}
