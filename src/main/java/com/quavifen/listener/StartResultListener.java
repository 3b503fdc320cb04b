package com.quavifen.listener;

/**
 * onStart carries no data; onResult passes a result string and a message string.
 */
public interface StartResultListener {

    /**
     * 开始
     */
    void onStart();

    /**
     * 结果
     * @param string RESULT
     * @param string2 MESSAGE
     */
    void onResult(String string, String string2);
}
