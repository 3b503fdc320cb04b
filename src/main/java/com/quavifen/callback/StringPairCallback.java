package com.quavifen.callback;

/**
 * Passes two strings at once; their meaning is set by the caller.
 */
public interface StringPairCallback extends com.quavifen.listener.StringPairListener {
    /**
     * 返回结果
     * @param str String
     * @param str2 String
     */
    void onResult(String str, String str2);
}
