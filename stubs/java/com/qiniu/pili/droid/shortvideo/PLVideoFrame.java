package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;

/**
 * Stand-in for the Qiniu short-video SDK's video frame (the SDK is not served).
 */
public class PLVideoFrame {
    private final Bitmap bitmap;

    PLVideoFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** the frame as a bitmap */
    public Bitmap toBitmap() {
        return bitmap;
    }
}
