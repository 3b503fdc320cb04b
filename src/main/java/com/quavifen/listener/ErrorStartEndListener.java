package com.quavifen.listener;

/**
 * 错误开始结束监听
 */
public interface ErrorStartEndListener {

    /**
     * 验证码已发送
     */
    void onCodeSent();

    /**
     * 错误
     * @param errorCode errorCode
     * @param errorMessage errorMessage
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 结束
     */
    void onEnd();
}
