/*
 * Holds one segment thumbnail slot's time, its source and destination rectangles, and two flags.
 * All fields are public and are changed in place.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

/**
 * One thumbnail slot of a split segment: the cached thumbnail's time, the part of it shown
 * (src) and where (dst). head marks a slot cut at the segment's start, visible a slot whose
 * thumbnail other segments still use, so removing the segment keeps it cached.
 */
public class SegmentThumb {
    public int time;
    public Rect srcRect, dstRect;
    public boolean head, visible;

    public SegmentThumb(int time, Rect srcRect, Rect dstRect, boolean head, boolean visible) {
        this.time = time;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.head = head;
        this.visible = visible;
    }
}
