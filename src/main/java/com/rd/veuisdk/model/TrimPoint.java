/*
 * Holds a split-strip marker's time and the position it is drawn at.
 */
package com.rd.veuisdk.model;

import android.graphics.Point;

/**
 * A marker on the split strip: its time in ms and where it is drawn.
 */
public class TrimPoint {
    private int time;
    /**
     * Final, so the marker keeps one Point that callers update in place.
     */
    private final Point point = new Point();

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * The live point; moving it moves the marker.
     */
    public Point getPoint() {
        return point;
    }
}
