package com.quavifen.listener;

import java.util.HashMap;
import java.util.List;

/**
 * In AtUserListModel each map holds user_id, nickname, imageUrl and isSelected, which starts as
 * false.
 */
public interface UserListListener {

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
