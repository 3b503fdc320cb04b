package com.quavifen.listener;

import java.util.List;

/**
 * Ids and avatar URLs arrive as two separate lists, or an error instead.
 */
public interface IdAvatarListListener {

    /**
     * 错误
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Id和头像
     *
     * @param ids   Id
     * @param avatarUrls avatar URLs
     */
    void onIdsAndAvatarsLoaded(List<Integer> ids, List<String> avatarUrls);
}
