/*
 * Timing helpers for media animations: a span length clamped at zero, and a three-keyframe list
 * that keeps a media object on the whole canvas and opaque, then fades it out at the end. The clip
 * rect is worked out once by MiscUtils.fixClipRect, from screenRect mapped through LayoutRectUtils
 * and the media's size, and is then copied into every keyframe.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Timing helpers of MediaAnimationBuilder.
 */
class AnimationUtils {
    /**
     * Length of the span from start to end in seconds, never below 0.
     */
    static float getValidDuration(float start, float end) {
        return Math.max(0f, end - start);
    }

    /**
     * The whole canvas for the media's span, fading out over the last 0.5 s (or the whole span
     * when it is shorter).
     */
    static void applyEndingAnimation(MediaObject media, RectF screenRect, float duration) {
        RectF full = new RectF(0f, 0f, 1f, 1f);
        Rect clip = new Rect();
        MiscUtils.fixClipRect(LayoutRectUtils.mapToReference(screenRect, full), media.getWidth(), media.getHeight(), clip);
        List<AnimationObject> list = new ArrayList<>();
        // Example: for 3 s, keyframes at 0, 2.5 and 3 with alpha 1, 1 and 0. For 0.3 s the times
        // are 0, 0 and 0.3, so the fade covers the whole span.
        float[] times = {0f, Math.max(0f, duration - 0.5f), duration};
        float[] alphas = {1f, 1f, 0f};
        for (int i = 0; i < times.length; i++) {
            AnimationObject anim = new AnimationObject(times[i]);
            anim.setRectPosition(new RectF(full));
            // Each keyframe gets its own new rect and clip, so a change to one keyframe leaves the
            // others as they are.
            anim.setClipRect(new Rect(clip));
            anim.setAlpha(alphas[i]);
            list.add(anim);
        }
        media.setAnimationList(list);
    }
}
