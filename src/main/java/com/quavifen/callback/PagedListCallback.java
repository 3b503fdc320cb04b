/*
 * Reports a loaded list of maps, an error code and message, or finishing.
 */
package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * 列表回调
 */
public interface PagedListCallback {

    void onError(int code, String msg);

    void onListLoaded(List<HashMap<String, Object>> list);

    void onFinish();
}
