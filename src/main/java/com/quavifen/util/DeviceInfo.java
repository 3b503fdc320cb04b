package com.quavifen.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id sent in the "deviceid" header.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
