/*
 * Builds timed animation effects for a span given in seconds, alternating pause segments of type 0
 * with effect segments whose types come from a per-slot array. The array is read from the resource
 * store; if absent, it is filled with random types and stored back, so later calls with the same
 * store reuse that sequence.
 */
package com.rd.vecore.utils.internal;

import com.rd.vecore.models.EffectResourceStore;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class RandomAnimationGenerator implements AnimationEffectFactory.EffectCreator {

    /**
     * Static, so each construction replaces the generator shared by all instances.
     */
    private static Random random;

    private int pauseDuration = 100;

    private int effectDuration = 200;

    public RandomAnimationGenerator() {
        random = new Random();
    }

    /**
     * Yields 1 to 31; 0 is redrawn because it marks pause segments.
     */
    private short nextRandomType() {
        short type;
        do {
            type = (short) random.nextInt(32);
        } while (type == 0); //过滤掉空的动画类型，该类型用做停留用
        return type;
    }

    @Override
    public List<AnimationEffects> createEffects(float startTime, float endTime, EffectResourceStore data) {
        List<AnimationEffects> result = new ArrayList<>();
        int endPt = (int) (endTime * 1000);
        int startPt = (int) (startTime * 1000);
        int dur = endPt - startPt;
        //需要修改或生成的顺序数组
        short[] vals = null;
        try {
            vals = (short[]) (short[]) data.getData();
        } catch (Exception e) {
            vals = null;
        }

        if (vals == null) {
            // One slot per 300 ms pause-plus-effect pair: 1000 ms gives 3 slots, and under 300 ms
            // an empty list is returned.
            int len = dur / (effectDuration + pauseDuration);
            if (len <= 0)
                return result;
            vals = new short[len];

            for (int i = 0; i < vals.length; i++) {
                short r = nextRandomType();
                vals[i] = r;
            }
            if (data != null) {
                data.setData(vals);
            }
        }
        int st = startPt;
        // Each slot adds a 100 ms pause, then, if time remains, a 200 ms effect with 100 ms fades;
        // all segments are clipped at endPt.
        for (int i = 0; i < vals.length && st < endPt; i++) {
            //停留段
            AnimationEffects animationEffects0 = new AnimationEffects(65552, 0, st, Math.min(pauseDuration + st, endPt));
            result.add(animationEffects0);
            st += pauseDuration;
            //不能超出时长
            if (st < endPt) {
                AnimationEffects animationEffects = new AnimationEffects(65552, vals[i], st, Math.min(effectDuration + st, endPt));
                animationEffects.setFadeInOut(effectDuration / 2, effectDuration / 2);
                result.add(animationEffects);
                st += effectDuration;
            }
        }
        // Leftover time gets a closing pause, e.g. 900 to 1000 ms after three slots of a 1000 ms
        // span.
        if (vals.length > 0 && st < endPt) {
            AnimationEffects animationEffects0 = new AnimationEffects(65552, 0, st, Math.min(pauseDuration + st, endPt));
            result.add(animationEffects0);
        }
        return result;

    }

}
