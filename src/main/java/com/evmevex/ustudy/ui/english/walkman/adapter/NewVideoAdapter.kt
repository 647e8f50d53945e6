/*
 * Adapter for a list of MP4 items that shows each video's name and loads its album image into the
 * thumb view inside a PrepareView. Each new holder resizes its flContainer to a fixed 16:9 box
 * based on the screen width, and helper is set to the most recently created holder.
 */
package com.evmevex.ustudy.ui.english.walkman.adapter

import android.view.ViewGroup
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dueeeke.videocontroller.component.PrepareView
import com.evmevex.ustudy.R
import com.evmevex.ustudy.global.video.model.MP4

class NewVideoAdapter<T : MP4> : BaseQuickAdapter<T,BaseViewHolder>(R.layout.item_video_list_new) {
    lateinit var helper: BaseViewHolder
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        helper = holder
        val frameLayout = holder.getView<FrameLayout>(R.id.flContainer)

        val screenWidth = parent.context.resources.displayMetrics.widthPixels
        // The width is the screen width minus 40 dp; for example, 1080 px at density 3 gives 1080
        // - 120 = 960 px wide and 9 * 960 / 16 = 540 px high, with the +0.5 rounding to the
        // nearest pixel.
        val size =
            screenWidth.toDouble() - (2 * parent.context.resources.displayMetrics.density).toDouble() * 20
        //这里按照宽高比为16:9进行了固定。
        frameLayout.layoutParams.apply {
            width = (size + 0.5).toInt()
            height = (9 * size / 16 + 0.5).toInt()
            frameLayout.layoutParams = this
        }
        return helper
    }

    override fun convert(helper: BaseViewHolder, item: T) {
        helper.setText(R.id.tvVideoName, item.getVideoName())
        item.loadAlbum(helper.getView<PrepareView>(R.id.prepareView).findViewById(R.id.thumb))
    }

}
