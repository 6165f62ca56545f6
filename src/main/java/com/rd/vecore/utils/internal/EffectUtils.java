/*
 * Prepares timeline effects for the engine. groupEffects first merges overlapping effects of the
 * same kind and rejects overlaps of different kinds. createAnimationEffects then turns each
 * grouped item into AnimationEffects: either one span for a filter or the list a creator
 * generates.
 */
package com.rd.vecore.utils.internal;

import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.internal.EffectResource;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the special effects and filter effects of a timeline into animation effects.
 */
public class EffectUtils {

    /**
     * Puts the effects into {@code out}, an effect that overlaps one of the same kind (type and
     * filter) being merged into it. Fails, leaving {@code out} empty, when two effects of
     * different kinds overlap.
     */
    public static boolean groupEffects(ArrayList<EffectResource> out, ArrayList<EffectResource> in) {
        // Each input is compared with what has been grouped so far, so the input order decides
        // which group absorbs an item.
        for (EffectResource item : in) {
            EffectResource target = null;
            for (EffectResource grouped : out) {
                // Only the first overlapping group is tried, even when the item overlaps several.
                if (grouped.overlaps(item)) {
                    target = grouped;
                    break;
                }
            }
            if (target == null) {
                // Stores a copy built from the input's fields, so later merges change only the
                // copy in out.
                out.add(new EffectResource(item.getFilterId(), item.getEffectType(), item.getStartTime(),
                        item.getEndTime(), item.getExtraArgs()));
            } else if (target.mergeWith(item)) {
                out.clear();
                return false;
            }
        }
        return true;
    }

    /**
     * A filter effect gives one effect over its span; TREMBLE and SPOTLIGHT come from their
     * creators. Null for other effects.
     */
    public static List<AnimationEffects> createAnimationEffects(EffectResource item) {
        // -1 means no filter; for example, filter 5 from 2 s to 4 s gives one AnimationEffects,
        // with both ends passed through ImageObjectHelper.toMillis.
        if (item.getFilterId() != -1) {
            List<AnimationEffects> list = new ArrayList<>();
            list.add(new AnimationEffects(item.getFilterId(), ImageObjectHelper.toMillis(item.getStartTime()),
                    ImageObjectHelper.toMillis(item.getEndTime())));
            return list;
        }
        AnimationEffectFactory.EffectCreator creator = null;
        if (item.getEffectType() == EffectType.TREMBLE) {
            creator = new ZoomEffectCreator();
        } else if (item.getEffectType() == EffectType.SPOTLIGHT) {
            creator = new RandomAnimationGenerator();
        }
        // The item is also passed as the resource store, so a creator's saved data lives on the
        // grouped effect.
        return creator == null ? null : creator.createEffects(item.getStartTime(), item.getEndTime(), item);
    }
}
