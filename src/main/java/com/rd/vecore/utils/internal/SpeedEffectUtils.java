/*
 * Applies a SLOW or REPEAT effect to a media's clip list. It picks a TimeEffectHelper generator
 * and swaps the generated clips into the same list, so the caller's reference sees the result.
 */
package com.rd.vecore.utils.internal;

import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.internal.EffectResource;
import com.rd.vecore.utils.effect.RepeatTimeEffectGenerator;
import com.rd.xpk.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a speed effect (slow motion or repeat) to the clips of a media.
 */
public class SpeedEffectUtils {

    /**
     * Replaces the clips in {@code clips} with the ones the effect's generator makes over the
     * effect's span. Effects without a generator leave the clips as they are.
     */
    public static void apply(EffectResource item, List<VisualM> clips, Object[] params) {
        TimeEffectHelper.EffectGenerator generator = null;
        if (item.getEffectType() == EffectType.SLOW) {
            generator = new SlowTimeEffectGenerator();
        } else if (item.getEffectType() == EffectType.REPEAT) {
            generator = new RepeatTimeEffectGenerator();
        }
        // Nothing changes unless some clip, possibly nested in a group, is a video; other effect
        // types also return here.
        if (generator == null || TimeEffectHelper.getVideoObject(clips) == null) {
            return;
        }
        // The generator gets a copy, so clips stays intact until it returns; null params become an
        // empty array.
        List<VisualM> result = generator.generate(new ArrayList<>(clips), item.getStartTime(), item.getEndTime(),
                params == null ? new Object[0] : params);
        // Refilled in place rather than replaced, so callers that hold this list see the new
        // clips.
        clips.clear();
        clips.addAll(result);
    }
}
