/*
 * Lists GradeModel names and gives the single selected row a white background, with every other
 * row transparent. setSelectedIndex refreshes the old row and the new row, and both the full bind
 * and the payload bind apply the same rule against mSelectedIndex.
 */
package com.evmevex.ustudy.ui.books

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.user.GradeModel

class BooksGradeListAdapter(data: MutableList<GradeModel>?) : BaseQuickAdapter<GradeModel, BaseViewHolder>(R.layout.item_books_grade_list, data) {
    /**
     * -1 means nothing is selected yet.
     */
    private var mSelectedIndex = -1

    fun setSelectedIndex(selectedIndex: Int) {
        // Repaints the previously highlighted row so it loses its white background, and is skipped
        // while nothing is selected. Example: moving from 2 to 5 refreshes row 2 and then row 5.
        if (mSelectedIndex >= 0) {
            notifyItemChanged(mSelectedIndex)
        }

        mSelectedIndex = selectedIndex
        notifyItemChanged(mSelectedIndex)
    }

    override fun convert(helper: BaseViewHolder, item: GradeModel) {
        val index = helper.adapterPosition
        val view = helper.getView<TextView>(R.id.tv_name)
        view.text = item.name
        if (index == mSelectedIndex) {
            view.setBackgroundColor(Color.WHITE)
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // notifyItemChanged here sends no payload, so selection changes take the full convert
        // path; only callers that pass a payload reach the branch below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Partial refresh: only update the name and selection highlight
            val view = holder.getView<TextView>(R.id.tv_name)
            val item = data[position]
            view.text = item.name
            if (position == mSelectedIndex) {
                view.setBackgroundColor(Color.WHITE)
            } else {
                view.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }
}
