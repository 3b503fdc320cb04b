package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * 开始加载完用户回调监听
 */
public interface StartUsersListener {

    /**
     * 开始
     */
    void onStart();

    /**
     * 加载完成
     * @param item Users
     */
    void onUsersLoaded(List<HashMap<String, Object>> item);
}
