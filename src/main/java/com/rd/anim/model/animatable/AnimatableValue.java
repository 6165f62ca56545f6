/*
 * Exposes an animated property's keyframe list; A names the read type separately from the stored
 * type K.
 */
package com.rd.anim.model.animatable;

import com.rd.anim.keyframe.Keyframe;

import java.util.List;

/**
 * An animated property: keyframes of values of type K, read as values of type A.
 */
public interface AnimatableValue<K, A> {
    List<Keyframe<K>> getKeyframes();
}
