/*
 * Rebuilds a Scene's media list into a timed sequence of split-screen and zoom pieces. arrange
 * stores the reference crop in the static clipBounds, copies and clears the scene's media, then
 * walks the copies in order. It gives each one a timeline range starting where the previous output
 * ended, and picks a layout from its position: the first clip, a last clip at index 2 or later, or
 * index modulo 4 for the rest. Most layout helpers crop the source to the left half of its
 * clipBounds crop, add it, then add a clone cropped to the right half, each with keyframes from 0
 * to the clip's length in normalized frame units. Every helper reads clipBounds, so it must run
 * after arrange has set it.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

class SliceTemplate {

    /**
     * Reference crop set at the start of each arrange call from maxRatio. Every helper passes it
     * to MiscUtils.fixClipRect to get a pixel crop of the source, so its value is state shared by
     * all the static methods.
     */
    private static RectF clipBounds;
    private static String sliceLabel = "Slice";
    /**
     * Half-frame show rects in normalized frame units: leftHalf spans 0 to 0.49 and rightHalf 0.51
     * to 1, leaving a 0.02 gap between the two pieces when an animation starts.
     */
    private static final RectF rightHalf = new RectF(0.51f, 0.0f, 1f, 1f);
    /**
     * End rects that reach past the frame: leftWide runs from -0.1 to 0.5 across and rightWide
     * from 0.5 to 1.1, both from -0.15 to 1.2 down. A piece animated from its half rect to its
     * wide rect grows from 0.49 by 1 to 0.6 by 1.35, and the gap closes at 0.5.
     */
    private static final RectF leftWide = new RectF(-0.1f, -0.15f, 0.5f, 1.2f);
    private static final RectF leftHalf = new RectF(0.0f, 0.0f, 0.49f, 1f);
    private static final RectF rightWide = new RectF(0.5f, -0.15f, 1.1f, 1.2f);

    /**
     * Adds src as the left half of its crop, sliding up from just below the frame into place, and
     * a clone as the right half, sliding down from just above the frame into place, both over one
     * clip length. The crop is split at its centerX, so the two pixel crops meet exactly.
     */
    private static void addSplitPair(List<MediaObject> into, MediaObject src, float duration) {
        RectF fullRect = new RectF(0f, 0f, 1f, 1f);
        ArrayList<AnimationObject> animList;
        Rect clip = new Rect();
        Rect leftClip;
        Rect rightClip;
        RectF endRect;
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clip);
        leftClip = new Rect(clip.left, clip.top, clip.centerX(), clip.bottom);
        src.setClipRectF(new RectF(leftClip));
        animList = new ArrayList<AnimationObject>();
        AnimationObject startAnim = new AnimationObject(0.0f);
        endRect = new RectF(fullRect.left, fullRect.top, fullRect.centerX(), fullRect.bottom);
        RectF leftStartOff = new RectF(endRect);
        // Offsetting by one frame height gives top 1 and bottom 2, entirely below the frame, so
        // the piece rises to (0, 0, 0.5, 1).
        leftStartOff.offset(0.0f, 1.0f);
        startAnim.setRectPosition(leftStartOff);
        startAnim.setClipRect(leftClip);
        src.setShowRectF(leftStartOff);
        animList.add(startAnim);
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setClipRect(new Rect(leftClip));
        endAnim.setRectPosition(endRect);
        animList.add(endAnim);
        src.setAnimationList(animList);
        into.add(src);
        //右
        MediaObject rightSrc = src.clone();
        // The clone would otherwise play the same video's audio a second time, so only src carries
        // sound.
        if (rightSrc.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            rightSrc.setAudioMute(true);
        }
        float duration2 = rightSrc.getTimelineTo() - rightSrc.getTimelineFrom();
        animList = new ArrayList<>();
        rightClip = new Rect(leftClip.right, clip.top, clip.right, clip.bottom);
        rightSrc.setClipRectF(new RectF(rightClip));
        startAnim = new AnimationObject(0.0f);
        RectF startRect = new RectF(endRect.right, fullRect.top, fullRect.right, fullRect.bottom);
        leftStartOff = new RectF(startRect);
        // The clone starts at (0.5, -1, 1, 0), one frame height above, and the end rect offsets it
        // back by 1 to (0.5, 0, 1, 1).
        leftStartOff.offset(0.0f, -1.0f);
        startAnim.setRectPosition(leftStartOff);
        rightSrc.setShowRectF(leftStartOff);
        animList.add(startAnim);
        endAnim = new AnimationObject(duration2);
        RectF leftEndOff = new RectF(leftStartOff);
        leftEndOff.offset(0.0f, 1.0f);
        endAnim.setRectPosition(new RectF(leftEndOff));
        animList.add(endAnim);
        rightSrc.setAnimationList(animList);
        into.add(rightSrc);
    }

    /**
     * Maps a normalized rect into clipBounds through LayoutRectUtils.mapToReference; only
     * addFadeIn uses it, to build its crop reference.
     */
    private static RectF mapToClip(RectF src) {
        return LayoutRectUtils.mapToReference(clipBounds, src);
    }

    /**
     * Linearly interpolates each edge, giving a at t = 0 and b at t = 1. For example, leftHalf to
     * leftWide at t = 0.2 gives left -0.02, top -0.03, right 0.492 and bottom 1.04.
     */
    private static RectF lerpRect(RectF a, RectF b, float t) {
        return new RectF(a.left + (b.left - a.left) * t, a.top + (b.top - a.top) * t, a.right + (b.right - a.right) * t, a.bottom + (b.bottom - a.bottom) * t);
    }

    /**
     * Starts at the full frame and ends at the full frame scaled by 1.3 through LayoutRectUtils.adjustRectF, then
     * shifted 0.15 right and 0.10 up.
     */
    private static List<AnimationObject> zoomInAnimations(MediaObject src, float durationSeconds) {
        float maxZoom = 1.3f;
        RectF fullRect = new RectF(0, 0, 1f, 1f);
        RectF tmpRect = LayoutRectUtils.adjustRectF(new RectF(fullRect), maxZoom);
        tmpRect.offset(0.15f, -0.10f);
        return animationsFromTo(src, fullRect, tmpRect, durationSeconds);
    }

    /**
     * Returns two keyframes: at time 0 the piece sits at a copy of from, and at durationSeconds it
     * reaches to with decelerating interpolation. Both keyframes get the full clipBounds crop of
     * src. src's own clip rect is also set to that crop, replacing any half crop set on it
     * earlier.
     */
    private static List<AnimationObject> animationsFromTo(MediaObject src, RectF from, RectF to, float durationSeconds) {
        ArrayList<AnimationObject> result = new ArrayList<AnimationObject>();
        AnimationObject startAnim;
        AnimationObject endAnim;
        RectF startRect = new RectF(from);
        startAnim = new AnimationObject(0.0f);
        Rect clipRect = new Rect();
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clipRect);
        src.setClipRectF(new RectF(clipRect));
        startAnim.setClipRect(new Rect(clipRect));
        startAnim.setRectPosition(startRect);
        result.add(startAnim);
        endAnim = new AnimationObject(durationSeconds);
        endAnim.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        endAnim.setRectPosition(to);
        // Recomputed from the same clipBounds and source size, so the end crop matches the start
        // crop and only the position animates.
        clipRect = new Rect();
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clipRect);
        endAnim.setClipRect(new Rect(clipRect));
        result.add(endAnim);
        return result;
    }

    /**
     * Lays out every media of timeline in place, with maxRatio choosing the reference crop. Each
     * image is given 2 seconds. Each video runs for the shorter of 2 seconds and its intrinsic
     * length. resultTime accumulates so consecutive outputs follow each other with no gap, and the
     * two halves made from one clip share its range, so they play together.
     */
    public static void arrange(Scene timeline, float maxRatio) {
        clipBounds = LayoutRectUtils.getReferenceRect(maxRatio);
        timeline.setPermutationMode(PermutationMode.COMBINATION_MODE);
        float ltTime = 2.0f;
        float resultTime = 0.0f;
        int clipIndex;
        ArrayList<MediaObject> inputList = new ArrayList<MediaObject>();
        // The copy keeps the originals while the scene's own list is cleared. Helpers then append
        // their pieces straight into the list getAllMedia returns, so output order follows input
        // order.
        inputList.addAll(timeline.getAllMedia());
        int clipCount = inputList.size();
        MediaObject src;
        timeline.getAllMedia().clear();
        for (clipIndex = 0; clipIndex < clipCount; ++clipIndex) {
            src = inputList.get(clipIndex);
            if (src.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                // A 1.5-second video gets ltTime 1.5; a 5-second video gets a 2-second range.
                ltTime = Math.min(2, src.getIntrinsicDuration());
            } else {
                // Non-video media get an intrinsic duration of 2 seconds to match ltTime.
                src.setIntrinsicDuration(2);
                ltTime = 2.0f;
            }
            float from = resultTime;
            float to = from + ltTime;
            src.setTimelineRange(from, to);
            float durationSeconds = ltTime;
            // First clip: an image splits with a fade-in on its right half, and a video splits
            // with a filter on its right half's end keyframe.
            if (clipIndex == 0) {
                if (src.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    addFadeSplit(timeline.getAllMedia(), src, durationSeconds);
                } else {
                    addFilteredSlide(timeline.getAllMedia(), src, durationSeconds);
                }
            } else if ((clipIndex == (clipCount - 1)) && clipIndex > 1) {
                if (src.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
                    addFadeIn(timeline.getAllMedia(), src, durationSeconds);
                } else {
                    // Portrait videos are fitted through LayoutRectUtils. Others fill the frame while
                    // keeping their aspect ratio.
                    if (src.getWidth() < src.getHeight()) {
                        LayoutRectUtils.fitMedia(src, maxRatio);
                    } else {
                        src.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    }
                    // The last video is added whole, with no animation list set here.
                    timeline.addMedia(src);
                }
            } else {
                MediaObject media;
                float time2;
                // Index 0 never reaches this switch, so case 0 first applies at index 4, then 8
                // and so on.
                switch (clipIndex % 4) {
                    case 0:
                        addSlideRight(timeline.getAllMedia(), src, durationSeconds);
                        break;
                    case 1:
                        // Keeps src whole and zooms it in over its own range.
                        src.setAnimationList(zoomInAnimations(src, durationSeconds));
                        timeline.addMedia(src);
                        break;
                    case 2:
                        addSplitPair(timeline.getAllMedia(), src, durationSeconds);

                        // zoom clip starts right after the split pair
                        media = src.clone();
                        media.clearAnimationGroup();
                        time2 = 4f;
                        // The zoom clone starts where the pair ends. With resultTime R and a
                        // 2-second image, the pair spans R to R+2 and the clone R+2 to R+6.
                        // Setting resultTime to R+2 and durationSeconds to 4 makes the step at the
                        // end of the loop land on R+6.
                        from = to;
                        to = from + time2;
                        media.setTimelineRange(from, to);
                        time2 = media.getTimelineTo() - media.getTimelineFrom();
                        RectF rectF = new RectF(0f, 0f, 1f, 1f);
                        media.setAnimationList(animationsFromTo(media, rectF, LayoutRectUtils.adjustRectF(rectF, 1.2f), time2));
                        timeline.addMedia(media);

                        resultTime = from;
                        durationSeconds = time2;
                        break;
                    case 3:
                        // Case 3 plays a 4-second clone first, zooming from 1.2 times the frame
                        // back to the full frame, then src as a 2-second split exit. With
                        // resultTime R, the clone spans R to R+4 and src is moved to R+4 to R+6
                        // whatever ltTime was; durationSeconds 2 then brings resultTime to R+6.
                        media = src.clone();
                        media.clearAnimationGroup();
                        time2 = 4f;
                        from = resultTime;
                        to = from + time2;
                        media.setTimelineRange(from, to);
                        time2 = media.getTimelineTo() - media.getTimelineFrom();
                        rectF = new RectF(0f, 0f, 1f, 1f);
                        // animationsFromTo sets its crop on the object passed, here src;
                        // addSlideFromTop later replaces src's crop with the left half.
                        media.setAnimationList(animationsFromTo(src, LayoutRectUtils.adjustRectF(rectF, 1.2f), rectF, time2));
                        timeline.addMedia(media);
                        resultTime += time2;

                        time2 = 2f;
                        from = resultTime;
                        to = from + time2;
                        src.setTimelineRange(from, to);
                        time2 = src.getTimelineTo() - src.getTimelineFrom();
                        addSlideFromTop(timeline.getAllMedia(), src, time2);
                        durationSeconds = time2;
                        break;
                }
            }
            // Advances past everything this iteration added. Cases 2 and 3 have replaced
            // durationSeconds, so the next clip starts after their extra clone.
            resultTime += durationSeconds;
        }
    }

    /**
     * Used for an image first clip. The left half grows from leftHalf to leftWide for the whole
     * length. A clone on the right half stays transparent for the first 19.9 percent, is opaque by
     * 20 percent, and keeps growing from rightHalf to rightWide. arrange calls this only for
     * images, so the clone is not muted.
     */
    private static void addFadeSplit(List<MediaObject> into, MediaObject src, float duration) {
        ArrayList<AnimationObject> animList;
        Rect clip = new Rect();
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clip);
        src.setClipRectF(new RectF(clip.left, clip.top, clip.centerX(), clip.bottom));
        animList = new ArrayList<>();
        AnimationObject startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(leftHalf);
        src.setShowRectF(leftHalf);
        animList.add(startAnim);
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setRectPosition(leftWide);
        animList.add(endAnim);
        src.setAnimationList(animList);
        into.add(src);

        //right
        MediaObject rightSrc = src.clone();
        float time2 = rightSrc.getTimelineTo() - rightSrc.getTimelineFrom();
        animList = new ArrayList<>();
        rightSrc.setClipRectF(new RectF(clip.centerX(), clip.top, clip.right, clip.bottom));
        startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(rightHalf);
        startAnim.setAlpha(0f);
        rightSrc.setShowRectF(rightHalf);
        animList.add(startAnim);
        // Keyframe times are fractions of time2, and lerpRect gets keyframe time divided by time2,
        // so the rect stays on the straight half-to-wide path. With time2 = 2, keyframes fall at
        // 0, 0.398, 0.4 and 2 seconds, and at 0.4 the rect is (0.508, -0.03, 1.02, 1.04). time2
        // must not be zero.
        AnimationObject endAnimInRight = new AnimationObject(time2 / 10f * 1.99f);
        endAnimInRight.setRectPosition(lerpRect(rightHalf, rightWide, (time2 / 10f) * 1.99f / time2));
        endAnimInRight.setAlpha(0f);
        animList.add(endAnimInRight);
        rightSrc.setAnimationList(animList);

        AnimationObject endAnimOutRight = new AnimationObject((time2 / 10f) * 2f);
        endAnimOutRight.setRectPosition(lerpRect(rightHalf, rightWide, ((time2 / 10f) * 2f) / time2));
        endAnimOutRight.setAlpha(1f);
        animList.add(endAnimOutRight);
        rightSrc.setAnimationList(animList);

        AnimationObject endAnim2 = new AnimationObject(time2);
        endAnim2.setRectPosition(rightWide);
        animList.add(endAnim2);
        rightSrc.setAnimationList(animList);

        into.add(rightSrc);
    }

    /**
     * Splits src at its crop's centerX. The left half moves from (0, 0, 0.5, 1) up one frame
     * height to (0, -1, 0.5, 0). A clone on the right half moves from (0.5, 0, 1, 1) down to (0.5,
     * 1, 1, 2), so the halves leave the frame in opposite directions.
     */
    private static void addSlideFromTop(List<MediaObject> into, MediaObject src, float duration) {
        ArrayList<AnimationObject> animList;
        AnimationObject startAnim;
        AnimationObject endAnim;
        RectF rect;
        Rect leftClip;
        Rect rightClip;

        Rect clip = new Rect();
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clip);
        leftClip = new Rect(clip.left, clip.top, clip.centerX(), clip.bottom);
        src.setClipRectF(new RectF(leftClip));
        animList = new ArrayList<>();
        startAnim = new AnimationObject(0.0f);
        rect = new RectF(0, 0, 0.5f, 1f);
        RectF startRect = new RectF(rect);
        startAnim.setClipRect(new Rect(leftClip));
        startAnim.setRectPosition(startRect);
        src.setShowRectF(startRect);
        animList.add(startAnim);
        endAnim = new AnimationObject(duration);
        RectF endRect = new RectF(rect);
        endRect.offset(0.0f, -1.0f);
        endAnim.setRectPosition(endRect);
        animList.add(endAnim);
        src.setAnimationList(animList);
        into.add(src);
        //右
        MediaObject rightSrc = src.clone();
        if (rightSrc.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            rightSrc.setAudioMute(true);
        }
        float duration2 = rightSrc.getTimelineTo() - rightSrc.getTimelineFrom();
        animList = new ArrayList<>();
        rightClip = new Rect(leftClip.right, clip.top, clip.right, clip.bottom);
        rightSrc.setClipRectF(new RectF(rightClip));
        startAnim = new AnimationObject(0.0f);
        RectF startRect2 = new RectF(0.5f, 0, 1f, 1f);
        startAnim.setRectPosition(startRect2);
        rightSrc.setShowRectF(startRect2);
        animList.add(startAnim);
        endAnim = new AnimationObject(duration2);
        RectF nEndRect = new RectF(startRect2);
        nEndRect.offset(0.0f, 1.0f);
        endAnim.setRectPosition(nEndRect);
        animList.add(endAnim);
        rightSrc.setAnimationList(animList);
        into.add(rightSrc);
    }

    /**
     * Used for a non-video last clip. The left half is transparent for the first 19.9 percent of
     * duration, is opaque by 20 percent, and grows from leftHalf to leftWide throughout. A clone
     * on the right half grows from rightHalf to rightWide with no alpha keyframes.
     */
    private static void addFadeIn(List<MediaObject> into, MediaObject src, float duration) {
        ArrayList<AnimationObject> animList;
        Rect clip = new Rect();
        RectF fullRect = new RectF(0.0f, 0.0f, 1f, 1f);
        // Crops against clipBounds mapped through LayoutRectUtils.mapToReference, not against clipBounds
        // directly.
        RectF clipRect = mapToClip(fullRect);
        MiscUtils.fixClipRect(clipRect, src.getWidth(), src.getHeight(), clip);
        src.setClipRectF(new RectF(clip.left, clip.top, clip.centerX(), clip.bottom));
        animList = new ArrayList<>();
        AnimationObject startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(leftHalf);
        startAnim.setAlpha(0f);
        src.setShowRectF(leftHalf);
        animList.add(startAnim);

        // Same timing as the right half in addFadeSplit. With duration 2, keyframes fall at 0,
        // 0.398, 0.4 and 2 seconds, and at 0.4 the rect is (-0.02, -0.03, 0.492, 1.04). duration
        // must not be zero.
        AnimationObject endAnimInRight = new AnimationObject(duration / 10f * 1.99f);
        endAnimInRight.setRectPosition(lerpRect(leftHalf, leftWide, (duration / 10f) * 1.99f / duration));
        endAnimInRight.setAlpha(0f);
        animList.add(endAnimInRight);

        AnimationObject endAnimOutRight = new AnimationObject((duration / 10f) * 2f);
        endAnimOutRight.setRectPosition(lerpRect(leftHalf, leftWide, ((duration / 10f) * 2f) / duration));
        endAnimOutRight.setAlpha(1f);
        animList.add(endAnimOutRight);

        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setRectPosition(leftWide);
        animList.add(endAnim);
        src.setAnimationList(animList);
        into.add(src);
        // right
        MediaObject rightSrc = src.clone();
        float time2 = rightSrc.getTimelineTo() - rightSrc.getTimelineFrom();
        animList = new ArrayList<>();
        rightSrc.setClipRectF(new RectF(clip.centerX(), clip.top, clip.right, clip.bottom));
        startAnim = new AnimationObject(0.0f);
        RectF startRect2 = new RectF(rightHalf);
        startAnim.setRectPosition(startRect2);
        rightSrc.setShowRectF(startRect2);
        animList.add(startAnim);
        AnimationObject endAnim2 = new AnimationObject(time2);
        endAnim2.setRectPosition(rightWide);
        animList.add(endAnim2);
        rightSrc.setAnimationList(animList);

        into.add(rightSrc);
    }

    /**
     * Adds src as the left half growing from leftHalf to leftWide, and a clone as the right half
     * growing from rightHalf to rightWide, both for the full clip length. arrange uses this for
     * clips at index 4, 8 and so on, unless that clip is the last.
     */
    private static void addSlideRight(List<MediaObject> into, MediaObject src, float duration) {
        ArrayList<AnimationObject> animList;
        Rect clip = new Rect();
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clip);
        src.setClipRectF(new RectF(clip.left, clip.top, clip.centerX(), clip.bottom));
        animList = new ArrayList<>();
        AnimationObject startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(leftHalf);
        src.setShowRectF(leftHalf);
        animList.add(startAnim);
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setRectPosition(leftWide);
        animList.add(endAnim);
        src.setAnimationList(animList);
        into.add(src);

        //right
        MediaObject rightSrc = src.clone();
        if (rightSrc.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            rightSrc.setAudioMute(true);
        }
        float time2 = rightSrc.getTimelineTo() - rightSrc.getTimelineFrom();
        animList = new ArrayList<>();
        rightSrc.setClipRectF(new RectF(clip.centerX(), clip.top, clip.right, clip.bottom));
        startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(rightHalf);
        rightSrc.setShowRectF(rightHalf);
        animList.add(startAnim);
        AnimationObject endAnimright = new AnimationObject(time2);
        endAnimright.setRectPosition(rightWide);
        animList.add(endAnimright);
        rightSrc.setAnimationList(animList);

        into.add(rightSrc);
    }

    /**
     * Same halves and motion as addSlideRight, used for a video first clip. The clone is muted
     * unconditionally because arrange calls this only for videos, and its end keyframe carries a
     * VisualFilterConfig built with 1.
     */
    private static void addFilteredSlide(List<MediaObject> into, MediaObject src, float duration) {
        ArrayList<AnimationObject> animList;
        Rect clip = new Rect();
        MiscUtils.fixClipRect(clipBounds, src.getWidth(), src.getHeight(), clip);
        src.setClipRectF(new RectF(clip.left, clip.top, clip.centerX(), clip.bottom));
        animList = new ArrayList<AnimationObject>();

        AnimationObject startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(leftHalf);
        src.setShowRectF(leftHalf);
        animList.add(startAnim);
        AnimationObject endAnim = new AnimationObject(duration);
        endAnim.setRectPosition(leftWide);
        animList.add(endAnim);
        src.setAnimationList(animList);
        into.add(src);
        // 右
        MediaObject toRemove = src.clone();
        toRemove.setAudioMute(true);
        float time2 = toRemove.getTimelineTo() - toRemove.getTimelineFrom();
        animList = new ArrayList<AnimationObject>();
        toRemove.setClipRectF(new RectF(clip.centerX(), clip.top, clip.right, clip.bottom));
        startAnim = new AnimationObject(0.0f);
        startAnim.setRectPosition(rightHalf);
        toRemove.setShowRectF(rightHalf);
        animList.add(startAnim);
        AnimationObject endAnim2 = new AnimationObject(time2);
        endAnim2.setRectPosition(rightWide);
        endAnim2.addVisualFilterConfig(new VisualFilterConfig(1));
        animList.add(endAnim2);

        toRemove.setAnimationList(animList);
        into.add(toRemove);
    }
}
