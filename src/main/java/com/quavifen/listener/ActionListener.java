package com.quavifen.listener;

/**
 * 动作监听
 */
public interface ActionListener {

    /**
     * 验证码已发送
     */
    void onSmsCodeSent();

    /**
     * 错误
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 结束
     */
    void onEnd();
}
