/*
 * Lays media end to end using slot lengths taken in turn from a seven-entry table, and attaches
 * one animation group to each item. Positions 0-2 and 4-6 of each cycle of seven get a slight
 * centred zoom; position 3 gets a vertical slide. Keyframe times run from 0 to the slot length.
 * TimedGroup carries the group and that length, which apply then writes back as the item's
 * intrinsic duration. apply sets baseRect, and both builders read it through toBase.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

class ZoomSlideTheme {
    private static RectF baseRect;
    static RectF toBase(RectF rateRect) {
        return LayoutRectUtils.mapToReference(baseRect, rateRect);
    }
    /**
     * Zooms from the unit rect at start to that rect scaled by 1.09 about its centre at end, about
     * (-0.045, -0.045, 1.045, 1.045); each keyframe's clip follows its own display rect.
     */
    private static TimedGroup buildZoom(MediaObject media, float start, float end) {
        List<AnimationObject> list = new ArrayList<>();

        AnimationObject animObj = new AnimationObject(start);

        {
            RectF rect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            animObj.setRectPosition(rect);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
        }
        list.add(animObj);
        // Reassigned only after the first keyframe was added, so the list holds two separate
        // objects.
        animObj = new AnimationObject(end);

        {
            Matrix matrix = new Matrix();
            final float scale = 1.09f;
            matrix.postScale(scale, scale, 0.5f, 0.5f);

            RectF rect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            RectF resRect = new RectF();
            matrix.mapRect(resRect, rect);
            animObj.setRectPosition(resRect);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);

        }
        list.add(animObj);
        return new TimedGroup(new AnimationGroup(list), start, end);
    }

    /**
     * FT and TF are both 2 wide and 2 tall and differ only by one unit vertically. rightDir true
     * moves from FT to TF, which is one unit upward; false moves one unit downward.
     */
    private static TimedGroup buildSlide(MediaObject media, float start, float end, boolean rightDir) {

        final RectF FT = new RectF(-0.5f, 0.0f, 1 + 0.5f, 1 + 1.0f);
        final RectF TF = new RectF(-0.5f, -1.0f, 1 + 0.5f, 1);
        List<AnimationObject> list = new ArrayList<>();

        {
            AnimationObject s = new AnimationObject(start);
            if (rightDir)
                s.setRectPosition(FT);
            else
                s.setRectPosition(TF);


            Rect clip = new Rect();
            MiscUtils.fixClipRect(toBase(s.getRectPosition()), media.getWidth(), media.getHeight(), clip);
            s.setClipRect(clip);
            list.add(s);


        }
        {
            AnimationObject e = new AnimationObject(end);
            if (rightDir)
                e.setRectPosition(TF);
            else
                e.setRectPosition(FT);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(toBase(e.getRectPosition()), media.getWidth(), media.getHeight(), clip);
            e.setClipRect(clip);
            list.add(e);
        }
        return new TimedGroup(new AnimationGroup(list), start, end);
    }

    public static void apply(Scene scene, float duration) {
        List<MediaObject> items = scene.getAllMedia();
        baseRect = LayoutRectUtils.getReferenceRect(duration);
        float start = 0f;
        // Lengths repeat every seven items; e.g. item 8 gets 1.5 s.
        float[] durations = {2.5f, 1.5f, 2.1f, 1.6f, 0.92f, 0.93f, 1.6f};
        for (int i = 0; i < items.size(); i++) {
            MediaObject media = items.get(i);

            float dura = durations[i % durations.length];
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                // A video shorter than its slot shortens the slot and pulls every later item
                // earlier.
                dura = Math.min(dura, media.getIntrinsicDuration());
            } else {
                media.setIntrinsicDuration(dura);
            }


            float end = start + dura;

            TimedGroup group = null;
            // Only case 3 slides. i % 7 for a non-negative i is always 0 to 6, and each has a
            // case, so group is set before use.
            switch (i % 7) {
                case 0:
                case 1:
                case 2: {
                    group = buildZoom(media, 0.0f, dura);
                }
                break;

                case 3: {
                    group = buildSlide(media, 0, dura, false);

                }
                break;

                case 4:
                case 5:
                case 6: {
                    group = buildZoom(media, 0.0f, dura);
                }
                break;
            }


            media.setTimelineRange(start, end);
            // Builders are called with start 0, so group.duration equals dura, and videos get
            // their intrinsic duration overwritten with it.
            media.setIntrinsicDuration(group.duration);
            media.addAnimationGroup(group.group);
            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            start = end;

        }
    }

    /**
     * Pairs a group with the times passed in. The field duration stores end, which equals the
     * length only because start is 0 in every call shown.
     */
    static class TimedGroup {
        private AnimationGroup group;
        private float start;
        private float duration;
        public TimedGroup(AnimationGroup group, float start, float end) {
            this.start = start;
            this.group = group;
            this.duration = end;

        }
    }
}
