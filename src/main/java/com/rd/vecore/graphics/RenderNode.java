/*
 * Records custom drawings into a platform RenderNode on Android 10 and later, and into a reusable
 * ARGB_8888 bitmap before that. Callers pair each start with an end and call destroy when done.
 * Layer type and paint affect only the platform node.
 */
package com.rd.vecore.graphics;

import android.graphics.Bitmap;
import android.graphics.RecordingCanvas;
import android.os.Build;
import android.view.View;

/**
 * A display list that custom drawings record into. It uses the platform's RenderNode where
 * {@link Canvas#isAvailable()}, otherwise a bitmap of the requested size.
 */
public class RenderNode {
    private final android.graphics.RenderNode node;
    private Paint layerPaint;
    private Bitmap bitmap;

    private RenderNode(String name) {
        node = Canvas.isAvailable() ? new android.graphics.RenderNode(name) : null;
    }

    /**
     * The view is not used: the node is drawn by the engine, not by a view.
     */
    public static RenderNode create(String name, View owningView) {
        return new RenderNode(name);
    }

    /**
     * Type 0 draws the node directly, any other type through an offscreen layer.
     */
    public void setLayerType(int layerType) {
        if (node != null) {
            // The stored layer paint goes along with the change, so a paint set earlier is kept.
            node.setUseCompositingLayer(layerType != 0, layerPaint);
        }
    }

    public void setLayerPaint(Paint paint) {
        layerPaint = paint;
        if (node != null) {
            // Keeps the current compositing choice and swaps only the paint.
            node.setUseCompositingLayer(node.getUseCompositingLayer(), paint);
        }
    }

    public Canvas start(int width, int height) {
        if (node != null) {
            node.setPosition(0, 0, width, height);
            return new Canvas(node.beginRecording(width, height));
        }
        // The bitmap is reused while its size is unchanged, and a reused bitmap keeps its earlier
        // pixels because a new Canvas does not clear it.
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            // Math.max keeps each side at least 1, since createBitmap rejects a zero size, so
            // start(0, 0) gives a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        }
        return new Canvas(new android.graphics.Canvas(bitmap));
    }

    public void end(Canvas canvas) {
        // Only a canvas from beginRecording is a RecordingCanvas, so for a bitmap canvas end does
        // nothing.
        if (node != null && canvas.getCanvas() instanceof RecordingCanvas) {
            node.endRecording();
        }
    }

    public void destroy() {
        if (node != null) {
            node.discardDisplayList();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
