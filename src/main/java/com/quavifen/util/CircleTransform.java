/*
 * Crops bitmaps to a circle for Glide. Every instance carries no state, so equals, hashCode and
 * the disk cache key treat all of them as one transformation.
 */
package com.quavifen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to a circle (the head images).
 */
public class CircleTransform extends BitmapTransformation {

    /**
     * Nothing is kept from the context, which is why all instances are interchangeable.
     */
    public CircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, bitmap, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return "circle".hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // This fixed key must stay in step with equals and hashCode, or the memory and disk caches
        // stop matching.
        messageDigest.update("circle".getBytes(CHARSET));
    }
}
