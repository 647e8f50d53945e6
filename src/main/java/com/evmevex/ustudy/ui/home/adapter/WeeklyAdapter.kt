/*
 * Lists weekly items with name, description, time, type label and network cover image. The
 * load-more module hooks in the library's paging support so further pages can be appended.
 */
package com.evmevex.ustudy.ui.home.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.ui.home.entity.WeeklyItemEntity
import com.evmevex.ustudy.utils.CommonTools

class WeeklyAdapter :
    BaseQuickAdapter<WeeklyItemEntity,
            BaseViewHolder>(R.layout.item_weekly), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: WeeklyItemEntity) {
        helper.setText(R.id.tvName, item.name)
            .setText(R.id.tvDesc, item.description)
            .setText(R.id.tvTime, item.createTime)
            .setText(R.id.tvType, if (StringUtils.isEmpty(item.edit)) "中小学语音学习" else item.edit)
        // This loader overload receives only the URL and the target view, with no context
        // argument.
        CommonTools.loadImageFromNet(item.picture, helper.getView<ImageView>(R.id.ivCover))
    }

}
