package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Adds onFinish, which carries no data, to the list-or-error pair.
 */
public interface ListFinishListener {

    /**
     * 完成
     */
    void onFinish();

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
