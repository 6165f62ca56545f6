/*
 * Writes recorder messages to the Android log under one tag. String.valueOf turns a null message
 * into the text null.
 */
package com.rd.recorder.util;

import android.util.Log;

/**
 * 录像日志
 */
public class RecorderLog {
    private static final String TAG = "RecorderLog";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
