/*
 * Binds one row per grade, each row holding a nested list of that grade's unit folders. Tapping a
 * unit opens MyRecordDetailActivity with the unit folder, the grade and the language set through
 * setLanguages.
 */
package com.evmevex.ustudy.ui.home.adapter

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.ui.record.model.GradeBean
import com.evmevex.ustudy.ui.record.ui.MyRecordDetailActivity

/**
 * 说明：我的录音，每个年级一行，下面列出它的单元；点单元进入该单元的录音
 *
 */
class MyRecordAdapter(private val mContext: Context) :
    BaseQuickAdapter<GradeBean, BaseViewHolder>(R.layout.item_my_record) {

    /**
     * "chinese" or "english", the language folder the grades were read from.
     */
    private var mLanguages: String = ""

    /**
     * The lambda in convert reads this value at click time, so it only has to be set before a unit
     * is tapped, not before binding.
     */
    fun setLanguages(languages: String) {
        mLanguages = languages
    }

    override fun convert(helper: BaseViewHolder, item: GradeBean) {
        helper.setText(R.id.tv_record_grade, item.grade)
        val rvUnit = helper.getView<RecyclerView>(R.id.rv_record_unit)
        // A new layout manager and unit adapter are made on each bind, because the row may be
        // reused for another grade.
        rvUnit.layoutManager = LinearLayoutManager(mContext)
        val unitAdapter = MyRecordItemAdapter(item.ubal)
        unitAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(mContext, MyRecordDetailActivity::class.java)
            // The unit list entry at the tapped position is passed as the folder name.
            intent.putExtra("unit_folder_name", item.ubal[position])
            intent.putExtra("grade", item.grade)
            intent.putExtra("language", mLanguages)
            mContext.startActivity(intent)
        }
        rvUnit.adapter = unitAdapter
    }
}
