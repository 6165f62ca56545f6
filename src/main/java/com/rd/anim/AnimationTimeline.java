/*
 * Supplies the start frame and frame count against which keyframe progress is measured.
 */
package com.rd.anim;

/**
 * The frame range that keyframe progress is measured against.
 */
public interface AnimationTimeline {
    float getStartFrame();

    float getDurationFrames();
}
