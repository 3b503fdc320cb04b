package com.quavifen.listener;

/**
 * 验证码已发送、错误、结束监听
 */
public interface CodeSentEndListener {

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
