/*
 * Groups the anchor point, position, scale, rotation and opacity of one layer, in the order the
 * parser passes them to the constructor. All values are fixed at construction and handed out by
 * getters, two of them as raw types.
 */
package com.rd.anim.model.animatable;

import android.graphics.PointF;

import com.rd.anim.keyframe.ScaleFactor;

/**
 * A layer's transform ("ks"): anchor point, position, scale, rotation and opacity.
 */
public class AnimatableTransform {
    private final AnimatablePathValue anchorPoint;
    private final AnimatablePathValue position;
    private final BaseAnimatableValue<ScaleFactor> scale;
    private final BaseAnimatableValue<Float> rotation;
    private final BaseAnimatableValue<Integer> opacity;

    public AnimatableTransform(AnimatablePathValue anchorPoint, AnimatablePathValue position,
                               BaseAnimatableValue<ScaleFactor> scale, BaseAnimatableValue<Float> rotation,
                               BaseAnimatableValue<Integer> opacity) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
    }

    /**
     * The anchor point's motion path.
     */
    public AnimatableValue<PointF, PointF> getPath() {
        // Returns the anchor point, not the position; getPosition gives the position.
        return anchorPoint;
    }

    public AnimatablePathValue getPosition() {
        return position;
    }

    /**
     * Keyframes of {@link ScaleFactor} values; read as a raw list.
     */
    @SuppressWarnings("rawtypes")
    public BaseAnimatableValue getScale() {
        // The raw type drops the element type; its elements are Keyframe of ScaleFactor, so
        // callers must cast.
        return scale;
    }

    /**
     * Keyframes of Float degrees; read as a raw list.
     */
    @SuppressWarnings("rawtypes")
    public BaseAnimatableValue getRotation() {
        // The raw type drops the element type; its elements hold Float degrees read from r or rz.
        return rotation;
    }

    /**
     * Integer percent, rounded by the parser, and 100 when absent.
     */
    public BaseAnimatableValue<Integer> getOpacity() {
        return opacity;
    }
}
