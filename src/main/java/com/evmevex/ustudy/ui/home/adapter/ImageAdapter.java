/*
 * A banner (carousel) adapter for the home page. Each page is an ImageView built in code, filled
 * edge to edge, showing one Banner's picture loaded from the network.
 */
package com.evmevex.ustudy.ui.home.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.List;

/**
 * 首页轮播图适配器：每页一张图片
 */
public class ImageAdapter extends BannerAdapter<BannerAndWeeklyResponse.Banner, ImageAdapter.BannerViewHolder> {

    public ImageAdapter(List<BannerAndWeeklyResponse.Banner> datas) {
        super(datas);
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view is built in code rather than inflated, and the holder just keeps a reference to
        // it.
        ImageView imageView = new ImageView(parent.getContext());
        // The banner's pages must fill it
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP keeps the image's aspect ratio and crops its edges so the page has no empty
        // bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerAndWeeklyResponse.Banner data, int position, int size) {
        // The picture is loaded again on every bind, because the holder's view is reused for other
        // banners.
        CommonTools.loadImageFromNet(holder.imageView.getContext(), data.picture, holder.imageView);
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        BannerViewHolder(ImageView view) {
            super(view);
            this.imageView = view;
        }
    }
}
