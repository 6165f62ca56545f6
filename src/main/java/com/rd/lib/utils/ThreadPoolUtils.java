/*
 * Runs plain Runnables and ThreadPoolRunnable tasks on one static cached pool. Each task's own
 * main-Looper Handler brings its progress and completion back to the main thread. The callbacks
 * run in the order onStart, onBackground, then onEnd. Progress published from onBackground is
 * posted to the same handler before the end post, so it is delivered before onEnd.
 */
package com.rd.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared pool of worker threads.
 */
public class ThreadPoolUtils {
    /**
     * A cached pool starts threads on demand and reuses idle ones, so there is no cap on how many
     * tasks run at once.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    /**
     * It behaves exactly like execute.
     */
    public static void executeEx(Runnable runnable) {
        POOL.execute(runnable);
    }

    /**
     * As with AsyncTask: onStart runs at once on the calling thread, onBackground on a worker,
     * and onprogressUpdate and onEnd on the main thread.
     */
    public static void executeEx(final ThreadPoolRunnable task) {
        task.onStart();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                task.onBackground();
                // onEnd is posted only after onBackground returns normally; if onBackground
                // throws, onEnd never runs.
                task.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onEnd();
                    }
                });
            }
        });
    }

    public static abstract class ThreadPoolRunnable {
        /**
         * The handler is bound to the main Looper explicitly, so a task can be built on any thread
         * and still call back on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void onStart() {
        }

        public abstract void onBackground();

        public void onprogressUpdate(int progress) {
        }

        public void onEnd() {
        }

        /**
         * Called from onBackground; onprogressUpdate receives the value on the main thread.
         */
        protected void publishProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onprogressUpdate(progress);
                }
            });
        }
    }
}
