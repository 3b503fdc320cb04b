package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Stand-in for the Qiniu short-video SDK's video encode setting (the SDK is not served): the
 * recorder stand-in writes the size and frame rate into each section it records.
 */
public class PLVideoEncodeSetting {
    public enum BitrateMode { QUALITY_PRIORITY }

    int width = 720, height = 1280, fps = 30;
    private int bitrate;
    private BitrateMode bitrateMode;
    private boolean hardwareCodec;

    public PLVideoEncodeSetting(Context context) {
    }

    /** the encoding size */
    public PLVideoEncodeSetting setPreferredEncodingSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** the bitrate in bps */
    public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public PLVideoEncodeSetting setEncodingBitrateMode(BitrateMode mode) {
        this.bitrateMode = mode;
        return this;
    }

    /** the frame rate */
    public PLVideoEncodeSetting setEncodingFps(int fps) {
        this.fps = fps;
        return this;
    }

    /** hardware encoding on or off */
    public PLVideoEncodeSetting setHWCodecEnabled(boolean enabled) {
        this.hardwareCodec = enabled;
        return this;
    }
}
