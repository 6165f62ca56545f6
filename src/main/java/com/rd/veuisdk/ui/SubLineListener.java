/*
 * Receives handle drags, finger lifts and item taps from the strip.
 */
package com.rd.veuisdk.ui;

/**
 * Events of a ThumbNailLine showing voice-over ranges.
 */
public interface SubLineListener {
    /**
     * A handle of the item being edited moved: state 0 is its start handle and 1 its end
     * handle, msec the handle's new time and progress its x on the line.
     */
    void onTouchProgress(int state, int msec, int progress);

    /**
     * The finger left the line.
     */
    void onTouchUp();

    /**
     * ThumbNailLine always passes false for dragging, together with the tapped item's id.
     */
    void onItemSelected(boolean dragging, int id);
}
