/*
 * Holds the inputs of one keyframe evaluation in private fields; set overwrites all seven and
 * returns the same instance, so one object can be refilled for each evaluation instead of
 * allocating a new one.
 */
package com.rd.anim.keyframe;

public class KeyframeInfo<T> {
    private float startFrame;
    private float endFrame;
    private float startProgress;
    private T startValue;
    private T endValue;
    private float controlX;
    private float controlY;

    public KeyframeInfo<T> set(float startFrame, float startProgress, T startValue,
            T endValue, float endFrame,
            float controlX, float controlY) {

        this.startFrame = startFrame;
        this.startProgress = startProgress;
        this.startValue = startValue;
        this.endValue = endValue;
        this.endFrame = endFrame;
        this.controlX = controlX;
        this.controlY = controlY;
        return this;
    }
}
