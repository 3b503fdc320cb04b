package com.qiniu.pili.droid.shortvideo;

/**
 * Stand-in for the Qiniu short-video SDK's camera setting (the SDK is not served): it keeps the
 * values it is given; there is no camera.
 */
public class PLCameraSetting {
    public enum CAMERA_FACING_ID { CAMERA_FACING_BACK }

    public enum CAMERA_PREVIEW_SIZE_RATIO { RATIO_4_3 }

    public enum CAMERA_PREVIEW_SIZE_LEVEL { PREVIEW_SIZE_LEVEL_720P }

    private CAMERA_FACING_ID facing;
    private CAMERA_PREVIEW_SIZE_RATIO ratio;
    private CAMERA_PREVIEW_SIZE_LEVEL level;

    public PLCameraSetting setCameraId(CAMERA_FACING_ID facing) {
        this.facing = facing;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeRatio(CAMERA_PREVIEW_SIZE_RATIO ratio) {
        this.ratio = ratio;
        return this;
    }

    public PLCameraSetting setCameraPreviewSizeLevel(CAMERA_PREVIEW_SIZE_LEVEL level) {
        this.level = level;
        return this;
    }
}
