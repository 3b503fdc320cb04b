package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Receives a theme's videos as a list of maps, or an error code and message.
 */
public interface ThemeVideoListListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到视频
     * @param videos 视频
     */
    void onVideosLoaded(List<HashMap<String, Object>> videos);
}
