package com.evmevex.ustudy.ui.english.walkman.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.video.model.MP4;

import java.util.List;

/**
 * Video list of the walkman: a cover and a name per row. Each bound row offers its cover frame to
 * the RenderAttacher, which puts the shared video render there when that row is the one playing.
 */
public class VideoAdapter extends BaseQuickAdapter<MP4, BaseViewHolder> {

    public interface RenderAttacher {
        boolean addVideoRender(FrameLayout layoutVideoCover, int position);
    }

    private RenderAttacher mRenderAttacher;

    @SuppressWarnings("unchecked")
    public VideoAdapter(List<? extends MP4> data) {
        super(R.layout.item_video_render_list, (List<MP4>) data);
    }

    public void setRenderAttacher(RenderAttacher renderAttacher) {
        mRenderAttacher = renderAttacher;
    }

    @Override
    protected void convert(BaseViewHolder helper, MP4 item) {
        helper.setText(R.id.tv_video_name, item.getVideoName());
        item.loadAlbum(helper.<ImageView>getView(R.id.iv_video_album));
        if (mRenderAttacher != null) {
            mRenderAttacher.addVideoRender(helper.<FrameLayout>getView(R.id.layout_video_cover), helper.getAdapterPosition());
        }
    }
}
