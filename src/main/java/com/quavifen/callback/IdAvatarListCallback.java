package com.quavifen.callback;

import java.util.List;

/**
 * Delivers ids and avatar URLs as two separate lists, or an error instead.
 */
public interface IdAvatarListCallback extends com.quavifen.listener.IdAvatarListListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Id和头像
     * @param ids Id
     * @param avatarUrls avatar URLs
     */
    void onIdsAndAvatarsLoaded(List<Integer> ids, List<String> avatarUrls);
}
