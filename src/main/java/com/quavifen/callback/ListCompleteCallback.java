/*
 * Delivers a list of field maps and a separate completion signal; there is no error method.
 */
package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

public interface ListCompleteCallback {

    /**
     * 获取到List
     * @param beans List
     */
    void onListLoaded(List<HashMap<String, Object>> beans);

    /**
     * 获取完毕
     */
    void onComplete();
}
