package com.quavifen.callback;

/**
 * Reports start, finish or an error; no data is passed.
 */
public interface ProgressCallback {
    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 开始
     */
    void onStart();

    /**
     * 完成
     */
    void onFinish();
}
