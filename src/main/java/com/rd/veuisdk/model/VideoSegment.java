/*
 * Describes one part of a split video: its timeline range, source trim range, thumbnail slots and
 * strip bounds. The timeline and trim ranges are set separately, so they need not be the same
 * length.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A part of a split video: its range on the strip's timeline and in the source (trim), in ms,
 * its thumbnail slots and its bounds on the strip.
 */
public class VideoSegment {
    private int startTime, endTime, trimStart, trimEnd;
    private ArrayList<SegmentThumb> thumbs = new ArrayList<>();
    private Rect bounds = new Rect();

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        // Gives the timeline length only, not the trim length; e.g. 2000..5000 gives 3000, and a
        // start after the end gives a negative value.
        return endTime - startTime;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(int trimStart) {
        this.trimStart = trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        this.trimEnd = trimEnd;
    }

    public ArrayList<SegmentThumb> getThumbs() {
        // Returns the live list, so changes to it change the segment's slots.
        return thumbs;
    }

    public void setThumbs(ArrayList<SegmentThumb> thumbs) {
        // Keeps the given list itself, so the caller and the segment share it.
        this.thumbs = thumbs;
    }

    /**
     * The live bounds; offsetting them moves the segment.
     */
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        // Keeps the given Rect itself, so the caller and the segment share it.
        this.bounds = bounds;
    }
}
