/*
 * Glide transformation that centre-crops a bitmap to the target size and then rounds its corners.
 * The radius comes from the x10 dimension, and equals, hashCode and the disk cache key are all
 * built from it, so instances with the same radius share cache entries.
 */
package com.quavifen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.seldevo.android.R;

import java.security.MessageDigest;

/**
 * Crops an image to its centre and rounds its corners by x10 (the covers).
 */
public class RoundedTransform extends BitmapTransformation {
    private int radius;

    public RoundedTransform(Context context) {
        // Read once, in whole pixels for this device's display.
        this.radius = context.getResources().getDimensionPixelSize(R.dimen.x10);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Cropping first means the corners are rounded on the final frame, not on the source.
        Bitmap cropped = TransformationUtils.centerCrop(pool, bitmap, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the pixel radius matches, in line with the hash and cache key.
        return o instanceof RoundedTransform && ((RoundedTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // A radius of 20 gives the key "rounded20"; this must match updateDiskCacheKey.
        return ("rounded" + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("rounded" + radius).getBytes(CHARSET));
    }
}
