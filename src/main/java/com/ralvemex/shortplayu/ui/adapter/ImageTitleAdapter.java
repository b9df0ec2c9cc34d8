/*
 * Banner adapter that shows each BannerBean as an image with a title. onCreateHolder inflates
 * banner_image_title and saves the parent's context. onBindView hands that context to ImageLoader.
 * When getImageRes is null the image load is skipped, so a recycled holder keeps its previous
 * picture; the title is always set.
 */
package com.ralvemex.shortplayu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvemex.shortplayu.R;
import com.ralvemex.shortplayu.mvp.model.BannerBean;
import com.youth.banner.adapter.BannerAdapter;

import image.ImageLoader;

import java.util.List;

public class ImageTitleAdapter extends BannerAdapter<BannerBean, ImageTitleHolder> {

    //指定数据源
    public ImageTitleAdapter(List<BannerBean> mDatas) {
        super(mDatas);
    }

    //创建ViewHolder
    @Override
    public ImageTitleHolder onCreateHolder(ViewGroup parent, int viewType) {
        // onBindView reads this saved context, so binding relies on onCreateHolder having run at
        // least once.
        context = parent.getContext();
        return new ImageTitleHolder(LayoutInflater.from(context)
                .inflate(R.layout.banner_image_title, parent, false));
    }

    private Context context;

    //绑定数据
    @Override
    public void onBindView(ImageTitleHolder holder, BannerBean data, int position, int size) {
        //图片加载自己实现
        if (data.getImageRes() != null) {
            ImageLoader.INSTANCE.load(context, data.getImageRes(), holder.imageView);
        }
        holder.titleView.setText(data.getTitle());
    }
}
