package com.quavifen.callback;

/**
 * onResult passes a result string and a message string; onDone takes no arguments.
 */
public interface ResultCallback {

    /**
     * 结果
     * @param string RESULT
     * @param string2 MESSAGE
     */
    void onResult(String string, String string2);

    /**
     * 完成
     */
    void onDone();
}
