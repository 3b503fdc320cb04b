package com.quavifen.util;

// Logging is disabled: every method is a no-op.
public class Logger {

    private  static final boolean DEBUG=false;

    /**
     * Arguments are still built by callers, since they are evaluated before these empty bodies
     * run.
     */
    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

}
