package com.rd.anim.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.rd.anim.AnimationTimeline;

/**
 * Key frame data
 */
public class Keyframe<T> {
    /**
     * Progress is computed relative to this timeline; without one the keyframe spans the whole
     * 0..1 range.
     */
    private final AnimationTimeline timeline;
    @SuppressWarnings("WeakerAccess") public T startValue;
    @SuppressWarnings("WeakerAccess") public T endValue;

    @SuppressWarnings("WeakerAccess")
    public final Interpolator interpolator;
    /**
     * Float.MIN_VALUE marks "not computed yet". It is the smallest positive float, not a negative
     * number, so a real progress equal to it would be recomputed on every call.
     */
    private float startProgress = Float.MIN_VALUE;
    private float cachedEndProgress = Float.MIN_VALUE;//float value,   end progress.

    public float startFrame;
    public Float endFrame;
    public PointF startPoint = null;
    public PointF endPoint = null;

    /**
     * The range is half-open: a progress equal to the end belongs to the next keyframe, not this
     * one.
     */
    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public boolean hasNoInterpolator() {
        return interpolator == null;
    }

    /**
     * Get the progress dot of the linear length type corresponding to the ending position of the key frame within the animation.
     */
    public float getEndProgress() {
        if (timeline == null) {
            return 1f;
        }
        // Computed once and then cached, so later writes to the public startFrame or endFrame
        // fields are not reflected.
        if (cachedEndProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                cachedEndProgress = 1f;
            } else {
                // Example: timeline start 0, 100 duration frames, startFrame 20, endFrame 50 gives
                // a start of 0.2 and an end of 0.2 + 30/100 = 0.5.
                cachedEndProgress = getStartProgress() + ((endFrame - startFrame) / timeline.getDurationFrames());
            }
        }
        return cachedEndProgress;
    }

    /**
     * Get the progress value of the key frame corresponding to the starting position of the linear length type within the animation.
     */
    public float getStartProgress() {
        if (timeline == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: timeline start 10, 100 duration frames, startFrame 30 gives 0.2.
            startProgress = (startFrame - timeline.getStartFrame()) / timeline.getDurationFrames();
        }
        return startProgress;
    }

    /**
     * Key frame data of animation in the frame range of animation.
     */
    public Keyframe(AnimationTimeline timeline, T startValue, T endValue,
            Interpolator interpolator, float startFrame, Float endFrame) {
        this.timeline = timeline;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Use only one value  KeyFrame creation .
     */
    public Keyframe(T value) {
        // With no timeline, the progress getters return 0 and 1 whatever the frame values are.
        this.timeline = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
