/*
 * Rebuilds a scene's media as an overlapping collage timeline and gives each item keyframed
 * position, clip, alpha and filter animation. applyToScene is the only public entry point. It sets
 * the shared static widthScale, heightScale and sceneRect from the aspect ratio, empties the
 * scene, walks the original items in order and picks an animation builder by index and media type.
 * It gives each item a timeline range that usually overlaps the previous one, then re-adds the
 * items. Every builder places normalized rectangles through LayoutRectUtils.scaleAxes with the
 * current scales and gets each keyframe's clip by mapping that rectangle through sceneRect into
 * MiscUtils.fixClipRect, so builders depend on applyToScene having set those fields first.
 */
package com.rd.veuisdk.vetry;

import android.graphics.Rect;
import android.graphics.RectF;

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

/**
 * Holds no instance state: every member is static, and the three static fields carry per-call
 * settings from applyToScene into the builder methods, which read them rather than taking them as
 * parameters.
 */
class CollageTemplate {
    /**
     * Vertical factor handed to every scaleAxes call. applyToScene resets it to 1 on each call and
     * lowers it to 0.56666666 only when the ratio equals 0.56666666f exactly.
     */
    private static float heightScale = 1f;
    /**
     * Horizontal factor handed to every scaleAxes call. It is 0.56666666 only when applyToScene
     * receives exactly 16f / 9f, and 1 for any other ratio.
     */
    private static float widthScale = 1f;

    /**
     * Gives an item three keyframes, installed with setAnimationList: a small left-of-centre rect
     * at time 0, a rect spanning the full normalized height at 0.8d with accelerate-decelerate
     * easing, and at d a copy of that rect passed through adjustRectF with factor 2 at alpha 0.8.
     * With d = 5 the keyframes land at 0, 4 and 5. applyToScene uses it for a case-8 item whose
     * follower is an image.
     */
    private static void applyStaggeredZoomAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0f);
        RectF rectF1 = LayoutRectUtils.scaleAxes(new RectF(0.25454545f,
                0.28181818f, 0.5181818f, 0.6575758f),
                widthScale, heightScale);
        Rect rectclip = new Rect();
        // Every keyframe in this class gets its clip this way: mapSceneRect places the normalized
        // position inside sceneRect, and MiscUtils.fixClipRect computes a clip from that and the
        // media's pixel width and height, writing it into the Rect passed last.
        MiscUtils.fixClipRect(mapSceneRect(rectF1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject1.setClipRect(new Rect(rectclip));
        animationObject1.setRectPosition(rectF1);
        animationObjects.add(animationObject1);

        AnimationObject animationObject2 = new AnimationObject(0.8f * d);
        RectF rectF2 = LayoutRectUtils.scaleAxes(new RectF(0.13636364f,
                0f, 0.869697f, 1f), widthScale, heightScale);
        // A fresh Rect is allocated for each keyframe, so no two keyframes in this method are
        // handed the same clip instance.
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(new Rect(rectclip));
        animationObject2.setRectPosition(rectF2);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(d);
        // The copy is what goes to adjustRectF, so rectF2, already the position of the 0.8d
        // keyframe, is not passed in.
        RectF rectF3 = LayoutRectUtils.adjustRectF(new RectF(rectF2), 2.0f);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(new Rect(rectclip));
        animationObject3.setAlpha(0.8f);
        animationObject3.setRectPosition(rectF3);
        animationObjects.add(animationObject3);
        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Adds three animation groups, each spanning 0 to d, instead of a single list. Each group has
     * keyframes at 0, 0.2d, 0.8d and d, which is 0, 1, 4 and 5 for d = 5. The first group moves a
     * narrow panel from the right side to the left edge and then grows and nudges it. The other
     * two start one unit to the right of the normalized frame and slide in by 0.2d, and both are
     * marked audio-muted. applyToScene uses it for the main item of case 2.
     */
    private static void applyDoubleGroupAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0f);
        RectF rectF = new RectF(LayoutRectUtils.scaleAxes(
                new RectF(0.73030305f, 0.24545455f, 0.8909091f,
                        0.5242424f), widthScale, heightScale));
        animationObject.setRectPosition(rectF);
        Rect rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject.setClipRect(rectclip);
        animationObjects.add(animationObject);
        // Shared time of the second keyframe in all three groups; with d = 5 it is 1.
        float fixed = d * 0.2f;
        AnimationObject animationObject2 = new AnimationObject(fixed);
        RectF rectF2 = LayoutRectUtils.scaleAxes(new RectF(0f, 0.23030303f,
                0.1969697f, 0.5030303f), widthScale, heightScale);
        // This keyframe and the group's last one are at alpha 0.6, while the first and third keep
        // the default.
        animationObject2.setAlpha(0.6f);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2.setRectPosition(rectF2);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(rectclip);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(
                d * 0.8f);
        RectF rectF3 = LayoutRectUtils.adjustRectF(new RectF(rectF2), 1.1f);
        // Shifts the grown rect 0.15 to the right. The last keyframe takes a copy of it and moves
        // back 0.1, so the panel ends 0.05 to the right of where the adjustment left it.
        rectF3.offset(0.15f, 0f);
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject3.setRectPosition(rectF3);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(rectclip);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(d);
        animationObject4.setAlpha(0.6f);
        // A copy, so the offset applied below leaves rectF3, the 0.8d position, unchanged.
        RectF rectF4 = new RectF(rectF3);
        animationObject4
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        rectF4.offset(-0.1f, 0f);
        animationObject4.setRectPosition(rectF4);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject4.setClipRect(rectclip);
        animationObjects.add(animationObject4);
        mediaObject.addAnimationGroup(new AnimationGroup(0f, d,
                animationObjects));

        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        rectF = LayoutRectUtils.scaleAxes(new RectF(0.8060606f, 0.37575758f,
                0.91818184f, 0.58181816f), widthScale, heightScale);
        // Adding 1 in x starts the second panel to the right of the 0..1 range. With unit scales
        // its left edge goes from 0.806 to 1.806 before a copy is passed to adjustRectF with
        // factor 1.5.
        rectF.offset(1f, 0f);
        rectF3 = LayoutRectUtils.adjustRectF(new RectF(rectF), 1.5f);
        animationObject.setRectPosition(rectF3);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject.setClipRect(rectclip);
        animationObjects.add(animationObject);
        animationObject2 = new AnimationObject(fixed);
        rectF = new RectF(rectF3);
        // Moving the grown copy back by 1 returns it to its original x range for the 0.2d keyframe
        // while keeping the size adjustRectF gave it.
        rectF.offset(-1f, 0f);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2.setRectPosition(rectF);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(rectclip);
        animationObjects.add(animationObject2);
        animationObject3 = new AnimationObject(d * 0.8f);
        rectF3 = LayoutRectUtils.adjustRectF(new RectF(rectF), 1.1f);
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObject3.setRectPosition(rectF3);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(rectclip);
        animationObjects.add(animationObject3);
        animationObject4 = new AnimationObject(d);
        // The last keyframe keeps rectF3's position and clip and only drops alpha to 0.5, so
        // between 0.8d and d the panel fades without moving.
        animationObject4.setRectPosition(new RectF(rectF3));
        rectclip = new Rect();
        animationObject4.setAlpha(0.5f);
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject4.setClipRect(rectclip);
        animationObjects.add(animationObject4);
        AnimationGroup mutedGroup = new AnimationGroup(0f, d,
                animationObjects);
        // Only the second and third groups are muted; the first group is added with its audio
        // setting untouched.
        mutedGroup.setAudioMute(true);
        mediaObject.addAnimationGroup(mutedGroup);

        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0f);
        rectF = LayoutRectUtils.scaleAxes(new RectF(0.23333333f, 0.121212125f,
                0.8333333f, 0.91818184f), widthScale, heightScale);
        rectF2 = LayoutRectUtils.adjustRectF(new RectF(rectF), 1f);
        // The third, large panel also starts one unit to the right of the frame. adjustRectF is
        // applied with factor 1 before the shift.
        rectF2.offset(1f, 0f);
        animationObject.setRectPosition(rectF2);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject.setClipRect(rectclip);
        animationObjects.add(animationObject);
        animationObject2 = new AnimationObject(fixed);
        rectF3 = new RectF(rectF2);
        // rectF3 is the copy moved back by 1. Both later keyframes derive their rects from it, the
        // 0.8d one with factor 1.05 and the last with factor 1.
        rectF3.offset(-1f, 0f);
        RectF rectF5 = LayoutRectUtils.adjustRectF(new RectF(rectF3), 1f);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2.setRectPosition(rectF5);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(rectclip);
        animationObjects.add(animationObject2);
        animationObject3 = new AnimationObject(d * 0.8f);
        rectF5 = LayoutRectUtils.adjustRectF(new RectF(rectF3), 1.05f);
        animationObject3.setRectPosition(rectF5);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(rectclip);
        animationObjects.add(animationObject3);
        animationObject4 = new AnimationObject(d);
        rectF5 = LayoutRectUtils.adjustRectF(rectF3, 1f);
        animationObject4.setRectPosition(rectF5);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject4.setClipRect(rectclip);
        animationObject4.setAlpha(0.8f);
        animationObjects.add(animationObject4);

        AnimationGroup mutedGroup2 = new AnimationGroup(0f, d,
                animationObjects);
        mutedGroup2.setAudioMute(true);
        mediaObject.addAnimationGroup(mutedGroup2);
    }

    /**
     * Builds seven keyframes whose times run past d up to 4d: 0, 0.45d, 1.45d, 2.85d, 3.25d, 3.8d
     * and 4d. applyToScene passes d = 5 for an item whose range spans 20, so the keyframes land at
     * 0, 2.25, 7.25, 14.25, 16.25, 19 and 20, and the last one meets the end of that range. Only
     * the first three keyframes carry a VisualFilterConfig(1). The later ones grow the panel to
     * most of the frame and then fade it to alpha 0.1.
     */
    private static void applyFilterSequenceAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0f);
        RectF rectF = LayoutRectUtils.scaleAxes(new RectF(0.32682925f,
                0.43658537f, 0.44878048f, 0.5365854f), widthScale,
                heightScale);
        Rect rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject.setClipRect(new Rect(rectclip));
        // Each filtered keyframe gets its own new VisualFilterConfig rather than a shared
        // instance.
        VisualFilterConfig visualFilterConfig = new VisualFilterConfig(1);
        animationObject.addVisualFilterConfig(visualFilterConfig);
        animationObject.setRectPosition(rectF);
        animationObjects.add(animationObject);

        AnimationObject animationObject1 = new AnimationObject(0.45f * d);
        RectF rectF2 = LayoutRectUtils.scaleAxes(new RectF(0.4375f, 0.45625f,
                0.590625f, 0.575f), widthScale, heightScale);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject1.setClipRect(new Rect(rectclip));
        visualFilterConfig = new VisualFilterConfig(1);
        animationObject1.addVisualFilterConfig(visualFilterConfig);
        animationObject1.setRectPosition(rectF2);
        animationObjects.add(animationObject1);

        AnimationObject animationObject2 = new AnimationObject(0.45f * d + d);
        RectF rectF3 = LayoutRectUtils.scaleAxes(new RectF(0.2375f, 0.45625f,
                0.340625f, 0.58125f), widthScale, heightScale);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(new Rect(rectclip));
        visualFilterConfig = new VisualFilterConfig(1);
        animationObject2.addVisualFilterConfig(visualFilterConfig);
        animationObject2.setRectPosition(rectF3);
        animationObjects.add(animationObject2);

        AnimationObject animationObject3 = new AnimationObject(d * 2.0f + 0.85f * d);
        RectF rectF4 = LayoutRectUtils.scaleAxes(new RectF(0.60625f, 0.45625f,
                0.7625f, 0.675f), widthScale, heightScale);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(new Rect(rectclip));
        animationObject3.setRectPosition(rectF4);
        // This keyframe eases between the third small panel and the large one that follows at
        // 3.25d.
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject3);

        AnimationObject animationObject4 = new AnimationObject(
                0.25f * d + 3.0f * d);
        RectF rectF5 = LayoutRectUtils.scaleAxes(new RectF(0.05882353f,
                0.1495098f, 0.9460784f, 0.8455882f), widthScale,
                heightScale);
        animationObject4.setRectPosition(rectF5);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject4.setClipRect(new Rect(rectclip));
        animationObjects.add(animationObject4);
        AnimationObject animationObject5 = new AnimationObject(
                3.0f * d + 0.8f * d);
        RectF rectF6 = LayoutRectUtils.adjustRectF(rectF5, 1.2f);
        animationObject5.setRectPosition(rectF6);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF6),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject5.setClipRect(new Rect(rectclip));
        animationObjects.add(animationObject5);

        // Fading expansion
        AnimationObject animationObject6 = new AnimationObject(
                d * 4.0f);
        RectF rectF7 = LayoutRectUtils.adjustRectF(rectF6, 2.0f);
        animationObject6.setAlpha(0.1f);
        animationObject6.setRectPosition(rectF7);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF7),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject6.setClipRect(new Rect(rectclip));
        animationObjects.add(animationObject6);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Three keyframes at 0, 0.75d and d, which is 0, 3.75 and 5 for d = 5. The panel grows toward
     * the right by 0.75d. In the last keyframe only the position moves, by 0.01, and alpha drops
     * to 0.1. applyToScene uses it for the image that follows a case-8 item.
     */
    private static void applyFadeZoomAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0f);
        RectF rectF1 = LayoutRectUtils.scaleAxes(new RectF(0.45151514f,
                0.4030303f, 0.6454545f, 0.57878786f), widthScale,
                heightScale);
        Rect rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject1.setClipRect(new Rect(rectclip));
        animationObject1.setRectPosition(rectF1);
        animationObjects.add(animationObject1);

        AnimationObject animationObject2 = new AnimationObject(
                0.75f * d);
        RectF rectF2 = LayoutRectUtils.scaleAxes(new RectF(0.4939394f,
                0.4030303f, 0.8727273f, 0.669697f), widthScale,
                heightScale);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(new Rect(rectclip));
        animationObject2.setRectPosition(rectF2);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject2);

        AnimationObject animationObject3 = new AnimationObject(d);
        RectF rectF3 = new RectF(rectF2);
        rectF3.offset(0.01f, 0);
        animationObject3.setAlpha(0.1f);
        // Reuses rectclip, which still holds the clip computed for rectF2; no new clip is derived
        // for the shifted rectF3.
        animationObject3.setClipRect(new Rect(rectclip));
        animationObject3.setRectPosition(rectF3);
        animationObjects.add(animationObject3);
        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Places a normalized rect into the reference rect held in sceneRect through
     * LayoutRectUtils.mapToReference, and the result is what fixClipRect receives. Its output
     * follows the ratio given to the most recent applyToScene call, since that call writes
     * sceneRect.
     */
    static RectF mapSceneRect(RectF rectF) {
        return LayoutRectUtils.mapToReference(sceneRect, rectF);
    }

    /**
     * Reference rectangle for the current ratio, taken from LayoutRectUtils.getReferenceRect.
     * applyToScene writes it before any builder runs, and every clip computation reads it.
     */
    private static RectF sceneRect;

    /**
     * Adds two groups. Each slides a panel in from the right, grows it in steps through
     * adjustRectF, then sends it off to the left. Both groups use times 0, 0.2d, 0.3d, 0.8d and d,
     * which is 0, 1, 1.5, 4 and 5 for d = 5. The first group spans 0 to d explicitly and filters
     * every keyframe after the first. The second is built with the list-only AnimationGroup
     * constructor. Used for item 0 when it is not a video, and for the main item of case 3.
     */
    private static void applySlideInAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0f);
        RectF rectF1 = LayoutRectUtils.scaleAxes(new RectF(0.4618182f,
                0.19636364f, 0.67636365f, 0.4618182f), widthScale,
                heightScale);
        RectF rectF2 = new RectF(rectF1);

        // Starts the first panel 0.8 to the right of its resting rect. With unit scales its left
        // edge moves from 0.462 to 1.262, past the right side of the frame.
        rectF2.offset(0.8f, 0f);
        animationObject1.setRectPosition(rectF2);
        Rect rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject1.setClipRect(rectclip);
        animationObjects.add(animationObject1);

        float fixed = d * 0.2f;
        AnimationObject animationObject2 = new AnimationObject(fixed);
        RectF rectF3 = new RectF(rectF1);
        animationObject2.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject2.setRectPosition(rectF3);
        rectclip = new Rect();
        // The clip comes from rectF1, which has the same coordinates as rectF3, the copy used as
        // this keyframe's position.
        MiscUtils.fixClipRect(mapSceneRect(rectF1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(rectclip);
        animationObjects.add(animationObject2);

        // The 0.3d and 0.8d keyframes grow the panel by factors 1.1 and 1.13 in turn, both at
        // alpha 0.5 with decelerating easing.
        float fixed2 = d * 0.3f;
        AnimationObject animationObject2_1 = new AnimationObject(fixed2);
        RectF rectF3_1 = LayoutRectUtils.adjustRectF(new RectF(rectF3), 1.1f);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3_1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2_1.setClipRect(rectclip);
        animationObject2_1
                .addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject2_1.setAlpha(0.5f);
        animationObject2_1
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2_1.setRectPosition(rectF3_1);
        animationObjects.add(animationObject2_1);
        float fixed3 = d * 0.8f;
        AnimationObject animationObject2_2 = new AnimationObject(fixed3);
        RectF rectF3_2 = LayoutRectUtils.adjustRectF(new RectF(rectF3_1), 1.13f);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3_2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2_2.setClipRect(rectclip);
        animationObject2_2
                .addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject2_2.setAlpha(0.5f);
        animationObject2_2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2_2.setRectPosition(rectF3_2);
        animationObjects.add(animationObject2_2);

        AnimationObject animationObject3 = new AnimationObject(d);
        animationObject3
                .addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        RectF rectF4 = LayoutRectUtils.adjustRectF(new RectF(rectF3_2), 1.0f);
        animationObject3.setAlpha(0.5f);
        rectclip = new Rect();
        // The clip is computed before the offset below, so it comes from rectF4's unshifted place.
        // Only the position then moves 0.7 left and 0.105 up.
        MiscUtils.fixClipRect(mapSceneRect(rectF4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(rectclip);
        rectF4.offset(-0.7f, -0.105f);
        animationObject3.setRectPosition(rectF4);
        animationObjects.add(animationObject3);

        mediaObject.addAnimationGroup(new AnimationGroup(0f, d,
                animationObjects));

        animationObjects = new ArrayList<>();
        animationObject1 = new AnimationObject(0f);
        rectF1 = LayoutRectUtils.scaleAxes(new RectF(0.19636364f,
                0.26909092f, 0.5272727f, 0.74545455f), widthScale,
                heightScale);
        rectF2 = new RectF(rectF1);
        // The second panel starts 0.8 to the right of and 0.2 below its resting rect, so it enters
        // from the lower right.
        rectF2.offset(0.8f, 0.2f);
        animationObject1.setRectPosition(rectF2);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject1.setClipRect(rectclip);
        animationObjects.add(animationObject1);

        animationObject2 = new AnimationObject(fixed);
        rectF3 = new RectF(rectF1);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        animationObject2.setRectPosition(rectF3);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(rectclip);
        animationObjects.add(animationObject2);

        animationObject3 = new AnimationObject(fixed2);
        RectF rectF5 = LayoutRectUtils.adjustRectF(new RectF(rectF3), 1.05f);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(rectclip);
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject3.setRectPosition(rectF5);
        animationObjects.add(animationObject3);
        // Reuses the previous clip rect instance
        AnimationObject animationObject4_2 = new AnimationObject(fixed3);
        RectF rectF5_2 = LayoutRectUtils.adjustRectF(new RectF(rectF5), 1.25f);
        animationObject4_2.setRectPosition(rectF5_2);
        // Writes the new clip for rectF5_2 into the same Rect object that was handed to the
        // previous keyframe, as the existing note says, without allocating a new one first.
        MiscUtils.fixClipRect(mapSceneRect(rectF5_2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject4_2.setClipRect(rectclip);
        animationObjects.add(animationObject4_2);
        AnimationObject animationObject5 = new AnimationObject(d);
        RectF rectF6 = LayoutRectUtils.adjustRectF(rectF5_2, 1.0f);
        // Moving 0.95 left carries the panel nearly one full frame width left for its exit at d.
        rectF6.offset(-0.95f, 0f);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF6),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject5.setClipRect(rectclip);
        animationObject5
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE);
        animationObject5.setRectPosition(rectF6);
        animationObjects.add(animationObject5);

        // Unlike the first group, no start and end time is passed here.
        mediaObject.addAnimationGroup(new AnimationGroup(animationObjects));

    }

    /**
     * Builds keyframes around startTime for a stack of panels. For panelIndex 0 with startTime 0
     * and d = 5 the times are 0, 0.55, 2.5, 4 and 5. For panelIndex 1 with startTime 5 and d = 5,
     * as applyToScene passes, they are 0, 2.5, 4.45, 7.5, 9 and 10, which fits the ten-unit range
     * that item gets. Both call patterns give rising times. The last two keyframes fill the whole
     * normalized frame and then move it one width to the left.
     */
    private static void applyCascadeAnimation(MediaObject mediaObject,
            float d, float startTime, int panelIndex) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0);
        RectF position = LayoutRectUtils.scaleAxes(new RectF(0.5043478f,
                0.3f, 0.8956522f, 0.7f), widthScale, heightScale);

        if (panelIndex > 0) {
            // Enlarge and shift each further panel so they stack
            position = LayoutRectUtils.adjustRectF(new RectF(position),
                    1 + 0.05f * panelIndex);
            // For panelIndex 1 the rect is adjusted with factor 1.05, then moved right by 5% of
            // its new width and up by 10% of its new height; panelIndex 2 would double both shifts
            // and use factor 1.10.
            position.offset(position.width() * 0.05f * panelIndex,
                    -position.height() * 0.1f * panelIndex);
        }

        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(new Rect(rectClip));
        // Besides the keyframe, the media's own clip is set from this first keyframe's clip,
        // converted to a RectF.
        mediaObject.setClipRectF(new RectF(rectClip));
        animationObject.setRectPosition(position);
        animationObjects.add(animationObject);
        // Only stacked panels get this extra keyframe at startTime / 2. It moves 0.1 right, adds a
        // filter and reuses the first keyframe's clip.
        if (panelIndex > 0) {
            AnimationObject animationObject2 = new AnimationObject(
                    startTime / 2f);
            position = new RectF(position);
            position.offset(0.1f, 0f);
            animationObject2.setRectPosition(position);
            animationObject2
                    .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
            animationObject2.addVisualFilterConfig(new VisualFilterConfig(1));
            animationObject2.setClipRect(new Rect(rectClip));
            animationObjects.add(animationObject2);
        }
        RectF rectF2 = new RectF(position);
        AnimationObject animationObject3 = null;
        // For stacked panels the third keyframe comes 0.11d before startTime and moves back 0.1,
        // cancelling the previous shift so it returns to the first position. For panel 0 it comes
        // 0.11d after startTime and is nudged 0.05 left and 0.05 down with eased motion. In both
        // cases the first keyframe's clip is kept.
        if (panelIndex > 0) {
            animationObject3 = new AnimationObject(
                    startTime - 0.11f * d);
            rectF2.offset(-0.1f, 0f);
            animationObject3.addVisualFilterConfig(new VisualFilterConfig(1));
        } else {
            animationObject3 = new AnimationObject(
                    startTime + 0.11f * d);
            animationObject3
                    .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
            rectF2.offset(-0.05f, 0.05f);
        }
        animationObject3.setRectPosition(rectF2);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(
                startTime + 0.5f * d);
        RectF rectF3 = LayoutRectUtils.adjustRectF(new RectF(rectF2), 1.2f);
        // After the 1.2 adjustment the rect is moved left by half its width and down by half its
        // height, so it heads toward the lower left before the full-frame keyframe.
        rectF3.offset(-rectF3.width() / 2, rectF3.height() / 2);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4.setClipRect(new Rect(rectClip));
        animationObject4.setRectPosition(rectF3);
        animationObjects.add(animationObject4);
        AnimationObject animationObject5 = new AnimationObject(
                startTime + 0.8f * d);
        // The whole normalized frame; this and the exit keyframe are the same for every
        // panelIndex.
        RectF rectF4 = new RectF(0f, 0f, 1f, 1f);

        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject5.setClipRect(new Rect(rectClip));
        animationObject5.setRectPosition(rectF4);
        animationObject5
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject5);

        AnimationObject animationObject6 = new AnimationObject(
                startTime + d);
        RectF rectF5 = new RectF(rectF4);

        // Move fully out to the left
        rectF5.offset(-rectF5.width(), 0);
        animationObject6.setRectPosition(rectF5);

        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject6.setClipRect(new Rect(rectClip));
        animationObjects.add(animationObject6);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Four keyframes at 0, then 0.2d when visualFilterConfig is null or 0.5d otherwise, then 0.8d
     * and d. With d = 5 and a null config that is 0, 1, 4 and 5. The panel grows slightly, then to
     * most of the frame, then to the full frame at alpha 0.8. The media's own clip is also set
     * from the first keyframe's clip.
     */
    private static void applyFilterFadeAnimation(MediaObject mediaObject,
            float d, VisualFilterConfig visualFilterConfig) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0);

        RectF position = LayoutRectUtils.scaleAxes(new RectF(0.29565218f,
                0.4304348f, 0.62608695f, 0.7478261f), widthScale,
                heightScale);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(rectClip);
        mediaObject.setClipRectF(new RectF(rectClip));

        animationObject.setRectPosition(position);
        animationObjects.add(animationObject);

        AnimationObject animationObject2 = new AnimationObject(
                visualFilterConfig == null ? 0.2f * d : 0.5f * d);
        animationObject2.addVisualFilterConfig(visualFilterConfig);
        RectF position2 = LayoutRectUtils.scaleAxes(new RectF(0.2826087f,
                0.41304347f, 0.65217394f, 0.7695652f), widthScale,
                heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setClipRect(rectClip);
        animationObject2.setRectPosition(position2);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(
                0.8f * d);
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        RectF rectObj3 = LayoutRectUtils.scaleAxes(new RectF(0.08260869f,
                0.073913045f, 0.9173913f, 0.92608696f), widthScale,
                heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(rectClip);

        animationObject3.setRectPosition(rectObj3);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(d);
        RectF rectObj4 = new RectF(0f, 0f, 1f, 1f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4.setClipRect(rectClip);
        animationObject4.setRectPosition(rectObj4);
        animationObject4.setAlpha(0.8f);
        animationObjects.add(animationObject4);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Grows a left-of-centre panel to nearly full height at 0.4d and a little more at 0.8d. At d
     * it pushes a copy enlarged through adjustRectF with factor 2 off to the left at alpha 0. With
     * d = 5 the keyframes are 0, 2, 4 and 5. applyToScene uses it for non-video items in the
     * default branch.
     */
    private static void applyPulseAnimation(MediaObject mediaObject, float d,
            boolean alternate) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);
        RectF rectF1Obj1 = LayoutRectUtils.scaleAxes(new RectF(0.24918033f,
                0.27213115f, 0.50491804f, 0.6360656f), widthScale,
                heightScale);
        Rect rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF1Obj1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);

        animationObject1.setClipRect(rectclip);
        animationObject1.setRectPosition(rectF1Obj1);
        animationObjects.add(animationObject1);
        AnimationObject animationObject2 = new AnimationObject(0.4f * d);
        RectF rectF2Obj2 = LayoutRectUtils.scaleAxes(new RectF(0.19016394f,
                0.06557377f, 0.7672131f, 0.90163934f), widthScale,
                heightScale);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF2Obj2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject2.setClipRect(rectclip);
        animationObject2.setRectPosition(rectF2Obj2);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(
                0.8f * d);
        RectF rectF3Obj3 = LayoutRectUtils.scaleAxes(new RectF(0.14098361f,
                0.026229508f, 0.8098361f, 0.95409834f), widthScale,
                heightScale);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF3Obj3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject3.setClipRect(rectclip);

        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObject3.setRectPosition(rectF3Obj3);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(d);
        animationObject4
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        RectF rectF4 = LayoutRectUtils.adjustRectF(new RectF(rectF3Obj3), 2f);
        // Move to final position
        rectF4.offset(0.1f - rectF4.right, 0f);
        rectclip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectF4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectclip);
        animationObject4.setClipRect(rectclip);

        animationObject4.setRectPosition(rectF4);
        animationObject4.setAlpha(0f);
        animationObjects.add(animationObject4);
        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Rewrites the scene in place: it retimes and animates every original item, inserts clones for
     * cases 2 and 3, and adds the items back in the order built in list. ratio decides the static
     * scales and sceneRect, which must be set before any builder runs. Items are handled strictly
     * in index order, and some branches read ahead or behind or consume later items, so their
     * results depend on neighbouring media types and on the total count.
     */
    public static void applyToScene(Scene scene, float ratio) {
        scene.setPermutationMode(PermutationMode.COMBINATION_MODE);

        // 根据屏幕尺寸比例调整动画幅度
        widthScale = 1.0f;
        heightScale = 1.0f;

        // Exact float equality: only 16f / 9f and 0.56666666f change the scales, while 1f, 4f / 3f
        // or a ratio computed with slightly different rounding leave both at 1.
        if (ratio == 16f / 9f) {
            widthScale = 0.56666666f;
            heightScale = 1f;
        } else if (ratio == 0.56666666f) {
            widthScale = 1f;
            heightScale = 0.56666666f;
        }

        // 计算场景矩形用于坐标映射
        sceneRect = LayoutRectUtils.getReferenceRect(ratio);
        // 获取所有媒体对象
        List<MediaObject> mediaObjects = new ArrayList<>();
        // The copy is taken first because the scene's own list is cleared next. The loop reads
        // only from this copy, including look-ahead to i + 3 and look-behind to i - 3.
        mediaObjects.addAll(scene.getAllMedia());
        // count is fixed before the loop, so clones added to list never extend the iteration.
        int count = mediaObjects.size();
        // 清空场景中的媒体对象
        scene.getAllMedia().clear();

        // 处理每个媒体对象
        float currentTimeline = 0f;
        // Output order for scene.addMedia. It can hold more entries than count because cases 2 and
        // 3 add clones.
        List<MediaObject> list = new ArrayList<>();
        // Passed to the builders and flipped after each video in item 0 and case 4, and after
        // every item in the default non-four-image path.
        boolean alternate = true;
        for (int i = 0; i < count; i++) {
            MediaObject mediaObject = mediaObjects.get(i);
            float d = 0f;

            // Item 0 always starts at 0 with a five-unit range, and its d comes from
            // getLineDuration rather than from the range ends as elsewhere.
            if (i == 0) {
                mediaObject.setTimelineRange(currentTimeline,
                        5f + currentTimeline);
                d = mediaObject.getLineDuration();
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    applyTiltSlideAnimation(mediaObject, d, alternate);
                    alternate = !alternate;
                } else {
                    applySlideInAnimation(mediaObject, d);
                }
                list.add(mediaObject);
            } else if (i == (count - 1) && i > 1) {
                currentTimeline -= 0.0F;
                mediaObject.setTimelineRange(currentTimeline,
                        5f + currentTimeline);
                d = mediaObject.getTimelineTo()
                        - mediaObject.getTimelineFrom();
                applyShrinkAnimation(mediaObject, d);
                list.add(mediaObject);
            } else {
                // i % 14 picks the pattern, and residues 0, 10, 11, 12 and 13 reach default. Cases
                // 6 and 8 and the four-image path advance i themselves, so the loop continues
                // after the items they consumed.
                switch (i % 14) {
                    case 1:
                        currentTimeline -= 0.50F;
                        mediaObject.setTimelineRange(currentTimeline,
                                5f + currentTimeline);
                        d = mediaObject.getTimelineTo()
                                - mediaObject.getTimelineFrom();
                        applyTripleGroupAnimation(mediaObject,
                                d);
                        list.add(mediaObject);
                        break;

                    case 2:
                        // 复制前一个媒体作为叠加层
                        currentTimeline -= 0.25F;
                        // Clones item i - 1, strips its groups and gives the clone the darkness
                        // keyframes over the same range as the current item. The clone enters list
                        // before the current item, and its d is overwritten by the current item's
                        // before the timeline advances.
                        MediaObject previous = mediaObjects.get(i - 1);
                        MediaObject clone = previous.clone();
                        clone.clearAnimationGroup();
                        clone.setTimelineRange(currentTimeline,
                                5f + currentTimeline);
                        d = clone.getTimelineTo()
                                - clone.getTimelineFrom();
                        clone.setAnimationList(createDarknessAnimations(clone, d));
                        list.add(clone);

                        mediaObject.setTimelineRange(currentTimeline,
                                5f + currentTimeline);
                        d = mediaObject.getTimelineTo()
                                - mediaObject.getTimelineFrom();
                        applyDoubleGroupAnimation(mediaObject,
                                d);
                        list.add(mediaObject);
                        break;

                    case 3:
                        // 复制往前第三个媒体作为叠加层
                        currentTimeline -= 0.25F;
                        // Clones item i - 3 (item 0 when i is 3) over a four-unit range, shorter
                        // than the current item's five, and gives it side-panel keyframes; with d
                        // = 4 they fall at 0, 1.2 and 4.
                        previous = mediaObjects.get(i - 3);
                        clone = previous.clone();
                        clone.clearAnimationGroup();
                        clone.setTimelineRange(currentTimeline,
                                currentTimeline + 4f);
                        d = clone.getTimelineTo()
                                - clone.getTimelineFrom();
                        clone.setAnimationList(createSidePanelAnimations(clone, d));
                        list.add(clone);

                        mediaObject.setTimelineRange(currentTimeline,
                                5f + currentTimeline);
                        d = mediaObject.getTimelineTo()
                                - mediaObject.getTimelineFrom();
                        mediaObject.setTimelineRange(currentTimeline,
                                5f + currentTimeline);
                        applySlideInAnimation(mediaObject, d);
                        list.add(mediaObject);
                        break;

                    case 4:
                        // Half-unit overlap. Videos get the reverse slide and flip alternate;
                        // other media get the filter fade.
                        currentTimeline -= 0.50F;
                        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                            mediaObject.setTimelineRange(currentTimeline,
                                    5f + currentTimeline);
                            d = mediaObject.getTimelineTo()
                                    - mediaObject.getTimelineFrom();
                            applyReverseSlideAnimation(mediaObject, d,
                                    alternate);
                            alternate = !alternate;
                        } else {
                            mediaObject.setTimelineRange(currentTimeline,
                                    5f + currentTimeline);
                            d = mediaObject.getTimelineTo()
                                    - mediaObject.getTimelineFrom();

                            VisualFilterConfig visualFilterConfig = (i == 1
                                    ? new VisualFilterConfig(1)
                                    : null);

                            applyFilterFadeAnimation(mediaObject,
                                    d, visualFilterConfig);
                        }
                        list.add(mediaObject);
                        break;

                    case 5:
                        // No overlap: this item starts where the previous one's d ended.
                        currentTimeline -= 0.0F;
                        mediaObject.setTimelineRange(currentTimeline,
                                5f + currentTimeline);
                        d = mediaObject.getTimelineTo() - mediaObject
                                .getTimelineFrom();

                        applyExpandAnimation(mediaObject, d);
                        list.add(mediaObject);
                        break;

                    case 6:
                        if (i <= count - 2) {
                            // 下一个媒体与当前媒体一起做层叠动画
                            currentTimeline -= 1f;
                            // Consumes the next item, so the loop's own increment then skips past
                            // it. Both items start at the same time after a one-unit overlap.
                            i++;
                            MediaObject mediaObject2 = mediaObjects
                                    .get(i);
                            // The following item gets a ten-unit range and stacked-panel keyframes
                            // built with startTime 5 and d 5, so its keyframes run from 0 to 10.
                            mediaObject2.setTimelineRange(currentTimeline,
                                    currentTimeline + 10f);
                            applyCascadeAnimation(mediaObject2,
                                    5f, 5f, 1);

                            list.add(mediaObject2);

                            mediaObject.setTimelineRange(currentTimeline,
                                    5f + currentTimeline);
                            d = mediaObject.getTimelineTo()
                                    - mediaObject.getTimelineFrom();
                            applyCascadeAnimation(mediaObject, d, 0,
                                    0);
                            // d is taken from the following item, so the timeline advances by its
                            // span, 10 when the range holds, rather than by the current item's 5.
                            d = mediaObject2.getTimelineTo()
                                    - mediaObject2.getTimelineFrom();

                        } else {
                            mediaObject.setTimelineRange(currentTimeline,
                                    5f + currentTimeline);
                            d = mediaObject.getTimelineTo()
                                    - mediaObject.getTimelineFrom();
                            applyCascadeAnimation(mediaObject, d, 0,
                                    0);

                        }
                        list.add(mediaObject);
                        break;
                    case 7:
                        d = 0;
                        list.add(mediaObject);
                        break;
                    case 8:
                        // Quarter-unit overlap, then the next item is consumed together with this
                        // one.
                        currentTimeline -= 0.25f;
                        if (i <= count - 2) {
                            i++;
                            MediaObject mediaObject2 = mediaObjects
                                    .get(i);
                            // 判断是图片还是视频
                            if (mediaObject2.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                                // When the following item is an image, both share the same
                                // five-unit range. The follower gets the fade zoom and the current
                                // item the staggered zoom, and the follower enters list first.
                                mediaObject2.setTimelineRange(currentTimeline,
                                        5f + currentTimeline);
                                d = mediaObject2.getTimelineTo()
                                        - mediaObject2.getTimelineFrom();
                                applyFadeZoomAnimation(mediaObject2,
                                        d);
                                list.add(mediaObject2);

                                mediaObject.setTimelineRange(currentTimeline,
                                        5f + currentTimeline);
                                d = mediaObject.getTimelineTo()
                                        - mediaObject.getTimelineFrom();
                                applyStaggeredZoomAnimation(mediaObject,
                                        d);
                                list.add(mediaObject);
                            } else {
                                // Otherwise the current item slides on its own range, the timeline
                                // moves to its end minus 0.5, and the following item, fetched
                                // again as mediaObject, gets its own range and slide. Example:
                                // from t = 10 the current item takes 10 to 15, v = 5 moves t to
                                // 14.5, and the next takes 14.5 to 19.5, ending the loop at 19.5.
                                mediaObject.setTimelineRange(currentTimeline,
                                        5f + currentTimeline);
                                float v = mediaObject.getTimelineTo() - mediaObject.getTimelineFrom();
                                applyReverseSlideAnimation(mediaObject, v, false);
                                list.add(mediaObject);
                                currentTimeline += v;
                                currentTimeline -= 0.5f;
                                mediaObject = mediaObjects.get(i);
                                mediaObject.setTimelineRange(currentTimeline, currentTimeline + 5f);
                                // mediaObject and mediaObject2 are the same item here, so this
                                // difference is that item's own duration.
                                d = mediaObject.getTimelineTo() - mediaObject2.getTimelineFrom();
                                applyReverseSlideAnimation(mediaObject, d, false);
                                list.add(mediaObject);
                            }
                        } else {
                            mediaObject.setTimelineRange(currentTimeline,
                                    5f + currentTimeline);
                            d = mediaObject.getTimelineTo()
                                    - mediaObject.getTimelineFrom();
                            applyStaggeredZoomAnimation(mediaObject,
                                    d);
                            list.add(mediaObject);
                        }
                        break;
                    case 9:
                        d = 0;
                        list.add(mediaObject);
                        break;
                    default:
                        boolean fourImages = false;
                        // Four-image path: residue 10, and i < count - 4 guarantees that i + 3
                        // exists and is not the last item, which the shrink branch would claim.
                        // The current item and the next three must all be images.
                        if (i % 14 == 10 && i < count - 4 && mediaObject
                                .getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                            boolean isAllImages = true;
                            for (int j = 1; j < 4; j++) {
                                if (mediaObjects.get(i + j)
                                        .getMediaType() != MediaType.MEDIA_IMAGE_TYPE) {
                                    isAllImages = false;
                                    break;
                                }
                            }
                            if (isAllImages) {
                                fourImages = true;
                            }
                        }

                        // All four items start at currentTimeline with no overlap, on ranges of
                        // 20, 15, 10 and 5. Each builder gets d = 5, and its last keyframe falls
                        // at 4d, 3d, 2d and d respectively, matching those spans. They enter list
                        // as i + 3, i + 2, i + 1 and then the current item.
                        if (fourImages) {
                            MediaObject mediaObject4 = mediaObjects
                                    .get(i + 3);
                            mediaObject4.setTimelineRange(currentTimeline,
                                    currentTimeline + 20f);
                            applyFilterSequenceAnimation(mediaObject4,
                                    5f);
                            list.add(mediaObject4);

                            MediaObject mediaObject3 = mediaObjects
                                    .get(i + 2);
                            mediaObject3.setTimelineRange(currentTimeline,
                                    currentTimeline + 15f);
                            applyMultiFilterAnimation(mediaObject3,
                                    5f);
                            list.add(mediaObject3);

                            MediaObject mediaObject2 = mediaObjects
                                    .get(i + 1);
                            mediaObject2.setTimelineRange(currentTimeline,
                                    currentTimeline + 10f);

                            applyAlternatingZoom(mediaObject2,
                                    5f);
                            list.add(mediaObject2);

                            mediaObject.setTimelineRange(currentTimeline, currentTimeline + 5f);
                            applyZoomPanAnimation(mediaObject,
                                    5f);

                            // With the loop's own increment, the next iteration handles i + 4. d =
                            // 20 advances the timeline to the end of the longest of the four.
                            i += 3; // 跳过已处理的图片
                            d = 20f;
                        } else {
                            // Remaining default items overlap by half a unit. Videos get the
                            // reverse slide and other media the pulse, and alternate flips for
                            // both.
                            currentTimeline -= 0.50F;
                            mediaObject.setTimelineRange(currentTimeline,
                                    5f + currentTimeline);
                            d = mediaObject.getTimelineTo()
                                    - mediaObject.getTimelineFrom();
                            if (mediaObject
                                    .getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                                applyReverseSlideAnimation(mediaObject,
                                        d, alternate);
                            } else {
                                applyPulseAnimation(mediaObject, d, alternate);
                            }
                            alternate = !alternate;
                        }
                        list.add(mediaObject);
                        break;
                }
            }
            // 更新时间轴
            currentTimeline += d;
        }

        // Only the local copy is cleared; the items stay referenced by list and are re-added next.
        mediaObjects.clear();

        // 重新添加所有媒体对象到场景
        for (int i = 0; i < list.size(); i++) {
            // The scene receives the media in list order, which for grouped cases puts the
            // later-indexed or cloned item before the current one.
            scene.addMedia(list.get(i));
        }
    }

    /**
     * Seven keyframes at 0, 0.45d, 1.45d, 1.8d, 2.25d, 2.8d and 3d. applyToScene passes d = 5 for
     * a fifteen-unit range, so they land at 0, 2.25, 7.25, 9, 11.25, 14 and 15, ending with the
     * range. The first four keyframes are filtered small panels. The last three grow a tall panel
     * and fade it to alpha 0.1.
     */
    private static void applyMultiFilterAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);
        // Clip rects here are computed with scene mapping
        RectF rect1 = LayoutRectUtils.scaleAxes(new RectF(0.25365853f,
                0.35853657f, 0.33170733f, 0.502439f), widthScale,
                heightScale);

        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect1), mediaObject.getWidth(),
                mediaObject.getHeight(), rectClip);
        animationObject1.setClipRect(new Rect(rectClip));
        VisualFilterConfig filterConfig = new VisualFilterConfig(1);
        animationObject1.addVisualFilterConfig(filterConfig);
        animationObject1.setRectPosition(rect1);
        animationObjects.add(animationObject1);
        AnimationObject animationObject2 = new AnimationObject(
                0.45f * d);
        RectF rect2 = LayoutRectUtils.scaleAxes(new RectF(0.346875f,
                0.35f, 0.459375f, 0.54375f), widthScale, heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect2), mediaObject.getWidth(),
                mediaObject.getHeight(), rectClip);
        animationObject2.setClipRect(new Rect(rectClip));
        VisualFilterConfig filterConfig2 = new VisualFilterConfig(1);
        animationObject2.addVisualFilterConfig(filterConfig2);
        animationObject2.setRectPosition(rect2);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(
                0.45f * d + d);
        RectF rect3 = LayoutRectUtils.scaleAxes(new RectF(0.0125f,
                0.28125f, 0.165625f, 0.578125f), widthScale,
                heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect3), mediaObject.getWidth(),
                mediaObject.getHeight(), rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        VisualFilterConfig filterConfig3 = new VisualFilterConfig(1);
        animationObject3.addVisualFilterConfig(filterConfig3);
        animationObject3.setRectPosition(rect3);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(
                0.8f * d + d);
        RectF rect4_dir = LayoutRectUtils.adjustRectF(rect3, 1.1f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect4_dir), mediaObject.getWidth(),
                mediaObject.getHeight(), rectClip);
        animationObject4.setClipRect(new Rect(rectClip));
        VisualFilterConfig filterConfig4 = new VisualFilterConfig(1);
        animationObject4.addVisualFilterConfig(filterConfig4);
        animationObject4.setRectPosition(rect4_dir);
        animationObjects.add(animationObject4);
        AnimationObject animationObject5 = new AnimationObject(
                0.25f * d + d * 2.0f);
        RectF rect5 = LayoutRectUtils.scaleAxes(new RectF(0.271875f,
                0.0625f, 0.65f, 0.80625f), widthScale, heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect5), mediaObject.getWidth(),
                mediaObject.getHeight(), rectClip);
        animationObject5.setClipRect(new Rect(rectClip));
        animationObject5.setRectPosition(rect5);
        animationObject5
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject5);
        AnimationObject animationObject6 = new AnimationObject(
                d * 2.0f + 0.8f * d);
        RectF rect6 = LayoutRectUtils.adjustRectF(new RectF(rect5), 1.2f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect6), mediaObject.getWidth(),
                mediaObject.getHeight(), rectClip);
        animationObject6.setClipRect(new Rect(rectClip));
        animationObject6.setRectPosition(rect6);
        animationObject6
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject6);
        AnimationObject animationObject8 = new AnimationObject(
                d * 3.0f);
        RectF rect8 = LayoutRectUtils.adjustRectF(rect6, 2f);
        rect8.offset(-0.5f, 0.5f);
        animationObject8.setAlpha(0.1f);
        // Keeps the clip of the preceding keyframe while the position moves 0.5 left and 0.5 down
        // after enlargement.
        animationObject8.setClipRect(new Rect(rectClip));
        animationObject8.setRectPosition(rect8);
        animationObjects.add(animationObject8);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Four keyframes at 0, 0.45d, 0.8d and d, which is 0, 2.25, 4 and 5 for the d = 5 that
     * applyToScene passes. A strip at the left edge grows to a large centred panel, grows further
     * through adjustRectF with factor 1.2, then is enlarged with factor 2 and shifted 0.5 left and
     * 0.5 down at alpha 0.1.
     */
    private static void applyZoomPanAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);
        RectF rect1 = LayoutRectUtils.scaleAxes(new RectF(0f, 0.25609756f,
                0.28292683f, 0.6195122f), widthScale, heightScale);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject1.setClipRect(new Rect(rectClip));
        animationObject1.setRectPosition(rect1);
        animationObjects.add(animationObject1);
        // 放大到中心
        AnimationObject animationObject2 = new AnimationObject(
                0.45f * d);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        RectF rect2 = LayoutRectUtils.scaleAxes(new RectF(0.16829269f,
                0.058536585f, 0.82439023f, 0.93658537f), widthScale,
                heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setClipRect(new Rect(rectClip));
        animationObject2.setRectPosition(rect2);
        animationObjects.add(animationObject2);
        // 继续放大
        AnimationObject animationObject3 = new AnimationObject(
                0.8f * d);
        RectF rect3 = LayoutRectUtils.adjustRectF(new RectF(rect2), 1.2f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObject3.setRectPosition(rect3);
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(d);
        animationObject4.setAlpha(0.1f);
        RectF rect4 = LayoutRectUtils.adjustRectF(rect3, 2f);
        // Unlike the copy passed earlier, rect3 is handed to adjustRectF directly, and its result
        // is then moved half a unit left and down.
        rect4.offset(-0.5f, 0.5f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4.setClipRect(new Rect(rectClip));
        animationObject4.setRectPosition(rect4);
        animationObjects.add(animationObject4);
        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Four keyframes at 0, 0.4d, 0.8d and d, which is 0, 2, 4 and 5 for d = 5. A lower-right panel
     * widens leftward, then reaches slightly wider than the frame, then an enlarged copy moves to
     * the right and fades to alpha 0.1. applyToScene uses it for case 5.
     */
    private static void applyExpandAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);
        RectF rect1 = LayoutRectUtils.scaleAxes(new RectF(0.5185185f,
                0.44074073f, 0.95185184f, 0.7037037f), widthScale,
                heightScale);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject1.setClipRect(new Rect(rectClip));
        animationObject1.setRectPosition(rect1);
        animationObjects.add(animationObject1);
        // 向左扩展
        AnimationObject animationObject2 = new AnimationObject(0.4f * d);
        RectF rect2 = LayoutRectUtils.scaleAxes(new RectF(0.06666667f,
                0.2888889f, 0.95185184f, 0.76666665f), widthScale,
                heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setRectPosition(rect2);
        animationObject2.setClipRect(new Rect(rectClip));
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(0.8f * d);
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);

        // Unscaled, this spans x from -0.022 to 1.011, a little wider than the 0..1 frame on both
        // sides.
        RectF rect3_base = new RectF(-0.022222223f, 0.21111111f,
                1.0111111f, 0.76666665f);

        rect3_base = LayoutRectUtils.scaleAxes(rect3_base, widthScale, heightScale);

        animationObject3.setRectPosition(new RectF(rect3_base));
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect3_base),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(d);
        animationObject4
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);

        RectF rect4_dir = LayoutRectUtils.adjustRectF(new RectF(rect3_base),
                2f);
        // Moves the enlarged rect so its left edge sits at x = 0.95, leaving nearly all of it
        // right of the frame.
        rect4_dir.offset(0.95f - rect4_dir.left, 0f);

        animationObject4.setRectPosition(new RectF(rect4_dir));
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect4_dir),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4.setClipRect(new Rect(rectClip));

        animationObject4.setAlpha(0.1f);
        animationObjects.add(animationObject4);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Returns its keyframes instead of installing them, because the caller passes them to the
     * clone's setAnimationList. It also sets the media's clip and show rect from the first
     * keyframe. Times are 0, 0.2d, 0.8d and d, which is 0, 1, 4 and 5 for a clone on a five-unit
     * range.
     */
    private static List<AnimationObject> createDarknessAnimations(
            MediaObject mediaObject, float d) {
        List<AnimationObject> darknessAnims = new ArrayList<>();

        AnimationObject darknessObj1 = new AnimationObject(0);

        RectF rect1 = LayoutRectUtils.scaleAxes(new RectF(0.5121212f,
                0.46666667f, 0.73030305f, 0.75151515f), widthScale,
                heightScale);

        // The 0.05 shift happens before the clip and show rect are derived, so both reflect the
        // shifted rect.
        rect1.offset(0.05f, 0);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        darknessObj1.setClipRect(rectClip);
        mediaObject.setClipRectF(new RectF(rectClip));
        // The show rect receives rect1 itself, while the keyframe below gets a copy.
        mediaObject.setShowRectF(rect1);
        darknessObj1.setRectPosition(new RectF(rect1));
        darknessAnims.add(darknessObj1);

        AnimationObject darknessObj2 = new AnimationObject(0.2f * d);
        // Unscaled, this rect starts at x = -0.018, just past the left edge of the frame.
        RectF rect2 = LayoutRectUtils.scaleAxes(new RectF(-0.018181818f,
                0.4848485f, 0.14545454f, 0.7151515f), widthScale,
                heightScale);
        darknessObj2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        darknessObj2.setRectPosition(rect2);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        darknessObj2.setClipRect(rectClip);
        darknessAnims.add(darknessObj2);

        AnimationObject darknessObj3 = new AnimationObject(0.8f * d);
        RectF rect3 = LayoutRectUtils.adjustRectF(new RectF(rect2), 1.33f);
        darknessObj3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        darknessObj3.setRectPosition(rect3);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        darknessObj3.setClipRect(rectClip);
        darknessAnims.add(darknessObj3);

        AnimationObject darknessObj6 = new AnimationObject(d);
        RectF rect4 = LayoutRectUtils.adjustRectF(new RectF(rect3), 0.95f);
        darknessObj6.setRectPosition(rect4);
        darknessObj6.setAlpha(0.5f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        darknessObj6.setClipRect(rectClip);
        darknessAnims.add(darknessObj6);

        return darknessAnims;
    }

    /**
     * Six keyframes at 0, 0.45d, 0.8d, 1.45d, 1.8d and 2d. applyToScene passes d = 5 for a
     * ten-unit range, so they land at 0, 2.25, 4, 7.25, 9 and 10. A small centre panel jumps to
     * the right, grows slightly, switches to a tall centre panel, grows again, then is enlarged
     * with factor 2 and moved 0.5 right and down at alpha 0.1.
     */
    private static void applyAlternatingZoom(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);
        RectF rectObj1 = LayoutRectUtils.scaleAxes(new RectF(0.42682928f,
                0.3195122f, 0.5243902f, 0.53170735f), widthScale,
                heightScale);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject1.setClipRect(new Rect(rectClip));
        animationObject1.setRectPosition(rectObj1);
        animationObjects.add(animationObject1);
        AnimationObject animationObject2 = new AnimationObject(0.45f * d);
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        RectF rectObj2 = LayoutRectUtils.scaleAxes(new RectF(0.703125f,
                0.278125f, 0.871875f, 0.615625f), widthScale,
                heightScale);
        // The right-hand panel gets an extra 0.08 shift to the right after scaling.
        rectObj2.offset(0.08f, 0f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setClipRect(new Rect(rectClip));
        animationObject2.setRectPosition(rectObj2);
        animationObjects.add(animationObject2);
        AnimationObject animationObject = new AnimationObject(0.8f * d);
        rectClip = new Rect();
        RectF rectObj3 = LayoutRectUtils.adjustRectF(rectObj2, 1.025f);
        MiscUtils.fixClipRect(mapSceneRect(rectObj3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(new Rect(rectClip));
        animationObject.setRectPosition(rectObj3);
        animationObjects.add(animationObject);
        AnimationObject animationObject3 = new AnimationObject(
                0.45f * d + d);
        // This clip is replaced below by the one computed for rectObj4 before the keyframe is
        // added.
        animationObject3.setClipRect(new Rect(rectClip));
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        RectF rectObj4 = LayoutRectUtils.scaleAxes(new RectF(0.278125f,
                0.0625f, 0.678125f, 0.86875f), widthScale, heightScale);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObject3.setRectPosition(rectObj4);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4_mid = new AnimationObject(
                0.8f * d + d);
        RectF rectObj5 = LayoutRectUtils.adjustRectF(new RectF(rectObj4), 1.2f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4_mid.setClipRect(new Rect(rectClip));
        animationObject4_mid.setRectPosition(rectObj5);
        animationObject4_mid
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        animationObjects.add(animationObject4_mid);

        AnimationObject animationObject5 = new AnimationObject(
                d + d);
        animationObject5.setAlpha(0.1f);
        RectF rectObj6 = LayoutRectUtils.adjustRectF(rectObj5, 2f);
        rectObj6.offset(0.5f, 0.5f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rectObj6),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject5.setClipRect(new Rect(rectClip));
        animationObject5.setRectPosition(rectObj6);
        animationObjects.add(animationObject5);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Three keyframes at 0, 0.8d and d. A full-width band narrows slowly, then at d it is passed
     * through adjustRectF with factor 0.95 at alpha 0.1. applyToScene uses it only for the last
     * item when there are at least three.
     */
    private static void applyShrinkAnimation(MediaObject mediaObject, float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);

        RectF rect1 = LayoutRectUtils.scaleAxes(new RectF(0f, 0.23396227f,
                1f, 0.7773585f), widthScale, heightScale);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject1.setClipRect(new Rect(rectClip));
        animationObject1.setRectPosition(rect1);
        animationObjects.add(animationObject1);

        // 渐变缩小
        AnimationObject animationObject2 = new AnimationObject(0.8f * d);

        RectF rect2 = LayoutRectUtils.scaleAxes(new RectF(0.09056604f,
                0.24150944f, 0.8603774f, 0.7056604f), widthScale,
                heightScale);
        rectClip = new Rect();
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        MiscUtils.fixClipRect(mapSceneRect(rect2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setRectPosition(rect2);
        animationObject2.setClipRect(new Rect(rectClip));
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(d);

        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);

        RectF rect3 = LayoutRectUtils.adjustRectF(new RectF(rect2), 0.95f);

        animationObject3.setRectPosition(new RectF(rect3));
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rect3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObject3.setAlpha(0.1f);
        animationObjects.add(animationObject3);

        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Adds three groups, each spanning 0 to d, with keyframes at 0, 0.2d, 0.8d and d, which is 0,
     * 1, 4 and 5 for d = 5. Each panel starts offset to the right, settles on its resting rect at
     * 0.2d, grows through adjustRectF, and at d moves left. The second group is semi-transparent
     * from 0.2d on. applyToScene uses it for case 1.
     */
    private static void applyTripleGroupAnimation(MediaObject mediaObject,
            float d) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0);
        RectF position = LayoutRectUtils.scaleAxes(new RectF(0.29090908f,
                0.5527273f, 0.57454544f, 0.75272727f), widthScale,
                heightScale);
        RectF rightObj1 = new RectF(position);
        // The first panel starts 0.3 to the right of its resting rect and reaches it at 0.2d.
        rightObj1.offset(0.3f, 0f);
        animationObject.setRectPosition(rightObj1);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(rectClip);
        animationObjects.add(animationObject);
        AnimationObject animationObject2 = new AnimationObject(0.2f * d);
        RectF rightObj2 = LayoutRectUtils.adjustRectF(new RectF(position), 1.0f);
        animationObject2.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2.setRectPosition(rightObj2);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setClipRect(rectClip);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(0.8f * d);
        RectF rightObj3 = LayoutRectUtils.adjustRectF(new RectF(rightObj2), 1.33f);
        animationObject3.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject3.setRectPosition(rightObj3);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(rectClip);
        animationObjects.add(animationObject3);

        AnimationObject animationObject4 = new AnimationObject(d);
        RectF rightObj4 = LayoutRectUtils.adjustRectF(new RectF(rightObj3), 1.0f);
        animationObject4.addVisualFilterConfig(new VisualFilterConfig(65548));
        animationObject4.addVisualFilterConfig(new VisualFilterConfig(1));
        // At d the first panel moves 0.6 left and 0.105 up from its grown position.
        rightObj4.offset(-0.6f, -0.105f);
        animationObject4.setRectPosition(rightObj4);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4.setClipRect(rectClip);
        animationObjects.add(animationObject4);

        mediaObject.addAnimationGroup(new AnimationGroup(0f, d,
                animationObjects));

        // 第二组
        animationObjects = new ArrayList<>();
        animationObject = new AnimationObject(0);
        position = LayoutRectUtils.scaleAxes(new RectF(0.24727273f,
                0.6545454f, 0.53090906f, 0.8545455f), widthScale,
                heightScale);
        rightObj1 = new RectF(position);
        // The second panel starts 0.35 right and 0.102 below its resting rect.
        rightObj1.offset(0.35f, 0.102f);
        animationObject.setRectPosition(rightObj1);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj1),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(rectClip);

        animationObjects.add(animationObject);
        AnimationObject animationObject7 = new AnimationObject(0.2f * d);
        RectF rightObj5 = LayoutRectUtils.adjustRectF(new RectF(position), 1.0f);
        animationObject7.setAlpha(0.6f); // 透明度60%
        animationObject7.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject7
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);

        animationObject7.setRectPosition(rightObj5);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj5),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject7.setClipRect(rectClip);
        animationObjects.add(animationObject7);
        AnimationObject animationObject8 = new AnimationObject(0.8f * d);
        animationObject8.setAlpha(0.6f); // 透明度60%
        RectF rightObj6 = LayoutRectUtils.adjustRectF(new RectF(rightObj5), 1.2f);
        animationObject8.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject8
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);

        animationObject8.setRectPosition(rightObj6);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj6),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject8.setClipRect(rectClip);
        animationObjects.add(animationObject8);

        AnimationObject animationObject6 = new AnimationObject(d);
        animationObject6.addVisualFilterConfig(new VisualFilterConfig(1));
        animationObject6.setAlpha(0.6f);
        RectF rightObj7 = LayoutRectUtils.adjustRectF(new RectF(rightObj6), 1.0f);
        // A 0.9 left shift takes the second panel almost a full frame width left at d.
        rightObj7.offset(-0.9f, 0.005f);
        animationObject6.setRectPosition(rightObj7);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightObj7),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject6.setClipRect(rectClip);
        animationObjects.add(animationObject6);

        mediaObject.addAnimationGroup(new AnimationGroup(0f, d,
                animationObjects));

        // 第三组
        animationObjects = new ArrayList<>();

        animationObject = new AnimationObject(0);

        RectF centerMain = LayoutRectUtils.scaleAxes(new RectF(0.16727273f,
                0.23636363f, 0.92f, 0.8f), widthScale, heightScale);
        RectF centerLeft = LayoutRectUtils.adjustRectF(new RectF(centerMain), 0.8f);

        // The centre panel starts as a copy reduced by factor 0.8 and moved 0.8 right. It then
        // comes in at factor 0.9 by 0.2d and reaches factor 1 at 0.8d.
        centerLeft.offset(0.8f, 0f);
        animationObject.setRectPosition(centerLeft);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(centerLeft),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(rectClip);
        animationObjects.add(animationObject);
        float fixed = 0.2f * d;
        AnimationObject animationObject2_enter = new AnimationObject(fixed);
        RectF centerEnter = LayoutRectUtils.adjustRectF(new RectF(centerMain), 0.90f);
        animationObject2_enter
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.DECELERATE);
        animationObject2_enter.setRectPosition(centerEnter);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(centerEnter),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2_enter.setClipRect(rectClip);
        animationObjects.add(animationObject2_enter);
        float fixed3 = 0.8f * d;
        AnimationObject animationObject2_shift = new AnimationObject(fixed3);
        RectF centerShake = LayoutRectUtils.adjustRectF(new RectF(centerMain), 1.0f);

        animationObject2_shift.setRectPosition(centerShake);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(centerShake),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2_shift.setClipRect(rectClip);
        animationObjects.add(animationObject2_shift);
        float fixed2 = d;
        AnimationObject animationObject4_end = new AnimationObject(fixed2);
        RectF endPos = LayoutRectUtils.adjustRectF(centerShake, 1.0f);

        // Places the rect's right edge at x = 0, so at d the centre panel lies wholly left of the
        // frame.
        endPos.offset(0f - endPos.right, 0f);
        animationObject4_end.setRectPosition(endPos);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(endPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4_end.setClipRect(rectClip);

        animationObjects.add(animationObject4_end);

        mediaObject.addAnimationGroup(new AnimationGroup(0f, d,
                animationObjects));
    }

    /**
     * Four keyframes at 0, 0.2d, 0.8d and d, which is 0, 1, 4 and 5 for d = 5. The panel enters
     * from the right edge, rests on its rect, expands to the scaled full frame, then leaves to the
     * left at alpha 0.8. Used for videos in case 4, case 8 and the default branch.
     */
    private static void applyReverseSlideAnimation(MediaObject mediaObject,
            float d, boolean alternate) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject(0f);
        // Start just beyond the right edge
        RectF position = LayoutRectUtils.scaleAxes(new RectF(0.23902439f,
                0.104878046f, 0.70487803f, 0.9073171f), widthScale,
                heightScale);
        // Puts the left edge at exactly x = 1. With unit scales, left 0.239 shifts by 0.761,
        // giving x from 1.0 to 1.466.
        position.offset(1f - position.left, 0f);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject.setClipRect(new Rect(rectClip));
        animationObject.setRectPosition(position);
        animationObjects.add(animationObject);
        AnimationObject animationObject2 = new AnimationObject(0.2f * d);
        RectF position2 = LayoutRectUtils.scaleAxes(new RectF(0.23902439f,
                0.104878046f, 0.70487803f, 0.9073171f), widthScale,
                heightScale);

        animationObject2
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position2),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setClipRect(new Rect(rectClip));
        animationObject2.setRectPosition(position2);
        animationObjects.add(animationObject2);
        AnimationObject animationObject3 = new AnimationObject(0.8f * d);
        // With unit scales this is the whole frame; with widthScale or heightScale below 1,
        // scaleAxes gets the smaller factor for that axis.
        RectF position3 = LayoutRectUtils.scaleAxes(new RectF(0.0f, 0.0f, 1.0f, 1.0f), widthScale,
                heightScale);

        animationObject3
                .setAnimationInterpolation(AnimationObject.AnimationInterpolation.ACCELERATE_DECELERATE);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position3),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObject3.setRectPosition(position3);
        animationObjects.add(animationObject3);
        AnimationObject animationObject4 = new AnimationObject(d);
        RectF position4 = new RectF(position3);
        // Moves the rect so its right edge is at 0. With unit scales, x from 0 to 1 becomes -1 to
        // 0, one full width to the left.
        position4.offset(0f - position4.right, 0f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(position4),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject4.setClipRect(new Rect(rectClip));
        animationObject4.setAlpha(0.8f);
        animationObject4.setRectPosition(position4);
        animationObjects.add(animationObject4);
        mediaObject.setAnimationList(animationObjects);
    }

    /**
     * Returns three keyframes at 0, 0.3d and d for the case-3 clone, which is 0, 1.2 and 4 on its
     * four-unit range. The panel starts at the rect named rightStartPos, unscaled x from 0.976 to
     * 1.151 and mostly past the right edge, at alpha 0.2. At 0.3d it is at the rect named
     * leftStartPos, straddling the left edge at full alpha. At d it is at the rect named
     * rightEndPos. Every keyframe is filtered.
     */
    private static List<AnimationObject> createSidePanelAnimations(MediaObject mediaObject,
            float d) {
        // Unscaled, the resting rect spans x from 0.047 to 0.273 near the left edge. The next rect
        // spans -0.069 to 0.149 and overlaps the frame's left side.
        RectF collageMainPos = new RectF(0.047272727f,
                0.24727273f, 0.27272728f, 0.53090906f);
        RectF collageLeftExactPos = new RectF(-0.06909091f,
                0.24727273f, 0.14909092f, 0.53090906f);

        RectF rightStartPos = LayoutRectUtils.scaleAxes(new RectF(0.9756098f,
                0.28292683f, 1.1512195f, 0.5731707f), widthScale,
                heightScale);
        RectF rightEndPos = LayoutRectUtils.scaleAxes(collageMainPos, widthScale, heightScale);
        RectF leftStartPos = LayoutRectUtils.scaleAxes(collageLeftExactPos, widthScale,
                heightScale);
        List<AnimationObject> sideAnimations = new ArrayList<>();
        AnimationObject rightEnter = new AnimationObject(0f);
        rightEnter.setRectPosition(rightStartPos);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightStartPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        rightEnter.setClipRect(rectClip);
        rightEnter.addVisualFilterConfig(new VisualFilterConfig(1));
        rightEnter.setAlpha(0.2f);
        sideAnimations.add(rightEnter);
        AnimationObject rightFinal = new AnimationObject(d * 0.3f);
        rightFinal.addVisualFilterConfig(new VisualFilterConfig(1));
        rightFinal.setRectPosition(leftStartPos);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(leftStartPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        rightFinal.setClipRect(rectClip);
        rightFinal.setAlpha(1f);

        sideAnimations.add(rightFinal);

        AnimationObject leftEnter = new AnimationObject(
                d);
        leftEnter.setRectPosition(rightEndPos);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(rightEndPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        leftEnter.setClipRect(rectClip);
        leftEnter.addVisualFilterConfig(new VisualFilterConfig(1));
        sideAnimations.add(leftEnter);
        return sideAnimations;
    }

    /**
     * Three keyframes at 0, 0.8d and d. The panel grows through adjustRectF with factor 1.2 by
     * 0.8d, then moves so its right edge is at 0 with alpha 0.8. applyToScene uses it for item 0
     * when that item is a video, with d from getLineDuration.
     */
    private static void applyTiltSlideAnimation(MediaObject mediaObject,
            float d, boolean alternate) {
        List<AnimationObject> animationObjects = new ArrayList<>();
        AnimationObject animationObject1 = new AnimationObject(0);
        // 初始位置
        RectF initialPos = LayoutRectUtils.scaleAxes(new RectF(0.23902439f,
                0.104878046f, 0.70487803f, 0.9073171f), widthScale,
                heightScale);
        Rect rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(initialPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject1.setClipRect(new Rect(rectClip));
        animationObject1.setRectPosition(initialPos);
        animationObjects.add(animationObject1);
        AnimationObject animationObject2 = new AnimationObject(0.8f * d);
        RectF finalPos = LayoutRectUtils.adjustRectF(initialPos, 1.2f);

        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(finalPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject2.setClipRect(new Rect(rectClip));
        animationObject2.setRectPosition(finalPos);
        animationObjects.add(animationObject2);

        AnimationObject animationObject3 = new AnimationObject(d);
        RectF exitPos = new RectF(finalPos);
        // Placing the right edge at 0 puts the grown panel wholly left of the frame for the final
        // keyframe.
        exitPos.offset(0f - exitPos.right, 0f);
        rectClip = new Rect();
        MiscUtils.fixClipRect(mapSceneRect(exitPos),
                mediaObject.getWidth(), mediaObject.getHeight(),
                rectClip);
        animationObject3.setClipRect(new Rect(rectClip));
        animationObject3.setAlpha(0.8f);

        animationObject3.setRectPosition(exitPos);
        animationObjects.add(animationObject3);

        mediaObject.setAnimationList(animationObjects);
    }

}
