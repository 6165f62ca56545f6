/*
 * Wraps a platform Canvas handed out by RenderNode.start and forwards drawing calls to it. The
 * constructor and getCanvas are package-private, so only this package can create instances or
 * reach the wrapped canvas. The barrier methods do nothing below Android 10.
 */
package com.rd.vecore.graphics;

import android.os.Build;

/**
 * The canvas a {@link RenderNode} records into. The engine replays the recorded node into its
 * own GL frame.
 */
public class Canvas {
    private final android.graphics.Canvas canvas;

    Canvas(android.graphics.Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Hardware recording needs the platform's public RenderNode (Android 10).
     */
    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Registers this class with the engine, which hands canvases to custom drawings.
     */
    public static native void nativeInit();

    android.graphics.Canvas getCanvas() {
        return canvas;
    }

    public int getWidth() {
        return canvas.getWidth();
    }

    public int getHeight() {
        return canvas.getHeight();
    }

    public int save() {
        return canvas.save();
    }

    public void restoreToCount(int saveCount) {
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws that follow may be reordered by their Z.
     */
    public void insertReorderBarrier() {
        if (isAvailable()) {
            // enableZ and disableZ exist only from Android 10 on, so the check keeps older devices
            // from calling them.
            canvas.enableZ();
        }
    }

    /**
     * Draws that follow keep their order.
     */
    public void insertInorderBarrier() {
        if (isAvailable()) {
            canvas.disableZ();
        }
    }

    public void drawColor(int color, PorterDuff.Mode mode) {
        // Maps the mode by its enum name, so every constant of PorterDuff.Mode needs a platform
        // constant of the same name, or valueOf throws IllegalArgumentException.
        canvas.drawColor(color, android.graphics.PorterDuff.Mode.valueOf(mode.name()));
    }
}
