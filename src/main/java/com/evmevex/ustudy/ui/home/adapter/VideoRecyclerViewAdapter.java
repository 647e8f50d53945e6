/*
 * A RecyclerView adapter for the walkman's video list. Each row shows a video's name and cover
 * image. Each row view carries its holder as its tag, and a tap on the row's player container
 * reports the bound position to the listener set with setOnItemChildClickListener.
 */
package com.evmevex.ustudy.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.component.PrepareView;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.video.model.MP4;
import com.evmevex.ustudy.ui.home.interf.OnItemChildClickListener;

import java.util.List;

/**
 * Video list of the walkman. Each row has a cover (PrepareView) in player_container; the walkman
 * moves its one VideoView into the container of the row that is played. The holder is the row's
 * tag.
 */
public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder> {

    private List<MP4> mVideos;
    /**
     * Can be null; taps are then ignored.
     */
    private OnItemChildClickListener mOnItemChildClickListener;

    public VideoRecyclerViewAdapter(List<MP4> videos) {
        mVideos = videos;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_recycler, parent, false);
        return new VideoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        MP4 video = mVideos.get(position);
        holder.mTitle.setText(video.getVideoName());
        // The MP4 loads its own cover image into the thumbnail inside the cover view.
        video.loadAlbum(holder.mThumb);
        // Clicks report this stored position rather than asking the holder for its current adapter
        // position.
        holder.mPosition = position;
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int mPosition;
        public FrameLayout mPlayerContainer;
        public PrepareView mPrepareView;
        public ImageView mThumb;
        public TextView mTitle;

        VideoHolder(View itemView) {
            super(itemView);
            mPlayerContainer = itemView.findViewById(R.id.player_container);
            mPrepareView = itemView.findViewById(R.id.prepare_view);
            // The thumbnail lives inside the PrepareView, so it is looked up there rather than on
            // the row.
            mThumb = mPrepareView.findViewById(R.id.thumb);
            mTitle = itemView.findViewById(R.id.tv_video_title);
            // A tap on the cover plays the row
            mPlayerContainer.setOnClickListener(this);
            itemView.setTag(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the tap does nothing.
            if (mOnItemChildClickListener != null) {
                mOnItemChildClickListener.onItemChildClick(mPosition);
            }
        }
    }
}
