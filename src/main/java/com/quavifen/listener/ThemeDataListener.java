package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Carries both a single item map and a theme list; warnings use a code and message, as errors do.
 */
public interface ThemeDataListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * Item加载完成
     * @param item Item
     */
    void onItemLoaded(HashMap<String, Object> item);

    /**
     * 主题加载完成
     * @param item 主题
     */
    void onThemesLoaded(List<HashMap<String, Object>> item);

    /**
     * 警告
     * @param code 警告码
     * @param msg 警告信息
     */
    void onWarning(int code, String msg);
}
