/*
 * Pairs one strip thumbnail's time and draw rectangles with the bitmap loaded for it, and frees
 * that bitmap on recycle.
 */
package com.rd.veuisdk.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A cached thumbnail of a strip: the time in ms it shows, the part of the bitmap drawn (src),
 * where it is drawn (dst), whether it is the strip's first (head) or last (tail) one, and the
 * bitmap once it is loaded.
 */
public class ThumbCacheItem {
    public int time;
    public Rect srcRect, dstRect;
    public boolean head, tail;
    public Bitmap bitmap;

    public ThumbCacheItem(int time, Rect srcRect, Rect dstRect, boolean head, boolean tail) {
        this.time = time;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.head = head;
        this.tail = tail;
    }

    /**
     * Can be called repeatedly; the bitmap is dropped.
     */
    public void recycle() {
        // isRecycled guards against recycling a bitmap twice. bitmap is nulled either way, so
        // later draws can test it for null.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
