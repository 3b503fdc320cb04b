package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Has no error method; only a loaded user list is reported.
 */
public interface SingleUserListCallback extends com.quavifen.listener.SingleUserListListener {

    /**
     * 获取到Users
     * @param strings Users
     */
    void onUsersLoaded(List<HashMap<String, Object>> strings);
}
