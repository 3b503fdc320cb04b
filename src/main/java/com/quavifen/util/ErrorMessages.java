package com.quavifen.util;

/**
 * The text shown for a server code whose reply carries an empty msg.
 */
public class ErrorMessages {

    public static String getErrorMessage(Integer code) {
        switch (code) {
            case 0:
                return "成功";
            case 105:
                return "用户已经在其他地方登录，请重新登录";
            case 106:
                return "未登录，请登录后操作";
            case 107:
                return "用户不存在或者已禁用，请重新登录";
            default:
                return "请求失败(" + code + ")";
        }
    }
}
