/*
 * Holds one keyframe's values and hands its duration and corner quad to an AnimationObject. The
 * class has no setters; its fields are read only through getDuration and applyTo.
 */
package com.rd.veuisdk.utils;

import android.graphics.PointF;

import com.rd.vecore.models.AnimationObject;

/**
 * One keyframe of a built-in animation track as stored in its JSON: "t" its duration in
 * seconds, "c" the four corners of the shown quad (left-top, right-top, left-bottom,
 * right-bottom, x then y) and "d" a flag kept as read.
 */
public class AnimationKeyframe {
    private boolean d;
    private float t;
    private float[] c;

    public float getDuration() {
        return t;
    }

    /**
     * Puts the corners on the animation object; a corner list of fewer than 8 numbers is
     * skipped.
     */
    public void applyTo(AnimationObject animationObject) {
        // c[0..7] become four x,y points in the stored corner order. Numbers past the eighth are
        // ignored, and a short list leaves the object's existing points unchanged.
        if (c != null && c.length >= 8) {
            animationObject.setShowPointFs(new PointF(c[0], c[1]), new PointF(c[2], c[3]),
                    new PointF(c[4], c[5]), new PointF(c[6], c[7]));
        }
    }
}
