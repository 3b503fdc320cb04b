package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (not served): an image given by its URL.
 */
public class UMImage {
    private String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
