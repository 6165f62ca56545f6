/*
 * Declares the contract that the TREMBLE and SPOTLIGHT creators implement; EffectUtils picks a
 * creator by effect type.
 */
package com.rd.vecore.utils.internal;

import android.graphics.Matrix;

import com.rd.vecore.models.EffectResourceStore;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.List;

/**
 * The creators of the animated special effects.
 */
class AnimationEffectFactory {
    /**
     * Shared scratch matrix; reset it before use.
     */
    static final Matrix matrix = new Matrix();

    /**
     * Implemented by ZoomEffectCreator and RandomAnimationGenerator; the store lets a creator keep
     * data between calls.
     */
    interface EffectCreator {
        /**
         * @param startTime seconds on the timeline
         * @param endTime   seconds on the timeline
         */
        List<AnimationEffects> createEffects(float startTime, float endTime, EffectResourceStore resourceStore);
    }
}
