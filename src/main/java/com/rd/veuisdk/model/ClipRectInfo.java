/*
 * Pairs a source rectangle with the destination rectangle it maps to, plus an index and flags for
 * visibility and a dark (black) frame. The Rect objects are stored as given, so later changes to
 * them show here.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

public class ClipRectInfo {

    public int index;
    /**
     * 原图
     */
    public Rect srcRect;
    /**
     * 目标
     */
    public Rect dstRect;
    /**
     * 是否应该显示
     */
    public boolean visible = false;

    /**
     * 黑场图
     */
    public boolean dark = false;

    public ClipRectInfo(int index, Rect srcRect, Rect dstRect, boolean dark, boolean show) {
        this.index = index;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.dark = dark;
        this.visible = show;
    }
}
