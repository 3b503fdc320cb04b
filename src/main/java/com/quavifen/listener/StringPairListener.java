package com.quavifen.listener;

/**
 * 字符串对监听
 */
public interface StringPairListener {

    /**
     * 结果
     * @param string1 string1
     * @param string2 string2
     */
    void onResult(String string1, String string2);
}
