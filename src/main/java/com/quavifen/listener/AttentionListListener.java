package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the followed users as a list of maps or an error, plus onFollowed with no data.
 */
public interface AttentionListListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到List
     * @param beans List
     */
    void onListLoaded(List<HashMap<String, Object>> beans);

    /**
     * 关注操作成功
     */
    void onFollowed();
}
