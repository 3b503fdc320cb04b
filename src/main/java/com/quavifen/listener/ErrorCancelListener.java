package com.quavifen.listener;

/**
 * 错误取消监听
 */
public interface ErrorCancelListener {

    /**
     * 错误
     * @param errorCode errorCode
     * @param errorMessage errorMessage
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 取消
     */
    void onCancel();
}
