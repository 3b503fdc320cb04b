package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Adds onFollowed, which carries no data, to the list-or-error pair.
 */
public interface FansListListener {

    /**
     * 关注操作成功
     */
    void onFollowed();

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
}
