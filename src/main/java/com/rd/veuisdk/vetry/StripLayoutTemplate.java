/*
 * Rebuilds a Scene's media into a timed sequence of split-screen animations. applyLayout is the
 * entry point. It copies the scene's media, empties the scene, and then, for each item, re-adds it
 * with keyframes. Most items are followed by a clone that starts where the item ends on the
 * timeline and runs a second animation. The helpers cut the frame into columns or rows and build
 * AnimationObject keyframes for each slice. Each keyframe has a position in the same units as the
 * full window (0,0,1,1) and a pixel clip rect from MiscUtils.fixClipRect. The static fields
 * sScale, referenceRect and deffectRect are written by applyLayout before its loop and are read by
 * every helper, so the helpers are only meaningful when called from inside applyLayout.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

class StripLayoutTemplate {
    /**
     * 模板基准窗口
     */
    private static RectF referenceRect;
    /**
     * 默认的布局窗口
     */
    private final static RectF deffectRect = new RectF(0.15384616f, 0, 0.65384614f, 1);
    /**
     * The scale passed to the last applyLayout call. The helpers compare it by exact float
     * equality with 16f/9 or 0.56666666f to choose how many slices to cut, so any other value,
     * even a close one, takes the else branch.
     */
    private static float sScale;

    /**
     * Maps a rect in template units into referenceRect. referenceRect stays null until applyLayout
     * assigns it, and every caller of this method is reached only after that assignment.
     */
    private static RectF getRealRect(RectF rectF) {
        return LayoutRectUtils.mapToReference(referenceRect, rectF);
    }

    /**
     * Splits the layout window into vertical columns. Each column starts below the frame and rises
     * into place over the line duration, one AnimationGroup per column. The adjusted pixel crop is
     * written into the caller's clipRect and also set as the media's clip. Returns the unmapped
     * window.
     */
    private static RectF applyStripLayout(MediaObject mediaObject, Rect clipRect) {
        // Non-null only for images. It selects staggered per-column timing for images and uniform
        // timing for video.
        Integer transAnimatorType = null;
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            transAnimatorType = 1;
        }
        float[] clipRates;
        float[] angleShowRates;
        if (transAnimatorType != null) {
            // These are fractions of lineDuration. An image column i stays below the frame until
            // clipRates[i] and has reached its place by angleShowRates[i]. For example, column 3
            // waits until 0.2 of the line and settles at 0.85.
            clipRates = new float[]{0.1f, .15f, .1f, .2f};
            angleShowRates = new float[]{.7f, .75f, .8f, .85f};
        } else {
            clipRates = new float[]{0.1f, .1f, .1f, .1f};
            angleShowRates = new float[]{.7f, .7f, .7f, .7f};
        }
        // The column count comes from the array length. Both arrays are indexed by column, so they
        // must keep the same length.
        final float count = clipRates.length;
        RectF clipRectF = new RectF(deffectRect);
        Rect realClipRect = new Rect();
        int statrPivot = 1;
        // Fills realClipRect with the source-pixel crop that matches the mapped layout window,
        // based on the media's width and height.
        MiscUtils.fixClipRect(getRealRect(clipRectF), mediaObject.getWidth(), mediaObject.getHeight(), realClipRect);

        // Starts as the leftmost column. For the 16:9 window 0.1538 to 0.6538 split into 4, it
        // spans 0.1538 to 0.2788, a width of 0.125.
        RectF showRectF = new RectF(clipRectF.left, clipRectF.top, clipRectF.left + clipRectF.width() / count, clipRectF.bottom);
        // This adjusted rect is used three times: as the media's clip, as the pixel area divided
        // into slices, and, truncated to ints, as the value returned through clipRect to
        // applyLayout.
        RectF realShowRectF = LayoutRectUtils.adjustRectF(new RectF(realClipRect), 0.5f);
        clipRect.set((int) realShowRectF.left, (int) realShowRectF.top, (int) realShowRectF.right, (int) realShowRectF.bottom);
        //使用实际算出来的值设置媒体
        mediaObject.setClipRectF(realShowRectF);
        try {
            // A failure here is only printed. The layout continues with whatever filter the media
            // already had.
            mediaObject.changeFilter(new VisualFilterConfig(1));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // clipWidth is in template units and clipImageWidth is in source pixels. The pixel width
        // is truncated, so a 1000-pixel clip gives 250-pixel slices, and any remainder past count
        // slices is not shown.
        final float clipWidth = clipRectF.width() / count;
        final int clipImageWidth = (int) (realShowRectF.width() / count);
        // The pixel slice of the first column. Every later column is an offset copy of it.
        Rect realShowRect = new Rect((int) realShowRectF.left, (int) realShowRectF.top, (int) (realShowRectF.left + clipImageWidth), (int) realShowRectF.bottom);
        final float lineDuration = mediaObject.getLineDuration();
        // Each column gets its own keyframe list and an AnimationGroup spanning 0 to lineDuration.
        for (int i = 0; i < count; i++) {
            // Each new copy is taken from the previous iteration's rect before offsetting. Offsets
            // therefore accumulate: column i sits i*clipImageWidth from the start, and earlier
            // keyframes keep their own Rect objects.
            realShowRect = new Rect(realShowRect);
            if (i > 0) {
                realShowRect.offset(clipImageWidth, 0);
            }
            showRectF = new RectF(showRectF);
            if (i > 0) {
                showRectF.offset(clipWidth, 0);
            }
            RectF realClipRectF = new RectF(showRectF);
            // Column i starts i+1 units below its place. For i=2 the top is at 3 and the bottom at
            // 4, so later columns start farther down.
            realClipRectF.offset(0, (i + 1) * statrPivot);
            List<AnimationObject> animationObjectList;
            AnimationObject animationObject;
            animationObjectList = new ArrayList<>();
            // Image columns get an extra keyframe at clipRates[i] that holds them below the frame
            // before they rise. Video columns begin moving at time 0.
            if (transAnimatorType != null) {
                //贴图动画
                animationObject = new AnimationObject(0f);
                animationObject.setRectPosition(realClipRectF);
                animationObject.setClipRect(new Rect(realShowRect));
                animationObjectList.add(animationObject);

                animationObject = new AnimationObject(lineDuration * clipRates[i]);
                animationObject.setRectPosition(realClipRectF);
                animationObject.setClipRect(new Rect(realShowRect));
            } else {
                //视频静态显示
                animationObject = new AnimationObject(0f);
                animationObject.setRectPosition(realClipRectF);
                animationObject.setClipRect(new Rect(realShowRect));
            }
            animationObjectList.add(animationObject);

            // The arrival keyframe moves the column to showRectF at
            // angleShowRates[i]*lineDuration. Even columns ease in and out, odd columns only
            // decelerate.
            animationObject = new AnimationObject(lineDuration * angleShowRates[i]);
            animationObject.setRectPosition(showRectF);
            animationObject.setClipRect(new Rect(realShowRect));
            animationObject.setAnimationInterpolation(i % 2 == 0 ? AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE : AnimationObject.AnimationInterpolation.DECELERATE);
            animationObjectList.add(animationObject);

            // The final keyframe holds the column in place until the end of the line.
            animationObject = new AnimationObject(lineDuration);
            animationObject.setRectPosition(showRectF);
            animationObject.setClipRect(new Rect(realShowRect));
            animationObjectList.add(animationObject);
            AnimationGroup layoutAnimatorGroup = new AnimationGroup(0, lineDuration, animationObjectList);
            mediaObject.addAnimationGroup(layoutAnimatorGroup);

        }

        // Returns a copy of deffectRect. In the i%3==0 branch, applyLayout uses it as the window
        // for the clone's clip animation.
        return clipRectF;
    }

    /**
     * Two keyframes, both at layoutWindow. The clip starts as the adjusted crop at time 0 and
     * decelerates to the full crop of that window at duration. The media's show window is set to
     * the same layoutWindow.
     */
    private static List<AnimationObject> createOverlappingAnimation(MediaObject mediaObject, float duration, RectF layoutWindow) {
        List<AnimationObject> animationObjectList;
        AnimationObject animationObject;
        animationObjectList = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        animationObject.setRectPosition(layoutWindow);
        Rect realShowRect = new Rect();
        // Full crop of the mapped window in source pixels. The start keyframe uses the adjusted
        // version of it.
        MiscUtils.fixClipRect(getRealRect(layoutWindow), mediaObject.getWidth(), mediaObject.getHeight(), realShowRect);
        RectF tempRectF = new RectF(new Rect(realShowRect));
        RectF realShowRectF = LayoutRectUtils.adjustRectF(tempRectF, 0.5f);
        // Truncated into a new Rect, so the start keyframe does not share realShowRect, which is
        // overwritten below.
        animationObject.setClipRect(new Rect((int) realShowRectF.left, (int) realShowRectF.top, (int) realShowRectF.right, (int) realShowRectF.bottom));
        //使用实际算出来的值设置媒体
        mediaObject.setShowRectF(layoutWindow);
        try {
            // Passes null to changeFilter, whereas applyStripLayout passes VisualFilterConfig(1).
            // A failure is only printed.
            mediaObject.changeFilter(null);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(duration);
        animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject.setRectPosition(layoutWindow);
        // Recomputes the full crop into realShowRect for the end keyframe. This does not affect
        // the start keyframe, which holds its own Rect.
        MiscUtils.fixClipRect(getRealRect(layoutWindow), mediaObject.getWidth(), mediaObject.getHeight(), realShowRect);
        animationObject.setClipRect(realShowRect);
        animationObjectList.add(animationObject);
        return animationObjectList;
    }

    /**
     * 创建裁剪动画
     */
    private static List<AnimationObject> createClipAnimation(MediaObject mediaObject, float duration, RectF layoutWindow, Rect animationStartClipRect) {
        // The media's show window and clip are set to the start values, so the item begins in the
        // same state as the first keyframe. The clip then moves from animationStartClipRect to
        // adjustRect(animationStartClipRect, 0.5f) by duration. This runs in the opposite
        // direction from createOverlappingAnimation. Copies keep the caller's rects out of the
        // keyframes.
        mediaObject.setShowRectF(new RectF(layoutWindow));
        mediaObject.setClipRectF(new RectF(animationStartClipRect));
        List<AnimationObject> animationObjectList;
        AnimationObject animationObject;
        animationObjectList = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        animationObject.setRectPosition(layoutWindow);
        animationObject.setClipRect(new Rect(animationStartClipRect));
        animationObjectList.add(animationObject);


        animationObject = new AnimationObject(duration);
        animationObject.setRectPosition(new RectF(layoutWindow));
        animationObject.setClipRect(LayoutRectUtils.adjustRect(animationStartClipRect, 0.5f));
        animationObjectList.add(animationObject);
        return animationObjectList;
    }

    /**
     * Keeps the position fixed at mediaRectF and moves the clip from the full crop of that window
     * at time 0 to the given clipRect at lineDuration. It reads lineDuration when called, so the
     * timeline range must already be set, as applyLayout does just before each call.
     */
    private static List<AnimationObject> createAlphaAnimation(MediaObject mediaObject, Rect clipRect, RectF mediaRectF) {
        float lineDuration = mediaObject.getLineDuration();
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0f);
        animationObject.setRectPosition(mediaRectF);
        Rect realShowRect = new Rect();
        MiscUtils.fixClipRect(getRealRect(mediaRectF), mediaObject.getWidth(), mediaObject.getHeight(), realShowRect);
        animationObject.setClipRect(realShowRect);
        mediaObject.setShowRectF(mediaRectF);
        animationObjectList.add(animationObject);
        animationObject = new AnimationObject(lineDuration);
        animationObject.setRectPosition(mediaRectF);
        animationObject.setClipRect(clipRect);
        animationObjectList.add(animationObject);
        return animationObjectList;
    }

    /**
     * 应用动画组
     *
     * @param scene 场景
     * @param scale 比例
     */
    public static void applyLayout(Scene scene, float scale) {
        // Stores the scale for the slicing helpers and picks the default window: a 0.5-wide band
        // for exactly 16f/9, 0.2 to 0.8 for exactly 1.0, and the full frame otherwise. deffectRect
        // is final but mutable, so this call overwrites the value used by every later call.
        sScale = scale;
        if (sScale == 16f / 9) {
            deffectRect.set(0.15384616f, 0, 0.65384614f, 1.0f);
        } else if (sScale == 1.0f) {
            deffectRect.set(0.2f, 0, 0.8f, 1.0f);
        } else {
            deffectRect.set(0, 0, 1.0f, 1.0f);
        }
        // referenceRect is assigned right after this. It has to come before the loop because every
        // helper maps through getRealRect.
        scene.setPermutationMode(PermutationMode.COMBINATION_MODE);
        /***
         * 基准窗口是相对于屏幕的长宽比的
         */
        referenceRect = LayoutRectUtils.getReferenceRect(scale);

        MediaObject mediaObject;
        List<MediaObject> mediaObjectList = new ArrayList<>();
        // Timeline cursor. Each item or clone is placed starting here, and the cursor is advanced
        // after each placement.
        float lineLeftOffset = 0;
        MediaObject tempMediaObject;
        // The copy is taken before the clear. The loop therefore still sees every original item
        // after the scene's list is emptied and refilled through addMedia, with clones inserted
        // between items.
        mediaObjectList.addAll(scene.getAllMedia());
        final int size = mediaObjectList.size();

        scene.getAllMedia().clear();

        // Branch choice by index, for five items: i=0 full-frame reveal; i=1 strip plus clone; i=2
        // (i%3==2) reveal plus dark clone; i=3 (i%3==0) strip plus clip clone; i=4 is last and
        // i>2, so reveal plus row clone. The last-item branch is tested before i%3.
        for (int i = 0; i < size; i++) {
            mediaObject = mediaObjectList.get(i);
            // Sets a default span of 1.0 from the cursor. Unless a branch changes it, showDuration
            // below is this span.
            mediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + 1.0f);

            /**
             * 当前媒体的在时间线上的长度（裁减后）
             */
            float showDuration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
            float tempDuration;//静态画面显示时长
            List<AnimationObject> animationObjectList;
            Rect realShowRect, animationStartClipRect;
            // First item: shown unclipped over the whole window, with a clip reveal through
            // createOverlappingAnimation.
            if (i == 0) {
                mediaObject.setClipRectF(null);//画面全显示
                //视频裁减掉前一段时长再做动画
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // Trims the front of the video by the current line duration, so the animation
                    // plays on later footage.
                    mediaObject.setTimeRange(mediaObject.getLineDuration(), mediaObject.getIntrinsicDuration());
                }
                //时间线范围
                tempDuration = Math.min(4.0f, mediaObject.getIntrinsicDuration());
                mediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + tempDuration);
                showDuration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                animationObjectList = createOverlappingAnimation(mediaObject, showDuration, new RectF(0, 0, 1.0f, 1f));
                mediaObject.setAnimationList(animationObjectList);
                scene.addMedia(mediaObject);
            } else if (i == 1) {
                realShowRect = new Rect();
                applyStripLayout(mediaObject, realShowRect);
                scene.addMedia(mediaObject);
                // Moves the cursor past the original so the clone starts where the original ends.
                lineLeftOffset += showDuration;//下一个项的距离

                /**
                 * 创建一份媒体
                 */
                tempMediaObject = mediaObject.clone();
                tempMediaObject.setClipRectF(null);//画面全显示
                //视频裁减掉前一段时长再做动画
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    tempMediaObject.setTimeRange(mediaObject.getLineDuration(), tempMediaObject.getIntrinsicDuration());
                }
                //时间线范围
                tempDuration = 4.0f;
                tempMediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + tempDuration);
                showDuration = tempMediaObject.getTimelineTo() - tempMediaObject.getTimelineFrom();
                animationObjectList = createOverlappingAnimation(tempMediaObject, showDuration, deffectRect);
                tempMediaObject.setAnimationList(animationObjectList);
                scene.addMedia(tempMediaObject);
            } else if (i == size - 1 && i > 2) {
                mediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + 3f);
                realShowRect = new Rect();
                RectF layoutWindow = new RectF(0, 0, 1.0f, 1f);
                MiscUtils.fixClipRect(getRealRect(layoutWindow), mediaObject.getWidth(), mediaObject.getHeight(), realShowRect);
                // Adjusted crop of the full frame. The reveal ends on it, and the row clone is
                // sliced from it.
                animationStartClipRect = LayoutRectUtils.adjustRect(realShowRect, 0.5f);
                animationObjectList = createAlphaAnimation(mediaObject, new Rect(animationStartClipRect), layoutWindow);
                mediaObject.setAnimationList(animationObjectList);
                scene.addMedia(mediaObject);
                //当前项的显示时长
                showDuration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();

                /**
                 * 创建一份媒体
                 */
                tempMediaObject = mediaObject.clone();
                // Cleared so the clone carries none of the original's animation groups before new
                // ones are added.
                tempMediaObject.clearAnimationGroup();

                lineLeftOffset += showDuration;//下一个项的距离
                //时间线范围
                tempDuration = 2f;
                tempMediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + tempDuration);
                if (tempMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    tempMediaObject.setTimeRange(mediaObject.getLineDuration(), tempMediaObject.getIntrinsicDuration());
                }
                // Passed as a copy. The clone gets rows that slide off to the left over its 2.0
                // span.
                applyRowLayout(tempMediaObject, new Rect(animationStartClipRect));
                scene.addMedia(tempMediaObject);
                showDuration = tempMediaObject.getTimelineTo() - tempMediaObject.getTimelineFrom();
            } else {
                realShowRect = new Rect();

                // Cycles by index: i=2, 5, 8 take the dark branch; i=4, 7 take the shift branch;
                // i=3, 6 take the strip branch, which overlaps the previous item.
                int number = i % 3;
                if (number == 2) {
                    mediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + 4f);
                    realShowRect = new Rect();
                    RectF layoutWindow = new RectF(0, 0, 1.0f, 1f);
                    MiscUtils.fixClipRect(getRealRect(layoutWindow), mediaObject.getWidth(), mediaObject.getHeight(), realShowRect);
                    animationStartClipRect = LayoutRectUtils.adjustRect(realShowRect, 0.5f);
                    animationObjectList = createAlphaAnimation(mediaObject, new Rect(animationStartClipRect), layoutWindow);
                    // Added as a group here, whereas the last-item branch replaces the list with
                    // setAnimationList.
                    mediaObject.addAnimationGroup(new AnimationGroup(animationObjectList));
                    scene.addMedia(mediaObject);

                    //当前项的显示时长
                    showDuration = mediaObject.getLineDuration();
                    /**
                     * 创建一份媒体
                     */
                    tempMediaObject = mediaObject.clone();
                    tempMediaObject.clearAnimationGroup();
                    if (tempMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        tempMediaObject.setTimeRange(mediaObject.getLineDuration(), tempMediaObject.getIntrinsicDuration());
                    }
                    lineLeftOffset += showDuration;//下一个项的距离
                    //时间线范围
                    tempDuration = 2f;
                    tempMediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + tempDuration);
                    // Given a copy, so the clip that applyDarkAnimation writes back does not
                    // change animationStartClipRect.
                    applyDarkAnimation(tempMediaObject, new Rect(animationStartClipRect));
                    scene.addMedia(tempMediaObject);
                    showDuration = tempMediaObject.getTimelineTo() - tempMediaObject.getTimelineFrom();
                } else {
                    RectF layoutRectF;
                    if (number == 1) {
                        // Fills realShowRect with the full-frame crop and returns the full window.
                        layoutRectF = applyShiftLayout(mediaObject, realShowRect);
                    } else {
                        //与前一项在时间线上重叠一部分
                        lineLeftOffset -= showDuration * 0.2f;
                        mediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + 1.0f);
                        layoutRectF = applyStripLayout(mediaObject, realShowRect);
                    }

                    scene.addMedia(mediaObject);
                    // Advances by the line duration so the clone begins right after the original.
                    lineLeftOffset += mediaObject.getLineDuration();//下一个项的距离

                    /**
                     * 创建一份媒体
                     */
                    tempMediaObject = mediaObject.clone();
                    tempMediaObject.clearAnimationGroup();
                    //时间线范围
                    tempDuration = 3f;
                    tempMediaObject.setTimelineRange(lineLeftOffset, lineLeftOffset + tempDuration);
                    if (tempMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        tempMediaObject.setTimeRange(mediaObject.getLineDuration(), tempMediaObject.getIntrinsicDuration());
                    }
                    showDuration = tempMediaObject.getTimelineTo() - tempMediaObject.getTimelineFrom();
                    // The window and start clip come from the chosen layout: the copied default
                    // window and adjusted crop from applyStripLayout, or the full window and full
                    // crop from applyShiftLayout.
                    animationObjectList = createClipAnimation(tempMediaObject, showDuration, new RectF(layoutRectF), new Rect(realShowRect));
                    tempMediaObject.setAnimationList(animationObjectList);
                    scene.addMedia(tempMediaObject);
                }
            }
            // Every branch leaves showDuration set to the span of the last media it added, so the
            // next item starts after it.
            lineLeftOffset += showDuration;
        }
    }


    /**
     * Splits the full frame into columns that move upward out of the frame. The adjusted crop is
     * sliced and also written into the caller's clipRect. Images hold first and leave at staggered
     * times; video columns all move for the whole line.
     */
    private static RectF applyDarkAnimation(MediaObject mediaObject, Rect clipRect) {
        Integer transAnimatorType = null;
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            transAnimatorType = 1;
        }
        float[] startAngleShowRates;
        float[] endAngleShowRates;
        if (transAnimatorType != null) {
            //一张项动画开始的比率
            if (sScale == 0.56666666f) {
                startAngleShowRates = new float[]{.1f, 1.5f, 1f, 2f, 2.1f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{9f, 8.5f, 8f, 10f, 9.4f};
            } else {
                startAngleShowRates = new float[]{.1f, 1.5f, 1f, 2f, 2.1f, 2.5f, 1.9f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{9f, 8.5f, 8f, 10f, 9.4f, 8.3f, 9.9f};
            }
        } else {
            if (sScale == 0.56666666f) {
                startAngleShowRates = new float[]{0f, 0f, 0f, 0f, 0f};
                endAngleShowRates = new float[]{10f, 10f, 10f, 10f, 10f};
            } else {
                startAngleShowRates = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f};
                endAngleShowRates = new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f};
            }
        }
        // The column count comes from the arrays, which must match in length.
        final float count = startAngleShowRates.length;
        RectF clipRectF = new RectF(0, 0, 1, 1);
        Rect realClipRect = new Rect();
        MiscUtils.fixClipRect(getRealRect(clipRectF), mediaObject.getWidth(), mediaObject.getHeight(), realClipRect);

        RectF showRectF = new RectF(clipRectF.left, clipRectF.top, clipRectF.left + clipRectF.width() / count, clipRectF.bottom);
        // Adjusted crop of the full frame in pixels. The slices are taken from this rect.
        Rect realShowClipRect = LayoutRectUtils.adjustRect(new Rect(realClipRect), 0.5f);
        clipRect.set(realShowClipRect.left, realShowClipRect.top, realShowClipRect.right, realShowClipRect.bottom);
        final float clipWidth = clipRectF.width() / count;
        // Truncated pixel width. A 700-pixel clip split into 7 gives 100-pixel slices.
        final int clipImageWidth = (int) (realShowClipRect.width() / count);
        Rect realShowRect = new Rect(realShowClipRect.left, realShowClipRect.top, realShowClipRect.left + clipImageWidth, realShowClipRect.bottom);
        final float lineDuration = mediaObject.getLineDuration();
        for (int i = 0; i < count; i++) {
            // Copies from the previous iteration before offsetting, so column i lands
            // i*clipImageWidth from the left.
            realShowRect = new Rect(realShowRect);
            if (i > 0) {
                realShowRect.offset(clipImageWidth, 0);
            }
            showRectF = new RectF(showRectF);
            if (i > 0) {
                showRectF.offset(clipWidth, 0);
            }
            RectF tempShowRectF = new RectF(showRectF);
            List<AnimationObject> animationObjectList;
            AnimationObject animationObject;
            animationObjectList = new ArrayList<>();
            if (transAnimatorType != null) {
                /**
                 * 贴图开始
                 */
                animationObject = new AnimationObject(0f);
                animationObject.setRectPosition(new RectF(tempShowRectF));
                animationObject.setClipRect(realShowRect);
                animationObjectList.add(animationObject);

                // Rates are in tenths of lineDuration. A start rate of 1.5 means the image column
                // holds until 0.15 of the line.
                animationObject = new AnimationObject(lineDuration / 10f * startAngleShowRates[i]);
                animationObject.setRectPosition(new RectF(tempShowRectF));
                animationObject.setClipRect(realShowRect);
            } else {
                /**
                 * 视频开始
                 */
                animationObject = new AnimationObject(0f);
                animationObject.setRectPosition(new RectF(tempShowRectF));
                animationObject.setClipRect(new Rect(realShowRect));
            }
            animationObjectList.add(animationObject);

            if (transAnimatorType != null) {
                /**
                 * 贴图
                 */
                animationObject = new AnimationObject(lineDuration / 10f * endAngleShowRates[i]);
                tempShowRectF.offset(0, -1);
                animationObject.setRectPosition(new RectF(tempShowRectF));
                animationObject.setClipRect(realShowRect);
                animationObject.setAnimationInterpolation(i % 2 == 0 ? AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE : AnimationObject.AnimationInterpolation.DECELERATE);
                animationObjectList.add(animationObject);
                /**
                 * 贴图结束
                 */
                animationObject = new AnimationObject(lineDuration);
                animationObject.setRectPosition(new RectF(tempShowRectF));
                animationObject.setClipRect(realShowRect);
                animationObjectList.add(animationObject);

            } else {
                float offsetY = i;
                float endRowAnimatorYp = -1;
                // Video column i ends 1 + 0.5*i units up, so i=0 ends at -1 and i=4 at -3. All
                // columns take the same time, so later columns move faster.
                tempShowRectF.offset(0, endRowAnimatorYp + offsetY * -0.5f);
                animationObject = new AnimationObject(lineDuration);
                animationObject.setAnimationInterpolation(i % 2 == 0 ? AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE : AnimationObject.AnimationInterpolation.DECELERATE);
                animationObject.setRectPosition(new RectF(tempShowRectF));
                animationObject.setClipRect(realShowRect);
                animationObjectList.add(animationObject);
            }
            // Created without a time range, unlike applyStripLayout's group.
            AnimationGroup animationGroup = new AnimationGroup(animationObjectList);
            mediaObject.addAnimationGroup(animationGroup);
        }
        return clipRectF;
    }


    /**
     * 行动画
     */
    private static void applyRowLayout(MediaObject mediaObject, Rect clipRect) {
        // Splits the given pixel clip into horizontal rows that slide off to the left. The clip is
        // an input here, not an output. Keyframe times come from the media's timeline span.
        Integer transAnimatorType = null;

        RectF clipRectF = new RectF(0, 0, 1, 1);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            transAnimatorType = 1;
        }
        float[] startAngleShowRates;
        float[] endAngleShowRates;
        if (transAnimatorType != null) {
            //一张项动画开始的比率
            if (sScale == 16f / 9) {
                startAngleShowRates = new float[]{.1f, 1.5f, 1f, 1.2f, 1.9f, 2.3f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{5f, 5.5f, 6f, 6.5f, 7f, 7.5f};
            } else {
                startAngleShowRates = new float[]{.1f, 1.5f, 1f, 1.2f, 1.9f, 2.3f, 2.5f, 3f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{5f, 5.5f, 6f, 6.5f, 7f, 7.5f, 7.8f, 8.1f};
            }


        } else {
            if (sScale == 16f / 9) {
                startAngleShowRates = new float[]{0f, 0f, 0f, 0f, 0f, 0f};
                endAngleShowRates = new float[]{8f, 8f, 8f, 8f, 8f, 8f};
            } else {
                startAngleShowRates = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
                endAngleShowRates = new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f};
            }


        }
        final float count = startAngleShowRates.length;

        // The first row spans the top 1/count of the window. Later rows are offset copies.
        RectF showRectF = new RectF(clipRectF.left, clipRectF.top, clipRectF.right, clipRectF.top + clipRectF.height() / count);

        final float clipHeight = clipRectF.height() / count;
        // Truncated pixel height. A 1080-pixel clip gives 180-pixel rows for 6 and 135-pixel rows
        // for 8.
        final int clipImageHeight = (int) (clipRect.height() / count);
        // Taken from the timeline span rather than the line duration, so the timeline range must
        // be set before this call.
        float duration = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
        Rect realShowRect = new Rect(clipRect.left, clipRect.top, clipRect.right, clipRect.top + clipImageHeight);
        for (int i = 0; i < count; i++) {
            realShowRect = new Rect(realShowRect);
            if (i > 0) {
                realShowRect.offset(0, clipImageHeight);
            }
            showRectF = new RectF(showRectF);
            if (i > 0) {
                showRectF.offset(0, clipHeight);
            }
            List<AnimationObject> animationObjectList;
            AnimationObject animationObject;
            animationObjectList = new ArrayList<>();
            if (transAnimatorType != null) {
                /**
                 * 贴图开始
                 */
                animationObject = new AnimationObject(0f);
                animationObject.setRectPosition(showRectF);
                animationObject.setClipRect(new Rect(realShowRect));
                animationObjectList.add(animationObject);
                // An image row holds in place until startAngleShowRates[i]/10 of the span. Row 1,
                // for example, holds until 0.15 of it.
                animationObject = new AnimationObject(duration / 10f * startAngleShowRates[i]);
                animationObject.setRectPosition(showRectF);
                animationObject.setClipRect(new Rect(realShowRect));
            } else {
                /**
                 * 视频开始
                 */
                animationObject = new AnimationObject(0f);
                animationObject.setRectPosition(showRectF);
                animationObject.setClipRect(new Rect(realShowRect));

            }
            animationObjectList.add(animationObject);
            /**
             * 结束
             */
            animationObject = new AnimationObject(duration);
            RectF tempShowRectF = new RectF(showRectF);
            if (transAnimatorType != null) {
                float endRowAnimatorXp = -1;
                tempShowRectF.offset(endRowAnimatorXp, 0);
            } else {
                float endRowAnimatorXp = -1;
                // Video row i ends 1 + 0.5*(count-i) units left. With 6 rows, row 0 ends at -4 and
                // row 5 at -1.5, so the top rows travel farthest.
                tempShowRectF.offset(endRowAnimatorXp + (count - i) * -0.5f, 0);
            }

            animationObject.setClipRect(new Rect(realShowRect));
            animationObject.setRectPosition(tempShowRectF);
            // All rows share one interpolation, unlike the column helpers, which alternate.
            animationObject.setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
            animationObjectList.add(animationObject);
            mediaObject.addAnimationGroup(new AnimationGroup(animationObjectList));
        }
    }

    /**
     * 移动动画
     */
    private static RectF applyShiftLayout(MediaObject mediaObject, Rect clip) {
        // Slides rows in from the right into the full frame. It fills clip with the full-frame
        // pixel crop and returns the full window for the clone's clip animation.
        RectF timeTineRectF = new RectF(0, 0, 1, 1);
        RectF clipRectF = new RectF(timeTineRectF);
        MiscUtils.fixClipRect(getRealRect(clipRectF), mediaObject.getWidth(), mediaObject.getHeight(), clip);
        float[] startAngleShowRates;
        float[] endAngleShowRates;
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            // Exactly 16f/9 gives 7 rows; any other scale gives 9.
            if (sScale == 16f / 9) {
                //一张项动画开始的比率
                startAngleShowRates = new float[]{.1f, 2f, 0f, 1.5f, .5f, 1.5f, 3f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{6f, 6.5f, 7f, 7.5f, 7.8f, 8f, 8.2f};
            } else {
                //一张项动画开始的比率
                startAngleShowRates = new float[]{.1f, 2f, 0f, 1.5f, .5f, 1.5f, 3f, 3.5f, 4};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{6f, 6.5f, 7f, 7.5f, 7.8f, 8f, 8.2f, 8.3f, 8.5f};
            }

        } else {
            if (sScale ==16f / 9) {
                startAngleShowRates = new float[]{0, 0, 0, 0f, 0, 0f, 0f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{8, 8, 8, 8f, 8, 8, 8};
            } else {
                startAngleShowRates = new float[]{0, 0, 0, 0f, 0, 0f, 0f, 0f, 0f};
                //一张项动画结束的比率
                endAngleShowRates = new float[]{8, 8, 8, 8f, 8, 8f, 8f, 8f, 8f};
            }
        }

        final float count = startAngleShowRates.length;
        RectF showRectF = new RectF(clipRectF.left, clipRectF.top, clipRectF.right, clipRectF.top + clipRectF.height() / count);

        final float clipHeight = clipRectF.height() / count;
        // Rows are sliced from the unadjusted full crop that fixClipRect just wrote into clip.
        final int clipImageHeight = (int) (clip.height() / count);

        Rect realShowRect = new Rect(clip.left, clip.top, clip.right, clip.top + clipImageHeight);


        final float lineDuration = mediaObject.getLineDuration();
        Integer stripTransAnimatorType = null;
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            stripTransAnimatorType = 1;
        }
        for (int i = 0; i < count; i++) {
            realShowRect = new Rect(realShowRect);
            if (i > 0) {
                realShowRect.offset(0, clipImageHeight);
            }
            showRectF = new RectF(showRectF);
            if (i > 0) {
                showRectF.offset(0, clipHeight);
            }
            RectF tempShowRectF = new RectF(showRectF);
            //移除柱状宽1
            tempShowRectF.offset(1F, 0f);


            List<AnimationObject> animationObjectList;
            AnimationObject animationObject;
            animationObjectList = new ArrayList<>();
            /**
             * 贴图开始
             */
            if (stripTransAnimatorType != null) {
                animationObject = new AnimationObject(0f);
                animationObject.setClipRect(new Rect(realShowRect));
                animationObject.setRectPosition(tempShowRectF);
                animationObjectList.add(animationObject);
                // An image row holds off-frame from time 0 until startAngleShowRates[i]/10 of the
                // line. Row 3 holds until 0.15.
                animationObject = new AnimationObject(lineDuration / 10f * startAngleShowRates[i]);
            } else {
                /**
                 * 视频开始
                 */
                animationObject = new AnimationObject(lineDuration / 10f * startAngleShowRates[i]);
                // Video rows start at time 0 (all start rates are 0), each a further i*0.5 to the
                // right. Row 3 starts at an x offset of 2.5, so lower rows travel farther in the
                // same time.
                tempShowRectF.offset(i * 0.5f, 0);
            }
            animationObject.setRectPosition(tempShowRectF);
            animationObject.setClipRect(new Rect(realShowRect));
            animationObjectList.add(animationObject);

            /**
             * 贴图
             */
            animationObject = new AnimationObject(lineDuration / 10f * endAngleShowRates[i]);
            animationObject.setRectPosition(new RectF(showRectF));
            animationObject.setClipRect(new Rect(realShowRect));

            animationObject.setAnimationInterpolation(i % 2 == 0 ? AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE : AnimationObject.AnimationInterpolation.DECELERATE);
            animationObjectList.add(animationObject);
            /**
             * 结束
             */

            animationObject = new AnimationObject(lineDuration);
            animationObject.setRectPosition(new RectF(showRectF));
            animationObject.setClipRect(new Rect(realShowRect));
            animationObjectList.add(animationObject);

            AnimationGroup layoutAnimatorGroup = new AnimationGroup(animationObjectList);
            mediaObject.addAnimationGroup(layoutAnimatorGroup);

        }
        // The full window (0,0,1,1). applyLayout uses it as the window for the clone's clip
        // animation.
        return timeTineRectF;
    }

}
