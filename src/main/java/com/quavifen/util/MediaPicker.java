package com.quavifen.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;

/**
 * Opens the picture picker for images or videos. The result comes back to the activity's
 * onActivityResult under REQUEST_CODE and is read with PictureSelector.obtainMultipleResult.
 */
public class MediaPicker {
    public static final int REQUEST_CODE = 1004;

    /**
     * @param maxCount 最多选择几个
     * @param compress 是否压缩（选择器不压缩时忽略）
     */
    public static void openImagePicker(Activity activity, int maxCount, boolean compress) {
        PictureSelector.pick(activity, "image/*", maxCount, REQUEST_CODE);
    }

    public static void openVideoPicker(Activity activity, int maxCount, boolean compress) {
        PictureSelector.pick(activity, "video/*", maxCount, REQUEST_CODE);
    }
}
