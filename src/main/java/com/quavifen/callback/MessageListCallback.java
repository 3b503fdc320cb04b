package com.quavifen.callback;

import java.util.HashMap;
import java.util.List;

/**
 * Has no error method; only a loaded message list is reported.
 */
public interface MessageListCallback extends com.quavifen.listener.MessageListListener {

    /**
     * 获取到消息
     * @param messages 消息
     */
    void onMessagesLoaded(List<HashMap<String, Object>> messages);
}
