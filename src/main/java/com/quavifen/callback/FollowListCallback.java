package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Receives follows as a list of field maps, or an error code and message.
 */
public interface FollowListCallback extends com.quavifen.listener.FollowListListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Follows
     * @param follows Follows
     */
    void onFollowsLoaded(List<HashMap<String, Object>> follows);
}
