/*
 * Singleton relay between the SDK's export step and the app. SdkEntry.initialize stores the
 * callback in the field, and onExportResult wraps the exported path in an Intent for it.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the SDK's results on to the callback the app gave SdkEntry.initialize.
 */
public class SdkEntryHandler {
    private static final SdkEntryHandler instance = new SdkEntryHandler();
    /**
     * Written by SdkEntry.initialize; null until then.
     */
    SdkEntry.SdkCallback callback;

    public static SdkEntryHandler getInstance() {
        return instance;
    }

    /**
     * The exported file's path goes under "edit_result" with RESULT_OK. Nothing is told before
     * initialize.
     */
    public void onExportResult(Context context, String path) {
        if (callback != null) {
            callback.onResult(context, Activity.RESULT_OK, new Intent().putExtra("edit_result", path));
        }
    }
}
