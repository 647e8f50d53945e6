/*
 * Shows book covers in a grid, loading each cover image from the network and marking locked books
 * with an overlay icon.
 */
package com.evmevex.ustudy.ui.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.model.books.ChangeBooksInfo
import com.evmevex.ustudy.utils.CommonTools

class HomeBookGridAdapter(data: MutableList<ChangeBooksInfo.Book>) :
    BaseQuickAdapter<ChangeBooksInfo.Book, BaseViewHolder>(R.layout.item_book_grid, data) {
    override fun convert(helper: BaseViewHolder, item: ChangeBooksInfo.Book) {
        val ivCover = helper.getView<ImageView>(R.id.iv_cover)
        // The image view's own context is passed to the loader along with the book's picture URL.
        CommonTools.loadImageFromNet(ivCover.context, item.picture_url, ivCover)
        // The lock icon shows only when use_flag equals 0; any other value hides it.
        helper.setGone(R.id.iv_lock, item.use_flag != 0)
    }
}
