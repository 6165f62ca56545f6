/*
 * Touch callbacks the timeline raises from onTouchEvent while scrolling is enabled; onActionUp
 * fires for a cancel as well as a lift.
 */
package com.rd.veuisdk.videoeditor.widgets;

/**
 * The user's finger going down on, moving over and leaving a timeline.
 */
public interface ViewTouchListener {
    void onActionDown();

    void onActionMove();

    void onActionUp();
}
