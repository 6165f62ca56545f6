/*
 * Works in a reference space where the canvas is ratio wide and 1 high. getReferenceRect builds
 * that space and mapToReference turns canvas-unit rects into it. scaleAxes and the adjust methods
 * grow or shrink rects about their centre. fitMedia instead writes a show rect in canvas units
 * straight onto a MediaObject.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.MediaObject;

/**
 * Rect helpers shared by the templates: the canvas rect for an aspect ratio, unit rects mapped
 * into it, and rects scaled about their own centre. Every method returns a new rect and leaves
 * its arguments as they were.
 */
class LayoutRectUtils {

    /**
     * The canvas as a rect whose width-to-height ratio is the canvas ratio: (0, 0, ratio, 1).
     */
    static RectF getReferenceRect(float ratio) {
        // Example: a 16:9 canvas, ratio about 1.78, gives (0, 0, 1.78, 1).
        return new RectF(0, 0, ratio, 1f);
    }

    /**
     * Maps a rect given in canvas units (0..1 on both axes) into the reference rect, so its
     * width-to-height ratio is the one it has on the canvas.
     */
    static RectF mapToReference(RectF reference, RectF unitRect) {
        float w = reference.width(), h = reference.height();
        // Example: reference (0, 0, 1.78, 1) and unit rect (0.25, 0.5, 0.75, 1) give (0.445, 0.5,
        // 1.335, 1).
        return new RectF(reference.left + unitRect.left * w, reference.top + unitRect.top * h,
                reference.left + unitRect.right * w, reference.top + unitRect.bottom * h);
    }

    /**
     * Scales the width by widthScale and the height by heightScale, keeping the centre.
     */
    static RectF scaleAxes(RectF rect, float widthScale, float heightScale) {
        float cx = rect.centerX(), cy = rect.centerY();
        // Example: (0, 0, 4, 2) with widthScale 0.5 and heightScale 2 has centre (2, 1) and half
        // sizes 1 and 2, giving (1, −1, 3, 3).
        float hw = rect.width() * widthScale / 2, hh = rect.height() * heightScale / 2;
        return new RectF(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    static RectF adjustRectF(RectF rect, float scale) {
        return scaleAxes(rect, scale, scale);
    }

    static Rect adjustRect(Rect rect, float scale) {
        RectF r = adjustRectF(new RectF(rect), scale);
        // Each edge is rounded on its own. Example: (0, 0, 10, 10) at scale 0.5 is (2.5, 2.5, 7.5,
        // 7.5), which rounds to (3, 3, 8, 8).
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Shows the whole media, centred, at full canvas height (a portrait video on a wider canvas
     * gets bars at the sides) or full width when the media is wider than the canvas.
     */
    static void fitMedia(MediaObject media, float canvasRatio) {
        float mediaRatio = (float) media.getWidth() / media.getHeight();
        if (mediaRatio < canvasRatio) {
            // Example: 9:16 media (0.5625) on a 16:9 canvas (1.778) gives w = 0.316, so x runs
            // 0.342 to 0.658 at full height.
            float w = mediaRatio / canvasRatio;
            media.setShowRectF(new RectF((1 - w) / 2, 0f, (1 + w) / 2, 1f));
        } else {
            // Equal ratios land here with h = 1, filling the canvas. Example: 2:1 media on a 1:1
            // canvas gives h = 0.5, so y runs 0.25 to 0.75.
            float h = canvasRatio / mediaRatio;
            media.setShowRectF(new RectF(0f, (1 - h) / 2, 1f, (1 + h) / 2));
        }
    }
}
