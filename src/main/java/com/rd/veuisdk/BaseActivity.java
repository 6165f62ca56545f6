/*
 * Base for the screens: it keeps a log tag per class, an isRunning flag that follows the resume
 * and pause lifecycle, and a helper for short toasts.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * The SDK's and the app's screens: a log tag, whether the screen is in front, and a short toast.
 */
public class BaseActivity extends Activity {
    /**
     * This is the simple name of the runtime subclass, so each screen logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();
    /** True between onResume and onPause. */
    protected boolean isRunning;

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onPause() {
        isRunning = false;
        super.onPause();
    }

    public void onToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
