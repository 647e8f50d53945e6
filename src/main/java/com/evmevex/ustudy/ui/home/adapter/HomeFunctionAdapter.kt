/*
 * Lists home-screen functions as icon-and-name rows, with one extra task-count badge that only the
 * first row can show.
 */
package com.evmevex.ustudy.ui.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.ui.home.entity.HomeFunctionItemEntity

/**
 * 说明：首页功能展示Adapter
 *
 */
class HomeFunctionAdapter(layoutResId: Int, data: MutableList<HomeFunctionItemEntity>?) :
    BaseQuickAdapter<HomeFunctionItemEntity, BaseViewHolder>(layoutResId, data) {

    /**
     * Shared by all rows, but read for display only at position 0.
     */
    private var taskCount = 0

    /**
     * Rebinds just the first row, e.g. showRead(3) shows a "3" badge, showRead(0) hides it.
     */
    fun showRead(count: Int) {
        taskCount = count
        // 更新第一条数据
        notifyItemChanged(0)
    }

    override fun convert(helper: BaseViewHolder, item: HomeFunctionItemEntity) {
        helper
            .setImageResource(R.id.ivFunction, item.resId)
            .setText(R.id.tvName, item.name)

        // 仅第一条显示任务数
        helper.setVisible(R.id.tv_task_count, helper.adapterPosition == 0 && taskCount > 0)
        // Text is set even while hidden, so the badge is already current when it becomes visible.
        helper.setText(R.id.tv_task_count, "$taskCount")
    }
}
