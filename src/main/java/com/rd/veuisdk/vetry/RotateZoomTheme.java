/*
 * Places a scene's media in five-second slots and gives each item a keyframe list chosen by its
 * position. The first item and most middle ones zoom down from a 2.5x rectangle. In a scene of
 * three or more, the last item shrinks toward the centre, rotating 45 degrees if it is an image
 * and apply's second argument is 1. With that argument at 1, odd-indexed middle items are pulled 2
 * s earlier to overlap the previous item and twist. apply sets baseRect before any builder runs,
 * and every builder reads it.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.models.Scene;
import com.rd.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

class RotateZoomTheme {

    /**
     * Reference rect derived from apply's second argument; read by all three builders.
     */
    private static RectF baseRect;

    private static RectF toBase(RectF rectF) {
        return LayoutRectUtils.mapToReference(baseRect, rectF);
    }

    /**
     * Two keyframes, at 0 and at duration. The display rect starts as the unit square scaled by
     * 2.5 and ends as that rect scaled by 0.7, with decelerating interpolation.
     */
    private static List<AnimationObject> buildBasic(MediaObject media, float duration) {
        List<AnimationObject> list = new ArrayList<>();
        float ox = 0f, oy = 0f;
        final RectF target = new RectF(ox, oy, ox + 1.0f, oy + 1.0f);
        final float k = 2.5f;
        final RectF s;
        {
            AnimationObject animObj = new AnimationObject(0f);
            // s is kept outside the block so the end keyframe is derived from it.
            s = LayoutRectUtils.adjustRectF(new RectF(target), k);
            Rect clip = new Rect();
            // The clip comes from the whole baseRect rather than from toBase of the display rect,
            // so it is identical at both keyframes.
            MiscUtils.fixClipRect(baseRect, media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            animObj.setRectPosition(s);
            list.add(animObj);
        }
        {
            AnimationObject animObj = new AnimationObject(duration);
            final RectF e = LayoutRectUtils.adjustRectF(new RectF(s), 0.7f);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(baseRect, media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            animObj.setRectPosition(e);
            animObj.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
            list.add(animObj);

        }
        return list;
    }

    /**
     * Shrinks a centred box inset 0.15 on each side from scale 1.0 to 0.1. When the item is an
     * image and rot is true, it shrinks to 0.2 instead, and both keyframes also carry a 45 degree
     * rotation.
     */
    private static List<AnimationObject> buildSpin(MediaObject media, float duration, boolean rot) {
        List<AnimationObject> list = new ArrayList<>();
        {
            AnimationObject animObj = new AnimationObject(0f);
            float ox = 0.15f, oy = 0.15f;
            RectF rect = new RectF(ox, oy, 1 - ox, 1 - oy);
            // Only a flag: non-null marks an image item.
            Integer degree = null;
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {//图片旋转
                degree = 1;
            }
            if (degree != null && rot) {
                animObj.setRotate(45);
            }
            rect = LayoutRectUtils.adjustRectF(rect, 1.0f);

            animObj.setRectPosition(rect);

            Rect clip = new Rect();
            // Unlike buildBasic and buildTwist, each keyframe's clip here follows its own display
            // rect through toBase.
            MiscUtils.fixClipRect(toBase(rect), media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            list.add(animObj);

        }
        {
            float ox = 0.15f, oy = 0.15f;
            RectF rect = new RectF(ox, oy, 1 - ox, 1 - oy);
            AnimationObject animObj = new AnimationObject(duration);

            Integer degree = null;
            if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {//图片旋转
                degree = 1;
            }
            if (degree != null && rot) {
                animObj.setRotate(45);
            }

            animObj.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
            float scale = 0.1f;

            if (degree != null && rot) {
                scale = 0.2f;
            }
            RectF scaledRect = LayoutRectUtils.adjustRectF(rect, scale);
            animObj.setRectPosition(scaledRect);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(toBase(scaledRect), media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            list.add(animObj);
        }
        return list;
    }

    /**
     * Four keyframes; with duration 5 they fall at 0, 0.75, 0.975 and 5. The first two hold a 45
     * degree rotation while the box grows from half size to the 0.15-inset box. The third jumps to
     * a box reaching 0.1 past every edge, with no rotation set. The last scales that box by 1.5
     * with rotation 0.
     */
    private static List<AnimationObject> buildTwist(MediaObject media, float duration) {
        List<AnimationObject> list = new ArrayList<>();
        final float rs = 0.5f;
        {
            float ox = 0.15f, oy = 0.15f;
            RectF rect = new RectF(ox, oy, 1 - ox, 1 - oy);
            AnimationObject animObj = new AnimationObject(0f);

            animObj.setRotate(45);


            RectF scaledRect = LayoutRectUtils.adjustRectF(rect, rs);
            animObj.setRectPosition(scaledRect);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(baseRect, media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            list.add(animObj);
        }
        {
            AnimationObject animObj = new AnimationObject(duration * 0.15f);

            animObj.setRotate(45);

            Rect clip = new Rect();
            MiscUtils.fixClipRect(baseRect, media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            float ox = 0.15f, oy = 0.15f;
            animObj.setRectPosition(new RectF(ox, oy, 1 - ox, 1 - oy));
            list.add(animObj);
        }
        // Kept so the final keyframe scales from the same box.
        final RectF rectF;
        {
            AnimationObject animObj = new AnimationObject(duration * 0.195f);
            animObj.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
            rectF = new RectF(-0.1f, -0.1f, 1.1f, 1.1f);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(baseRect, media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            animObj.setRectPosition(rectF);
            list.add(animObj);
        }
        {
            AnimationObject animObj = new AnimationObject(duration);

            RectF endRect = LayoutRectUtils.adjustRectF(new RectF(rectF), 1.5f);
            Rect clip = new Rect();
            MiscUtils.fixClipRect(baseRect, media.getWidth(), media.getHeight(), clip);
            animObj.setClipRect(clip);
            animObj.setRectPosition(endRect);
            animObj.setRotate(0);
            list.add(animObj);
        }
        return list;
    }


    public static void apply(Scene scene, float duration) {
        scene.setPermutationMode(PermutationMode.COMBINATION_MODE);//强制交错
        baseRect = LayoutRectUtils.getReferenceRect(duration);
        List<MediaObject> items = scene.getAllMedia();
        float start = 0f;
        for (int i = 0; i < items.size(); i++) {
            MediaObject media = items.get(i);
            // Videos keep the shorter of 5 s and their own length.
            float dura = 5f;
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE)
                dura = Math.min(5f, media.getIntrinsicDuration());
            else//其它强制改为5秒
                media.setIntrinsicDuration(5f);
            float end = start + dura;
            media.setTimelineRange(start, end);
            List<AnimationObject> anims = null;
            if (i == 0) // 第一个
                anims = buildBasic(media, dura);
            else if (i == items.size() - 1 && i > 1)//最后一个
            {
                media.setTimelineRange(start, end);
                anims = buildSpin(media, dura, duration == 1.0f);
            } else if (i % 2 == 1 && duration == 1f) {
                // Moves this item 2 s earlier so it overlaps the previous one; e.g. item 1 runs 3
                // to 8 instead of 5 to 10.
                start -= 2f;
                media.setTimelineRange(start, start + dura);

                anims = buildTwist(media, dura);

            } else {
                media.setTimelineRange(start, end);
                anims = buildBasic(media, dura);
            }
            media.setAnimationList(anims);

            // Advances from start, which the twist branch may have lowered, so every later item
            // inherits that 2 s shift.
            start += dura;

        }

    }


}
