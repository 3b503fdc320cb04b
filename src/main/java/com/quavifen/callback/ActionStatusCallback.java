package com.quavifen.callback;

/**
 * The outcome is success, cancel, or an error with code and message; no data.
 */
public interface ActionStatusCallback {

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 成功
     */
    void onSuccess();

    /**
     * 取消
     */
    void onCancel();
}
