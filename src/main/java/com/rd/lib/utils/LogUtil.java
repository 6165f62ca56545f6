/*
 * Wraps android.util.Log with one shared tag and a global debug switch. Error messages are always
 * written. Info, verbose and warning messages are written only after enableDebug(true), because
 * the switch starts false.
 */
package com.rd.lib.utils;

import android.util.Log;

public final class LogUtil {
    /**
     * Used by the one-argument methods; it stays null until setTag is called.
     */
    private static String tag;
    private static boolean debugEnabled;

    private LogUtil() {
    }

    public static void e(String msg) {
        Log.e(tag, msg);
    }

    /**
     * The tag parameter hides the static field, so this overload never uses the shared tag.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    public static void i(String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void setTag(String tag) {
        LogUtil.tag = tag;
    }

    public static void v(String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void w(String msg) {
        if (debugEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debugEnabled) {
            Log.w(tag, msg);
        }
    }
}
