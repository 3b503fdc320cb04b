package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Receives videos as a list of field maps, or an error code and message.
 */
public interface VideoListCallback extends com.quavifen.listener.VideoListListener {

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
