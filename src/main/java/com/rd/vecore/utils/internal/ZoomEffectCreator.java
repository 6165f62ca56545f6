/*
 * Builds a zoom-out effect for a time span: one static effect covering the whole span, then a move
 * effect every 500 ms that shrinks the clip toward its center. With 1.0 s to 2.2 s, moves start at
 * 1000, 1500 and 2000 ms. Each lasts 250 ms, and the last is cut to end at 2200.
 */
package com.rd.vecore.utils.internal;

import android.graphics.RectF;

import com.rd.vecore.models.EffectResourceStore;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

class ZoomEffectCreator implements AnimationEffectFactory.EffectCreator {

    private int step = 500;

    public ZoomEffectCreator() {}

    @Override
    public List<AnimationEffects> createEffects(float startTime, float endTime, EffectResourceStore resourceStore) {
        ArrayList<AnimationEffects> values = new ArrayList<>();
        int timelineFrom = (int) (startTime * 1000);
        int timelineTo = (int) (endTime * 1000);
        values.add(new AnimationEffects(M.AnimationType.MO_ANIMATION_TYPE_STATIC, timelineFrom, timelineTo));
        for (int fromTime = timelineFrom; fromTime < timelineTo; fromTime += step) {
            AnimationEffects ae1 = new AnimationEffects(step / 2, M.AnimationType.MO_ANIMATION_TYPE_MOVE, fromTime, Math.min(timelineTo, step / 2 + fromTime));

            // zoom the clip from the full frame to its scaled-down center
            RectF srcRect = new RectF(0, 0, 1f, 1f);
            RectF dstRect = new RectF(srcRect);
            // The matrix is static and shared, so it is reset to drop any earlier transform.
            // Scaling by 0.666 about (0.5, 0.5) maps (0, 0, 1, 1) to about (0.167, 0.167, 0.833,
            // 0.833).
            AnimationEffectFactory.matrix.reset();
            AnimationEffectFactory.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            AnimationEffectFactory.matrix.mapRect(dstRect, srcRect);
            ae1.setClipRectangle(srcRect, dstRect);
            ae1.setFadeInOut(0, step / 2);
            ae1.setFadeInOutMax(100, 100, 20);

            values.add(ae1);
        }
        return values;
    }

}
