package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Receives users as a list of maps, or an error code and message.
 */
public interface UserListResultListener {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 获取到Users
     * @param strings Users
     */
    void onUsersLoaded(List<HashMap<String, Object>> strings);
}
