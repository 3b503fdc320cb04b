package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * Like UserListListener, plus onCancel with no arguments.
 */
public interface UserListCancelListener {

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
     * 取消
     */
    void onCancel();
}
