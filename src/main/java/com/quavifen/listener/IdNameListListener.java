package com.quavifen.listener;

import java.util.List;

/**
 * Ids and names arrive as two separate lists, or an error instead.
 */
public interface IdNameListListener {

    /**
     * 错误
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Id和Name
     *
     * @param ids   Id
     * @param names name
     */
    void onIdsAndNamesLoaded(List<Integer> ids, List<String> names);
}
