package com.quavifen.util;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

public class ApiConfig {
    // Settings: the system property api.base.url points the requests at another backend, and
    // upload.host ("host:port", plain http) points the Qiniu uploads at another upload host.
    public static String BASE_URL = System.getProperty("api.base.url", "https://api.videoapp.example/api");
    public static String UPLOAD_HOST = System.getProperty("upload.host");

    /**
     * The zone of the uploads' Configuration: the SDK's own, or upload.host. The SDK's own log of
     * the uploads then stays on the phone.
     */
    public static Zone uploadZone() {
        if (UPLOAD_HOST == null) {
            return FixedZone.zone0;
        }
        Config.isUpload = false;
        return new FixedZone(new String[]{UPLOAD_HOST});
    }

    /** upload.host is plain http. */
    public static boolean uploadHttps() {
        return UPLOAD_HOST == null;
    }
}
