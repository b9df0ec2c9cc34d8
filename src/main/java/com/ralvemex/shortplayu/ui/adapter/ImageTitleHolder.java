/*
 * Caches the image and title views of one banner item. Both adapters share it, so every layout
 * they inflate needs views with ids image and bannerTitle, or the fields end up null.
 */
package com.ralvemex.shortplayu.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvemex.shortplayu.R;

public class ImageTitleHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public TextView titleView;

    public ImageTitleHolder(@NonNull View view) {
        super(view);
        this.imageView = view.findViewById(R.id.image);
        this.titleView = view.findViewById(R.id.bannerTitle);
    }
}
