/*
 * Holds one parsed layer and decides whether it is shown at a given progress. It finds the
 * keyframe that contains the progress and checks that keyframe's start value. The parser builds
 * in/out keyframes valued 0 or 1. RootLayer walks layers through isVisibleAt, getType and
 * getRefId, and a layer keeps its composition so precomp children can be found by refId.
 */
package com.rd.anim.model.layer;

import com.rd.anim.Composition;
import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.model.animatable.AnimatableTransform;

import java.util.List;

/**
 * One layer of a composition ("layers" entry): its type, name, asset reference, start frame and
 * the in/out keyframes (value 1 while the layer is visible, 0 before and after).
 */
public class Layer {

    /**
     * The layer kinds, in the order of their "ty" codes 0..5.
     */
    public enum LayerType {
        PreComp,
        Solid,
        Image,
        Null,
        Shape,
        Text,
        Unknown;

        public static LayerType fromCode(int ty) {
            // Codes map by ordinal, so the enum order must match the codes 0 to 5; -1, 6 and above
            // give Unknown.
            return ty >= 0 && ty < Unknown.ordinal() ? values()[ty] : Unknown;
        }
    }

    /**
     * Null for a root layer built from an AnimationComposition that is not a Composition.
     */
    private final Composition composition;
    private final String name;
    private final LayerType type;
    private final String refId;
    private final float startFrame;
    /**
     * The same list object passed in; it is not copied.
     */
    private final List<Keyframe<Float>> keyframes;
    private final AnimatableTransform transform;

    public Layer(Composition composition, String name, LayerType type, String refId, float startFrame,
                 List<Keyframe<Float>> keyframes, AnimatableTransform transform) {
        this.composition = composition;
        this.name = name;
        this.type = type;
        this.refId = refId;
        this.startFrame = startFrame;
        this.keyframes = keyframes;
        this.transform = transform;
    }

    /**
     * The composition that holds this layer's assets and precomps.
     */
    public Composition getAssets() {
        // Null for such a root layer; RootLayer checks this before looking up precomps.
        return composition;
    }

    public String getName() {
        return name;
    }

    public LayerType getType() {
        return type;
    }

    public String getRefId() {
        return refId;
    }

    public float getStartFrame() {
        return startFrame;
    }

    /**
     * The in/out keyframes, measured against the composition's frame range.
     */
    public List<Keyframe<Float>> getKeyframes() {
        return keyframes;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }

    /**
     * Whether the layer is shown at a progress (0..1) of the composition.
     */
    public boolean isVisibleAt(float progress) {
        // The first keyframe containing the progress decides, and any non-zero start value means
        // shown; with the 0/1/0 list only the middle keyframe shows the layer. No containing
        // keyframe, or an empty list, means hidden.
        for (Keyframe<Float> keyframe : keyframes) {
            if (keyframe.containsProgress(progress)) {
                return keyframe.startValue != 0f;
            }
        }
        return false;
    }
}
