package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (not served): only the members the app calls, under the
 * names it calls them. Nothing is recorded or sent.
 * a(String)/b(String) are page start/end, c(String) and a(provider, id) sign a profile in, b() signs
 * it off.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void a(String page) {
    }

    public static void b(String page) {
    }

    public static void c(String id) {
    }

    public static void a(String provider, String id) {
    }

    public static void b() {
    }
}
