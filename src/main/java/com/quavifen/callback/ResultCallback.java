package com.quavifen.callback;

/**
 * onResult passes the upload token and the file key; onDone takes no arguments.
 */
public interface ResultCallback {

    /**
     * 结果
     * @param token upload token
     * @param key file key
     */
    void onResult(String token, String key);

    /**
     * 完成
     */
    void onDone();
}
