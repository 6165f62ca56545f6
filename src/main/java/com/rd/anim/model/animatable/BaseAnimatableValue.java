/*
 * Stores the keyframe list it is given and returns that same list, so changes made through either
 * side are seen by both.
 */
package com.rd.anim.model.animatable;

import com.rd.anim.keyframe.Keyframe;

import java.util.List;

/**
 * An animated property whose keyframe values are used as they are.
 */
public class BaseAnimatableValue<V> implements AnimatableValue<V, V> {
    private final List<Keyframe<V>> keyframes;

    public BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public List<Keyframe<V>> getKeyframes() {
        return keyframes;
    }
}
