package com.quavifen.util;

import android.app.Activity;
import android.content.Context;

import com.quavifen.app.AppManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The shared worker pool, the checks that tell HttpRequester's failure texts from a JSON body, and
 * small helpers.
 */
public class CommonUtils {
    private static ThreadPool threadPool;

    /**
     * One pool for every model task; it is built again after shutdownThreadPool.
     */
    public static synchronized ThreadPool getThreadPool() {
        if (threadPool == null || threadPool.isShutdown()) {
            threadPool = new ThreadPool(5, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return threadPool;
    }

    public static ThreadPool getExecutor() {
        return getThreadPool();
    }

    public static synchronized void shutdownThreadPool() {
        if (threadPool != null) {
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    /**
     * True for the texts HttpRequester returns instead of a body when a request fails.
     */
    public static boolean isNetworkError(String result) {
        return "连接服务器失败".equals(result) || "连接超时".equals(result)
                || "请求超时".equals(result) || "网络异常".equals(result);
    }

    public static boolean isErrorMessage(String result) {
        return isNetworkError(result);
    }

    public static boolean isRequestFailed(String result) {
        return isNetworkError(result);
    }

    public static boolean isRequestError(String result) {
        return isNetworkError(result);
    }

    /**
     * True when the text is a JSON object or array.
     */
    public static boolean isValidJson(String result) {
        if (result == null) {
            return false;
        }
        try {
            Object value = new JSONTokener(result).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJson(String result) {
        return isValidJson(result);
    }

    /**
     * True when the newest live activity on AppManager's stack is the named class.
     */
    public static boolean isTopActivity(Context context, String className) {
        Activity top = AppManager.getInstance().currentActivity();
        return top != null && top.getClass().getName().equals(className);
    }

    /**
     * The file's size in bytes, 0 when it does not exist.
     */
    public static int getFileSize(String path) {
        return (int) new File(path).length();
    }
}
