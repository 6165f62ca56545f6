/*
 * Forwards debug, error, warning and info messages, with or without a Throwable, unchanged to
 * LogUtils, so logging in this package goes through one place.
 */
package com.rd.vecore.utils;

import com.rd.xpk.editor.utils.LogUtils;

/**
 * Each method passes tag, message and throwable on as given; any filtering or output is decided by
 * LogUtils.
 */
public class Log {
    public static void d(String tag, String message) {
        LogUtils.d(tag, message);
    }

    public static void e(String tag, String message) {
        LogUtils.e(tag, message);
    }

    public static void d(String tag, String message, Throwable e) {
        LogUtils.d(tag, message, e);
    }

    public static void e(String tag, String Message, Throwable th) {
        LogUtils.e(tag, Message, th);
    }

    public static void w(String tag, String message) {
        LogUtils.w(tag, message);
    }

    public static void w(String tag, String message, Throwable th) {
        LogUtils.w(tag, message, th);
    }

    public static void i(String tag, String message) {
        LogUtils.i(tag, message);
    }

    public static void i(String tag, String message, Throwable th) {
        LogUtils.i(tag, message, th);

    }

}
