/*
 * Moves a response body from the calling thread to the looper given at construction, where
 * onSuccess runs. Subclasses override onSuccess, which does nothing by default.
 */
package com.rd.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the body of a successful response on the looper it was made with.
 */
public class AsyncHttpResponseHandler {
    private final Handler handler;

    public AsyncHttpResponseHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public void onSuccess(String content) {
    }

    /**
     * Hands the response body to onSuccess on this handler's looper.
     */
    public void sendSuccess(final String content) {
        // Posting defers onSuccess even when sendSuccess is called on that same looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(content);
            }
        });
    }
}
