/*
 * Wraps a point keyframe list from the parser; it serves for both the anchor point and the
 * position.
 */
package com.rd.anim.model.animatable;

import android.graphics.PointF;

import com.rd.anim.keyframe.Keyframe;

import java.util.List;

/**
 * An animated point (a position or an anchor point).
 */
public class AnimatablePathValue extends BaseAnimatableValue<PointF> {
    public AnimatablePathValue(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }
}
