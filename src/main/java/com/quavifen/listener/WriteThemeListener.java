package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * 主题已写入、主题列表加载完成回调监听
 */
public interface WriteThemeListener {

    /**
     * 主题已写入
     */
    void onThemeWritten();

    /**
     * 加载完成
     * @param item 主题
     */
    void onThemesLoaded(List<HashMap<String, Object>> item);
}
