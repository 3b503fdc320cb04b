package com.quavifen.widget;

/**
 * XBanner 图片的点击回调，index 为图片在列表中的位置（从 0 开始）
 */
public interface OnBannerClickListener {
    void onBannerClick(int index);
}
