/*
 * Fixed build constants for the app: a release, non-debug build with its application id,
 * distribution channel, version code 1 and version name "1.0".
 */
package com.seldevo.android;

/**
 * 定义在打包时的配置常量。
 */
final public class AppConfig {

    /**
     * 是否为调试模式
     */
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.seldevo.android";

    public static final String BUILD_TYPE = "release";

    public static final String CHANNEL = "anzhi";

    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
