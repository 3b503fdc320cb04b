package com.quavifen.callback;

/**
 * Reports only an error or completion; no data is passed.
 */
public interface FinishCallback {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 完成
     */
    void onFinish();
}
