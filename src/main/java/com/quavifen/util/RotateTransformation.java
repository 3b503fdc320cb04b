/*
 * Glide bitmap transformation that rotates every decoded bitmap by one fixed angle. Its equality,
 * hash and disk-cache key all derive from that angle, so loads of one image at different angles
 * are cached separately.
 */
package com.quavifen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {
    private float degrees = 0f;

    public RotateTransformation(Context context, float degrees) {
        // Only the angle is kept. The Context is not stored.
        this.degrees = degrees;

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {

        Matrix matrix = new Matrix();
        // After rotation, createBitmap sizes the result to the rotated bounds: a 100x50 bitmap at
        // 90 degrees comes back 50x100.
        matrix.postRotate(degrees);

        // filter true smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public float getDegrees() {
        return degrees;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with the same angle compare equal, so Glide treats them as the same
        // transformation.
        return o instanceof RotateTransformation && ((RotateTransformation) o).degrees == degrees;
    }

    @Override
    public int hashCode() {
        // Built from the same string as the cache key, for example "rotate90.0" for 90f, so equal
        // angles give equal hashes.
        return ("rotate" + degrees).hashCode();
    }

    public byte[] getCacheKeyBytes() {
        // CHARSET is inherited from Glide's Key interface. These bytes are what updateDiskCacheKey
        // feeds into the digest.
        return ("rotate" + degrees).getBytes(CHARSET);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getCacheKeyBytes());
    }
}
