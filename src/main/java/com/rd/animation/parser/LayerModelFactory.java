/*
 * Makes the root PreComp layer model with one static keyframe of value 1, no refId, no transform
 * and the fixed name used for time tracking.
 */
package com.rd.animation.parser;

import com.rd.anim.Composition;
import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.model.layer.Layer;
import com.rd.animation.AnimationComposition;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the model of the root layer that holds a composition's top-level layers.
 */
public class LayerModelFactory {
    public static final String ROOT_NAME = "__container";

    public static Layer create(AnimationComposition composition) {
        List<Keyframe<Float>> visible = new ArrayList<>();
        visible.add(new Keyframe<Float>(1f));
        // Only a Composition is passed on; any other AnimationComposition leaves the model without
        // one, so its getAssets returns null.
        return new Layer(composition instanceof Composition ? (Composition) composition : null,
                ROOT_NAME, Layer.LayerType.PreComp, null, 0, visible, null);
    }
}
