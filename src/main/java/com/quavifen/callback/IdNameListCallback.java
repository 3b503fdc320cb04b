package com.quavifen.callback;

import java.util.List;

/**
 * Delivers ids and names as two separate lists, or an error instead.
 */
public interface IdNameListCallback extends com.quavifen.listener.IdNameListListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Id和Name
     * @param ids Id
     * @param names name
     */
    void onIdsAndNamesLoaded(List<Integer> ids, List<String> names);
}
