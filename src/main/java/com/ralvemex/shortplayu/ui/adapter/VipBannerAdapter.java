/*
 * Banner adapter for VedioBean items on the VIP screen. It inflates item_banner_vip, keeps the
 * parent context, and loads each cover image with rounded corners next to the video title. A null
 * cover skips the load, so a recycled holder keeps its previous image.
 */
package com.ralvemex.shortplayu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvemex.shortplayu.R;
import com.ralvemex.shortplayu.mvp.model.VedioBean;
import com.youth.banner.adapter.BannerAdapter;

import image.ImageLoader;

import java.util.List;

public class VipBannerAdapter extends BannerAdapter<VedioBean, ImageTitleHolder> {
    //指定数据源
    public VipBannerAdapter(List<VedioBean> mDatas) {
        super(mDatas);
    }

    //创建ViewHolder
    @Override
    public ImageTitleHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Saved for onBindView; binding relies on onCreateHolder having run at least once.
        context = parent.getContext();
        return new ImageTitleHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_banner_vip, parent, false));
    }

    private Context context;

    //绑定数据
    @Override
    public void onBindView(ImageTitleHolder holder, VedioBean data, int position, int size) {
        //图片加载自己实现
        if (data.getCoverImage() != null) {
            // Passes a corner radius of 15 to ImageLoader.loadRounded.
            ImageLoader.INSTANCE.loadRounded(context, data.getCoverImage(), holder.imageView, 15);
        }
        holder.titleView.setText(data.getTitle());
    }
}
