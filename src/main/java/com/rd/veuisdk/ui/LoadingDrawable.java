/*
 * Spins a bitmap by rotating the canvas in draw, taking the angle from the time since start. start
 * schedules run every 16 ms through the drawable's callback, and each run invalidates and
 * reschedules itself until stop.
 */
package com.rd.veuisdk.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinner: the bitmap turning about its centre, one turn a second, while started.
 */
public class LoadingDrawable extends BitmapDrawable implements Animatable, Runnable {
    private static final long FRAME_MS = 16, TURN_MS = 1000;
    private boolean running;
    private long startTime;

    public LoadingDrawable(Bitmap bitmap, Resources resources) {
        super(resources, bitmap);
    }

    /**
     * The bitmap of a BitmapDrawable, else null.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public void draw(Canvas canvas) {
        // The angle comes from elapsed time modulo one turn: 1250 ms leaves 250 ms, which is 90°.
        // When stopped it draws upright.
        float degrees = running ? (SystemClock.uptimeMillis() - startTime) % TURN_MS * 360f / TURN_MS : 0;
        // save and restore keep the rotation from affecting whatever the canvas draws next.
        canvas.save();
        canvas.rotate(degrees, getBounds().exactCenterX(), getBounds().exactCenterY());
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    public void start() {
        // Calls made while already running keep the first startTime, so the spin does not jump.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Checks running so that a run already queued when stop was called ends the loop instead
        // of rescheduling.
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }
}
