package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

/**
 * Stand-in for the Qiniu short-video SDK's trimmer (the SDK is not served; a decoder is not
 * rebuilt). A frame of a video written by the recorder stand-in (see {@link PLMediaFile}) is a plain
 * grey picture at a quarter of the video's size, turned by the video's rotation.
 */
public class PLShortVideoTrimmer {
    private final String source;

    public PLShortVideoTrimmer(Context context, String source, String destination) {
        this.source = source;
    }

    /** the frame at the given time in ms, or null when the video can't be read */
    public PLVideoFrame getVideoFrameByTime(long timeMs, boolean keyFrame) {
        if (source == null || !PLShortVideoRecorder.file(source).exists()) {
            return null;
        }
        PLMediaFile info = new PLMediaFile(PLShortVideoRecorder.file(source).getPath());
        int width = Math.max(1, info.getVideoWidth() / 4), height = Math.max(1, info.getVideoHeight() / 4);
        if (info.rotation() % 180 != 0) {
            int swap = width;
            width = height;
            height = swap;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return new PLVideoFrame(bitmap);
    }
}
