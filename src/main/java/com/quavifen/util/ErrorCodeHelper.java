/*
 * Turns a recorder or transcoder error code into text and shows it in a warning GeneralDialog.
 */
package com.quavifen.util;

import android.app.Activity;

import com.quavifen.widget.GeneralDialog;

/**
 * Shows the message for an error code of the short-video recorder or transcoder.
 */
public class ErrorCodeHelper {

    public static void showError(Activity activity, int errorCode) {
        GeneralDialog.showWithType(activity, getMessage(errorCode), GeneralDialog.TYPE_WARNING).show();
    }

    private static String getMessage(int errorCode) {
        switch (errorCode) {
            case 1:
                return "没有录制的视频";
            case 2:
                return "视频写入失败";
            case 3:
                return "视频文件不存在";
            default:
                // Codes other than 1–3 fall through to a generic text carrying the code, e.g. 7
                // gives "视频处理失败(7)".
                return "视频处理失败(" + errorCode + ")";
        }
    }
}
