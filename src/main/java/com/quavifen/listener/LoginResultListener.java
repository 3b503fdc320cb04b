package com.quavifen.listener;

/**
 * 登录结果监听
 */
public interface LoginResultListener {

    /**
     * 错误
     * @param errorCode errorCode
     * @param errorMessage errorMessage
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 登录成功
     */
    void onLoggedIn();
}
