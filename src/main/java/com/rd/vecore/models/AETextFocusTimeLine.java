/*
 * A mutable pair of start and end frames, counted in frames unlike the second-based times of
 * AEFragmentInfo. The setters store values as given, so nothing keeps the start at or before the
 * end.
 */
package com.rd.vecore.models;

/**
 * The frame range in which one replaceable text layer of an AE fragment is in focus.
 */
public class AETextFocusTimeLine {
    private float startFrame;
    private float endFrame;

    public AETextFocusTimeLine(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(float startFrame) {
        this.startFrame = startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }
}
