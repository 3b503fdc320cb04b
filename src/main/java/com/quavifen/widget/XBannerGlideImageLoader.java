/*
 * Loads a banner image from any source Glide accepts into the given ImageView.
 */
package com.quavifen.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * XBanner 用 Glide 加载图片
 */
public class XBannerGlideImageLoader {

    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
