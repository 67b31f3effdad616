/*
 * Process-wide switch for the library's logging: one static flag, set by enableLog and cleared by
 * disableLog, decides whether v, d, w and e pass their tag and message on to the matching
 * android.util.Log level.
 */
package com.aliyun.vodplayer.utils;

import android.util.Log;

/**
 * The library's log: writes to android.util.Log only while enabled (off by default).
 */
public class VcPlayerLog {

    /**
     * Shared by every caller, so one enableLog turns logging on for all tags; the activity test
     * clears it after each test.
     */
    private static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
