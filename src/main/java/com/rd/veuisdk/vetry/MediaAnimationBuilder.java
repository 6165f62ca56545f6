/*
 * Gives each media of a scene a back-to-back slot on the timeline and, for all but the last,
 * either a fitted layout or one of seven keyframe animation lists. applyAnimations first stores
 * the canvas reference rectangle in the static screenRect, then walks the media in order and picks
 * a builder by index. Each builder creates AnimationObject keyframes whose positions are
 * rectangles in frame units, where (0,0,1,1) is the plain frame. Each position goes through
 * toScreenRect before MiscUtils.fixClipRect fills that keyframe's clip rectangle. Builders
 * therefore only work after screenRect has been set, and they all receive 0 and the media's slot
 * length as their time span.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and applies the animation lists for the media of a scene.
 */
public class MediaAnimationBuilder {
    /**
     * Reference rectangle for the current canvas aspect ratio, read by every builder through
     * toScreenRect; it is null until applyAnimations first runs and is overwritten on each call.
     */
    private static RectF screenRect;


    /**
     * 旋转缩放
     */
    private static List<AnimationObject> buildSpinZoomAnimations(MediaObject mediaObject, float from, float to) {
        // Three keyframes: at from the media is 1.1x, 30% alpha and turned to 352 degrees; at from
        // + 0.15 it is the plain frame, fully opaque and at 360 degrees, decelerating; at to it is
        // 1.1x again at 360. The media spins 8 degrees into place and then slowly grows. For index
        // 5 with 2.4 s, the times are 0, 0.15 and 2.4.
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject;
        animationObject = new AnimationObject(from);
        Matrix matrix = new Matrix();
        // Scaling about (0.5, 0.5) keeps the centre fixed, so (0,0,1,1) maps to
        // (-0.05,-0.05,1.05,1.05).
        matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        animationObject.setAlpha(.3f);
        animationObject.setRotate(352);
        Rect rect = new Rect();
        // fixClipRect writes into the fresh rect, using the keyframe position mapped into the
        // reference rectangle and the media's width and height; every keyframe below repeats this
        // step.
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(from + .15f);
        animationObject.setAlpha(1.0f);
        animationObject.setRotate(360);
        animationObject.setRectPosition(new RectF(0f, 0f, 1f, 1f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(to);
        // postScale multiplies onto the current matrix, so without reset the end rect would be
        // scaled 1.21x instead of 1.1x.
        matrix.reset();
        matrix.postScale(1.1f, 1.1f, 0.5f, 0.5f);
        animationObject.setRotate(360);
        rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);
        return animationObjectList;
    }


    private static RectF toScreenRect(RectF rectF) {
        // Converts a frame-unit rectangle into the reference rectangle held in screenRect, so it
        // depends on applyAnimations having set that field.
        return LayoutRectUtils.mapToReference(screenRect, rectF);
    }

    /**
     * 滑动
     */
    private static List<AnimationObject> buildSlideAnimations(MediaObject mediaObject, float from, float to) {
        // The media enters from the right at the top, then slides down and fades out over its last
        // half second. Keyframes stay in time order only while to - 0.5 > from + 0.15.
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject;
        animationObject = new AnimationObject(from);
        // Starts one frame width right of the plain frame and one height up; by from + 0.15 the
        // 2-wide rect is centred horizontally but still one height up.
        animationObject.setRectPosition(new RectF(1f, -1f, 2f, 1f));
        Rect rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(from + .15f);
        animationObject.setRectPosition(new RectF(-.5f, -1f, 1.5f, 1f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(to);
        animationObject.setRectPosition(new RectF(-.5f, 0f, 1.5f, 2f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);
        // Interpolates between the second keyframe and the end keyframe to get the position the
        // media should reach 0.5 s before the end.
        AnimationObject from2 = animationObjectList.get(1);
        AnimationObject to2 = animationObjectList.get(2);
        float fromTime = from2.getAtTime();
        float toTime = to2.getAtTime();
        float fullLength = toTime - fromTime;
        // The fraction used below is atTime / fullLength, measured from 0 rather than from
        // fromTime. For index 1 with 2.5 s: fromTime 0.15, fullLength 2.35, atTime 2.0, fraction
        // about 0.851. So top goes from -1 to about -0.149 and bottom from 1 to about 1.851, while
        // left and right stay at -0.5 and 1.5.
        float atTime = toTime - .5f;

        RectF rect1 = from2.getRectPosition();
        RectF rect2 = to2.getRectPosition();
        float left = rect1.left + (rect2.left - rect1.left) * (atTime) / fullLength;
        float top = rect1.top + (rect2.top - rect1.top) * (atTime) / fullLength;
        float right = rect1.right + (rect2.right - rect1.right) * (atTime) / fullLength;
        float bottom = rect1.bottom + (rect2.bottom - rect1.bottom) * (atTime) / fullLength;
        // to2 is the object already in the list, so this moves the third keyframe earlier in place
        // rather than adding one.
        to2.setAtTime(atTime);
        to2.setRectPosition(new RectF(left, top, right, bottom));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);


        // The appended final keyframe at the original end time reuses rect2, read before the move,
        // with alpha 0. The last 0.5 s therefore finishes the downward slide while fading out.
        to2 = new AnimationObject(toTime);
        to2.setAlpha(0f);
        to2.setRectPosition(rect2);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        animationObjectList.add(to2);
        return animationObjectList;
    }


    /**
     * 设置动画。<br/>
     * 传入画布宽高比.<br/>
     *
     * @param aspectRatio 画布宽高比
     */
    public static void applyAnimations(Scene scene, float aspectRatio) {
        // Must be set before any builder runs, because each builder reads it through toScreenRect.
        screenRect = LayoutRectUtils.getReferenceRect(aspectRatio);
        List<MediaObject> mediaObjectList = scene.getAllMedia();
        // start carries seconds forward so that each media's range begins exactly where the
        // previous one ended.
        float start = 0f, end, duration;//s
        // With no media the loop does nothing, but screenRect is still updated.
        final int len = mediaObjectList.size();
        MediaObject m;
        // Slot lengths in seconds, repeated every six media; media i takes durations[i % 6].
        float[] durations = new float[]{2.4f, 2.5f, 3.25f, 3.1f, 2.8f, 2.4f};
        for (int i = 0; i < len; i++) {
            m = mediaObjectList.get(i);
            duration = durations[i % durations.length];
            // A video's slot is the shorter of the table value and its intrinsic duration, passed
            // through AnimationUtils.getValidDuration. Other media instead get the table value
            // written as their intrinsic duration.
            if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                duration = Math.min(duration, m.getIntrinsicDuration());
                duration = AnimationUtils.getValidDuration(start, start + duration);
            } else {
                m.setIntrinsicDuration(duration);
            }
            // For images only, the ranges run 0 to 2.4, 2.4 to 4.9, 4.9 to 8.15, 8.15 to 11.25,
            // and so on.
            end = start + duration;
            m.setTimelineRange(start, end);
            // The last media always gets the ending animation, even when it is also the first, so
            // a one-media scene gets no wipe.
            if (i == len - 1) {
                AnimationUtils.applyEndingAnimation(m, screenRect, duration);
            } else if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && m.getWidth() < m.getHeight()
                    && aspectRatio != 0.56666666f) {
                // Portrait videos (width < height) are fitted with LayoutRectUtils.fitMedia
                // instead of getting keyframes, unless the ratio equals exactly the float
                // 0.56666666f. Neither this branch nor the ending branch sets a fit mode here.
                LayoutRectUtils.fitMedia(m, aspectRatio);
            } else {
                List<AnimationObject> animationObjectList;
                // Index 0 always opens with the wipe. Builders receive 0 to duration, not start to
                // end.
                if (i == 0) {
                    animationObjectList = buildWipeAnimations(m, 0, duration);
                } else {
                    // type cycles through 1..6 from index 1 on, so every builder below is used in
                    // turn.
                    int type = (i - 1) % durations.length + 1;
                    // With the table durations, index 1 gets a 2.5 s slide, 2 a 3.25 s fade-in, 3
                    // a 3.1 s zoom-fade, 4 a 2.8 s darken, 5 a 2.4 s spin-zoom, and 6 a 2.4 s push
                    // (durations[0]). Index 7 starts the cycle again with a slide.
                    if (type == 1) {
                        animationObjectList = buildSlideAnimations(m, 0, duration);
                    } else if (type == 2) {
                        animationObjectList = buildFadeInAnimations(m, 0, duration);
                    } else if (type == 3) {
                        animationObjectList = buildZoomFadeAnimations(m, 0, duration);
                    } else if (type == 4) {
                        animationObjectList = buildDarkenAnimations(m, 0, duration);
                    } else if (type == 5) {
                        animationObjectList = buildSpinZoomAnimations(m, 0, duration);
                    } else if (type == 6) {
                        animationObjectList = buildPushAnimations(m, 0, duration);
                    } else {
                        animationObjectList = null;
                    }
                }
                if (animationObjectList != null) {
                    m.setAnimationList(animationObjectList);
                }
                // Only media that went through the builders get the expanding fit mode.
                m.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            }
            // Advancing start to end keeps the timeline free of gaps and overlaps.
            start = end;
        }
    }


    /**
     * 左右滑动
     */
    private static List<AnimationObject> buildPushAnimations(MediaObject mediaObject, float from, float to) {
        // The media drops in from above while fading in over the first 0.5 s, holds, then is
        // pushed out to the left during the last 0.3 s. Time order holds only while to - 0.3 >
        // 0.5.
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject;
        animationObject = new AnimationObject(from);
        // Transparent and one height above the end position, which is the 2-wide rect
        // (-0.5,0,1.5,2).
        animationObject.setRectPosition(new RectF(-.5f, -1f, 1.5f, 1f));
        animationObject.setAlpha(0.0f);
        Rect rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);

        animationObject = new AnimationObject(to);
        animationObject.setRectPosition(new RectF(-.5f, 0f, 1.5f, 2f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);

        AnimationObject from2 = animationObjectList.get(0);
        AnimationObject to2 = animationObjectList.get(1);
        float fromTime = from2.getAtTime();
        float toTime = to2.getAtTime();
        float fullLength = toTime - fromTime;
        // The fraction is 0.5 / fullLength; for index 6 with 2.4 s it is about 0.208. So top goes
        // from -1 to about -0.792 and bottom from 1 to about 1.208.
        float atTime = .5f;
        RectF rect1 = from2.getRectPosition();
        RectF rect2 = to2.getRectPosition();
        float left = rect1.left + (rect2.left - rect1.left) * (atTime) / fullLength;
        float top = rect1.top + (rect2.top - rect1.top) * (atTime) / fullLength;
        float right = rect1.right + (rect2.right - rect1.right) * (atTime) / fullLength;
        float bottom = rect1.bottom + (rect2.bottom - rect1.bottom) * (atTime) / fullLength;
        // Moves the end keyframe in place to 0.5 s and makes it fully opaque, so the fade-in ends
        // with the media partway down.
        to2.setAtTime(0.5f);
        to2.setRectPosition(new RectF(left, top, right, bottom));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        to2.setAlpha(1);

        // Holds at rect2 until 0.3 s before the end, which is 2.1 s for a 2.4 s slot.
        to2 = new AnimationObject(toTime - .3f);
        to2.setRectPosition(rect2);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        animationObjectList.add(to2);//toTime - .3f


        to2 = new AnimationObject(toTime - .15f);
        // Shifts one unit left at 0.15 s before the end, accelerating, then to (-2,0,0,2) at the
        // end, decelerating. In that last rect the right edge sits at the plain frame's left edge.
        to2.setRectPosition(new RectF(-1f, 0f, 1f, 2f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        to2.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        animationObjectList.add(to2);

        to2 = new AnimationObject(toTime);
        to2.setRectPosition(new RectF(-2f, 0f, 0f, 2f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        to2.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObjectList.add(to2);
        return animationObjectList;
    }


    /**
     * 变暗渐变
     */
    private static List<AnimationObject> buildDarkenAnimations(MediaObject mediaObject, float from, float to) {
        // The media starts large and dim, settles to 1.1x at full alpha after 0.15 s, and reaches
        // the plain frame 0.34 s before the end. It then zooms to 3x, tilts 15 degrees and dims
        // again. For index 4 with 2.8 s, the times are 0, 0.15, 2.46 and 2.8. Order holds only
        // while to - from > 0.49.
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject;
        animationObject = new AnimationObject(from);
        animationObject.setAlpha(.3f);
        Matrix matrix = new Matrix();
        // A 1.5x scale about the centre gives (-0.25,-0.25,1.25,1.25).
        matrix.postScale(1.5f, 1.5f, 0.5f, .5f);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        Rect rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(from + .15f);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject.setAlpha(1f);
        // The reset is needed because postScale would otherwise compound with the earlier 1.5x
        // scale.
        matrix.reset();
        matrix.postScale(1.1f, 1.1f, 0.5f, .5f);
        rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);

        animationObject = new AnimationObject(to - .34f);
        animationObject.setRectPosition(new RectF(0, 0, 1, 1));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(to);
        matrix.reset();
        // A 3x scale gives (-1,-1,2,2). With accelerate, the blow-up and dimming speed up toward
        // the end.
        matrix.postScale(3f, 3f, 0.5f, .5f);
        rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        animationObject.setRotate(15);
        animationObject.setAlpha(.3f);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        animationObjectList.add(animationObject);
        return animationObjectList;
    }

    /**
     * 上下滑动
     */
    private static List<AnimationObject> buildWipeAnimations(MediaObject mediaObject, float from, float to) {
        // A 2-wide rect starting one height up slides down to one height below its start, then
        // fades out over the last 0.5 s. Time order holds only while to - 0.5 > from.
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject;

        animationObject = new AnimationObject(from);
        animationObject.setRectPosition(new RectF(-.5f, -1f, 1.5f, 1f));
        Rect rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(to);
        animationObject.setRectPosition(new RectF(-.5f, 0f, 1.5f, 2f));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);

        AnimationObject from2 = animationObjectList.get(0);
        AnimationObject to2 = animationObjectList.get(1);
        float fromTime = from2.getAtTime();
        float toTime = to2.getAtTime();
        float fullLength = toTime - fromTime;
        // For index 0 with 2.4 s: fullLength 2.4, atTime 1.9, fraction about 0.792. So top goes
        // from -1 to about -0.208 and bottom from 1 to about 1.792.
        float atTime = toTime - .5f;

        RectF rect1 = from2.getRectPosition();
        RectF rect2 = to2.getRectPosition();
        float left = rect1.left + (rect2.left - rect1.left) * (atTime) / fullLength;
        float top = rect1.top + (rect2.top - rect1.top) * (atTime) / fullLength;
        float right = rect1.right + (rect2.right - rect1.right) * (atTime) / fullLength;
        float bottom = rect1.bottom + (rect2.bottom - rect1.bottom) * (atTime) / fullLength;
        // This moves the existing end keyframe to 1.9 s in place; the real end is re-added below.
        to2.setAtTime(atTime);
        to2.setRectPosition(new RectF(left, top, right, bottom));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);


        // The final keyframe at the original end time reuses rect2 with alpha 0, so the slide
        // finishes while fading out.
        to2 = new AnimationObject(toTime);
        to2.setAlpha(0f);
        to2.setRectPosition(rect2);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        animationObjectList.add(to2);


        return animationObjectList;
    }

    /**
     * 放大淡出
     */
    private static List<AnimationObject> buildZoomFadeAnimations(MediaObject mediaObject, float from, float to) {
        // The media shrinks from 3x to the plain frame while fading in, creeps to 1.1x, then blows
        // back up to 3x while fading out over the last 0.34 s. For index 3 with 3.1 s, the times
        // are 0, 0.25, 2.76 and 3.1. Order holds only while to - 0.34 > 0.25.
        List<AnimationObject> list = new ArrayList<>();
        AnimationObject animationObject;

        animationObject = new AnimationObject(from);
        animationObject.setAlpha(0);
        Matrix matrix = new Matrix();
        // A 3x scale about the centre gives (-1,-1,2,2), starting fully transparent.
        matrix.postScale(3.0f, 3.0f, 0.5f, .5f);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        Rect rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        list.add(animationObject);


        // This keyframe sits at 0.25 s whatever from is. applyAnimations passes 0, so it lands
        // 0.25 s into the slot.
        animationObject = new AnimationObject(0.25f);
        animationObject.setRectPosition(new RectF(0, 0, 1, 1));
        animationObject.setAlpha(1f);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        list.add(animationObject);

        animationObject = new AnimationObject(to - .34f);
        matrix.reset();
        matrix.postScale(1.1f, 1.1f, 0.5f, .5f);
        rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        list.add(animationObject);


        animationObject = new AnimationObject(to);
        matrix.reset();
        // Returns to the 3x rect of the first keyframe, with alpha 0 and accelerating, so the exit
        // mirrors the entry.
        matrix.postScale(3, 3, 0.5f, .5f);
        rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObject.setAlpha(0f);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        list.add(animationObject);


        return list;
    }

    /**
     * 淡入
     */
    private static List<AnimationObject> buildFadeInAnimations(MediaObject mediaObject, float from, float to) {
        // The media fades in on the plain frame during the first 0.5 s while growing toward 1.1x,
        // and reaches 1.1x at the end. Time order holds only while to > 0.5.
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject;

        animationObject = new AnimationObject(from);
        animationObject.setRectPosition(new RectF(0, 0f, 1f, 1f));
        Rect rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObject.setAlpha(0f);
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(to);
        Matrix matrix = new Matrix();
        matrix.postScale(1.1f, 1.1f, 0.5f, .5f);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, 1, 1));
        animationObject.setRectPosition(rectF);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(animationObject.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        animationObject.setClipRect(rect);
        animationObjectList.add(animationObject);


        AnimationObject from2 = animationObjectList.get(0);
        AnimationObject to2 = animationObjectList.get(1);
        float fromTime = from2.getAtTime();
        float toTime = to2.getAtTime();
        float fullLength = toTime - fromTime;
        // The fraction is 0.5 / fullLength; for index 2 with 3.25 s it is about 0.154. So left
        // goes from 0 to about -0.0077 and right from 1 to about 1.0077.
        float atTime = .5f;

        RectF rect1 = from2.getRectPosition();
        RectF rect2 = to2.getRectPosition();
        float left = rect1.left + (rect2.left - rect1.left) * (atTime) / fullLength;
        float top = rect1.top + (rect2.top - rect1.top) * (atTime) / fullLength;
        float right = rect1.right + (rect2.right - rect1.right) * (atTime) / fullLength;
        float bottom = rect1.bottom + (rect2.bottom - rect1.bottom) * (atTime) / fullLength;
        // Moves the end keyframe in place to 0.5 s and sets it fully opaque, so the fade-in
        // finishes there.
        to2.setAtTime(atTime);
        to2.setRectPosition(new RectF(left, top, right, bottom));
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(to2.getRectPosition()), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        to2.setAlpha(1f);

        // Re-adds the end at the original time with the 1.1x rect2; its clip comes from rect2
        // directly rather than from the new keyframe's position.
        to2 = new AnimationObject(toTime);
        to2.setRectPosition(rect2);
        rect = new Rect();
        MiscUtils.fixClipRect(toScreenRect(rect2), mediaObject.getWidth(), mediaObject.getHeight(), rect);
        to2.setClipRect(rect);
        animationObjectList.add(to2);
        return animationObjectList;
    }
}
