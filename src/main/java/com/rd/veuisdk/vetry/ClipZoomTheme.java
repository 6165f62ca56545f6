/*
 * Lays every media item of a scene end to end on the timeline. Each non-video item gets a
 * three-keyframe animation group: the display rectangle stays fixed while the source clip is
 * rescaled. apply stores the reference rectangle for the clip ratio in the static baseRect first.
 * buildGroup then reads baseRect through toBase when it derives each clip, so groups depend on the
 * most recent apply call. Non-video items are forced to three seconds. Videos keep at most three
 * seconds of their own length and are fitted instead of animated.
 */
package com.rd.veuisdk.vetry;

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

class ClipZoomTheme {

    /**
     * Set at the start of apply and read by toBase, so it always reflects the clip ratio of the
     * latest apply call.
     */
    private static RectF baseRect;

    /**
     * Maps a rectangle in the same fractional units that buildGroup uses onto baseRect through
     * LayoutRectUtils.mapToReference; the result is what MiscUtils.fixClipRect turns into a pixel
     * clip.
     */
    static RectF toBase(RectF rateRect) {
        return LayoutRectUtils.mapToReference(baseRect, rateRect);
    }

    /**
     * Builds keyframes at start, end - 0.35 and end for one item and picks the layout by clipRat:
     * 1.7777778 and 1.0 share a vertically inset box, and any other value uses a horizontally
     * inset one. All three keyframes reuse the same display rect. Only the clip scale passed to
     * LayoutRectUtils.adjustRect changes, following a different sequence when clockwise is set.
     */
    private static AnimationGroup buildGroup(MediaObject media, int index, float start, float end, float clipRat) {
        // Stays null for items whose index % 4 is 2 or 3; only whether it is null is ever read,
        // and that picks the clip scale sequence.
        Integer clockwise = null;
        // The cast makes this a float division, so a 1920x1080 item gives about 1.78 rather than
        // 1.
        final float ratio = (float) media.getWidth() / media.getHeight();
        final float kw = ratio;

        {

            // Top and bottom inset is 0.1 unless the media is at least 20:9 wide; e.g. a 1.78
            // ratio gives oy = 0.1 and hW = 0.8.
            float ox = 0f, oy = ratio >= 20f / 9 ? 0f : 0.1f;
            float hW = 1 - oy * 2;
            // Exact float comparison: only a clipRat equal to this literal takes the branch, and
            // values that differ slightly fall through to the else branch.
            if (clipRat == 1.7777778f)
            {
                // Centres a box kw * hW wide; for ratio 1.78 and hW 0.8 the width is about 1.42,
                // so sx is about -0.21 and the box extends past both side edges.
                float sx = (1 - kw * hW) / 2;
                float sy = oy;
                float ex = 1 - sx;
                float ey = 1 - oy;

                RectF from = new RectF(sx, sy, ex, ey);

                // Rescales so the larger side equals hW; in the 1.78 example k = 0.8 / 1.42, about
                // 0.56.
                float k = hW / Math.max(from.width(), from.height());
                from = LayoutRectUtils.adjustRectF(from, k);
                if (index % 4 < 2)
                    clockwise = 1;


                List<AnimationObject> list = new ArrayList<>();
                {
                    AnimationObject animObj = new AnimationObject(start);
                    animObj.setRectPosition(new RectF(from));
                    Rect clip = new Rect();
                    // toBase moves the display rect into the reference rect before fixClipRect
                    // derives a clip for the media's pixel size into the empty Rect passed as its
                    // last argument.
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    // Start clip scale is 1.0 when clockwise is set and 0.6 otherwise.
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 1.0f : 0.6f));
                    list.add(animObj);
                }
                {
                    // The middle keyframe sits 0.35 before end, so the last change plays over the
                    // final 0.35; with end = 3 it lands at 2.65.
                    float realEnd = end - 0.35f;
                    AnimationObject animObj = new AnimationObject(realEnd);
                    animObj.setRectPosition(new RectF(from));

                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 0.75f : 0.95f));
                    list.add(animObj);
                }
                {//最后完整画面
                    AnimationObject animObj = new AnimationObject(end);
                    animObj.setRectPosition(new RectF(from));

                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    // Final clip scale is 0.65 when clockwise is set and 1.0 otherwise, reached
                    // with accelerating interpolation.
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 0.65f : 1f));
                    animObj.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
                    list.add(animObj);
                }
                return new AnimationGroup(list);

            } else if (clipRat == 1.0f) {
                float sx = (1 - kw * hW) / 2;
                float sy = oy;
                float ex = 1 - sx;
                float ey = 1 - oy;
                RectF from = new RectF(sx, sy, ex, ey);

                float k = hW / Math.max(from.width(), from.height());
                final float display = 1.0f;
                from = LayoutRectUtils.adjustRectF(from, k);
                if (index % 4 < 2)
                    clockwise = 1;

                List<AnimationObject> list = new ArrayList<>();
                {
                    AnimationObject animObj = new AnimationObject(start);
                    animObj.setRectPosition(new RectF(from));
                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? display : 0.6f));
                    list.add(animObj);
                }
                {
                    float realEnd = end - 0.35f;
                    AnimationObject animObj = new AnimationObject(realEnd);
                    animObj.setRectPosition(new RectF(from));

                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 0.75f : 0.95f));
                    list.add(animObj);
                }
                {//最后完整画面
                    AnimationObject animObj = new AnimationObject(end);
                    animObj.setRectPosition(new RectF(from));

                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 0.65f : display));
                    animObj.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
                    list.add(animObj);
                }
                return new AnimationGroup(list);
            } else {
                // Other ratios inset left and right instead, by 0.05 each unless the media is at
                // least 20:9, and the box height becomes kw * hW.
                ox = ratio < 20f / 9 ? 0.05f : 0f;
                hW = 1 - ox * 2;
                float sx = ox;
                float sy = (1 - kw * hW) / 2;
                float ex = 1 - sx;
                float ey = 1 - sy;
                RectF from = new RectF(sx, sy, ex, ey);

                // hW is reused as the larger side of the box, and k scales that side back to 1 - 2
                // * ox; e.g. ratio 1.78 gives a 0.9 by 1.6 box and k = 0.9 / 1.6, about 0.56.
                hW = Math.max(from.width(), from.height());
                final float display = 0.6f;
                float k = (1 - ox * 2) / hW;
                from = LayoutRectUtils.adjustRectF(from, k);
                // Set to -1 here, but as in the other branches only its being non-null affects the
                // clip scales.
                if (index % 4 < 2)
                    clockwise = -1;


                List<AnimationObject> list = new ArrayList<>();

                {
                    AnimationObject animObj = new AnimationObject(start);
                    animObj.setRectPosition(new RectF(from));
                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 1.0f : display));
                    list.add(animObj);
                }
                {

                    float realEnd = end - 0.35f;
                    AnimationObject animObj = new AnimationObject(realEnd);
                    animObj.setRectPosition(new RectF(from));

                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 0.75f : 0.95f));
                    list.add(animObj);
                }
                {
                    AnimationObject animObj = new AnimationObject(end);
                    animObj.setRectPosition(new RectF(from));

                    Rect clip = new Rect();
                    MiscUtils.fixClipRect(toBase(animObj.getRectPosition()), media.getWidth(), media.getHeight(), clip);
                    animObj.setClipRect(LayoutRectUtils.adjustRect(clip, clockwise != null ? 0.65f : 1f));
                    animObj.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
                    list.add(animObj);
                }
                return new AnimationGroup(list);
            }
        }
    }

    /**
     * @param scene     时间轴
     */
    public static void apply(Scene scene, float clipRatio) {
        List<MediaObject> items = scene.getAllMedia();

        // Must be set before the loop because every buildGroup call reads it through toBase.
        baseRect = LayoutRectUtils.getReferenceRect(clipRatio);
        float start = 0;
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            MediaObject media = items.get(i);
            // Non-video items are forced to 3 s; videos keep min(3, own length), so a 2 s video
            // occupies 2 s.
            float dura = 3f;
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                dura = Math.min(dura, media.getIntrinsicDuration());
            } else
                media.setIntrinsicDuration(dura);

            float end = start + dura;
            media.setTimelineRange(start, end);
            if (media.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                // Keyframe times run from 0 to the item's line duration rather than in scene time.
                AnimationGroup group = buildGroup(media, i, 0f, media.getLineDuration(), clipRatio);
                media.addAnimationGroup(group);
            } else {
                // Videos get no animation group. Portrait ones go through LayoutRectUtils.fitMedia with the
                // clip ratio, and the rest expand while keeping their aspect ratio.
                if (media.getWidth() < media.getHeight())
                    LayoutRectUtils.fitMedia(media, clipRatio);
                else
                    media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            }
            // The next item starts exactly where this one ends, so items never overlap.
            start = end;

        }


    }
}
