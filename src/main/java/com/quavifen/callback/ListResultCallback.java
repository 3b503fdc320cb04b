package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Receives a list of maps, or an error code and message.
 */
public interface ListResultCallback extends com.quavifen.listener.ResultListListener {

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
