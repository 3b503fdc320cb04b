package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Like UserListCallback, with an extra clear() call that takes no arguments.
 */
public interface UserListClearCallback {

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

    /**
     * 清除
     */
    void clear();
}
