/*
 * Turns a caption description into SEO render objects placed on the video timeline, with positions
 * given as fractions of the video size scaled to pixels and times in seconds truncated to
 * milliseconds. The static createSEO builds one still object. createSubtitleEffects turns a
 * keyframe list into a chain of rectangle segments or a single object holding every corner quad,
 * and falls back to one still object when there are no keyframes. createCaptionEffects uses the
 * size stored by setVideoSize to split zoom, move and expand captions into back-to-back in, hold
 * and out segments.
 */
package com.rd.vecore.utils.effect;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.PointQuad;
import com.rd.xpk.editor.modal.SEO;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates {@link SEO} objects for subtitle animation effects.
 **/
public class CaptionEffectHandler {

    private static final String TAG = "CaptionEffectHandler";

    /**
     * Starts at 0x0, so until setVideoSize is called every rectangle scaled for
     * createCaptionEffects collapses to zero size.
     */
    private VirtualVideo.Size videoSize = new VirtualVideo.Size(0, 0);


    /**
     * Truncates toward zero, e.g. 1.2345 s becomes 1234 ms.
     */
    private static int toMillis(float time) {
        return (int) (time * 1000);
    }

    /**
     * Maps a point given as a fraction of the video size to pixels, e.g. (0.5, 0.25) on 1280x720
     * gives (640, 180). Returns null if either argument is null, so callers must check before
     * building a PointQuad.
     */
    private static PointF scalePoint(PointF pf, VirtualVideo.Size size) {
        return (pf == null || size == null) ? null : new PointF(pf.x * size.width,
                pf.y * size.height);
    }

    /**
     * Scales around the rectangle's own centre, e.g. a 100x50 rect centred at (200,100) with scale
     * 0.5 gives (175,87.5)-(225,112.5); a negative scale returns an unchanged copy.
     */
    private RectF scaleRect(RectF srcRectF, float scale) {
        if (scale < 0)
            return new RectF(srcRectF);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, srcRectF.centerX(), srcRectF.centerY());
        RectF dstRectF = new RectF();
        matrix.mapRect(dstRectF, srcRectF);
        // Minimum edge length so a zoom end point never collapses. With scale 0 the rect shrinks
        // to its centre and is then grown to 1.6x1.6 rightward and downward from there. A
        // dimension that is already large enough is kept.
        final float scalRect = 1.6f;
        final float width = dstRectF.width(), height = dstRectF.height();
        if (width < scalRect || height < scalRect) {
            dstRectF.set(dstRectF.left, dstRectF.top, dstRectF.left + Math.max(scalRect, width), dstRectF.top + Math.max(scalRect, height));
        }
        return dstRectF;

    }

    /**
     * Keeps the rectangle's size and recentres it at a fraction of the stored video size, e.g. a
     * 200x100 rect at (0.5,0.5) on 1280x720 becomes (540,310)-(740,410); a null point returns a
     * copy.
     */
    private RectF positionRect(RectF srcRectF, PointF posPointF) {
        if (posPointF != null) {
            final float w = srcRectF.width(), h = srcRectF.height();
            final float centerX = videoSize.width * posPointF.x, centerY = videoSize.height * posPointF.y;
            return new RectF(centerX - w / 2, centerY - h / 2, centerX + w / 2, centerY + h / 2);
        } else {
            return new RectF(srcRectF);
        }
    }


    /**
     * Builds a single still object: the same rectangle is passed as both start and end, so there
     * is no motion, only the timeline range and fades from the caption.
     */
    public static SEO createSEO(CaptionLiteObject lite, VirtualVideo.Size videoSize) {

        SEO seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
        seo.setBlendOneMode(true);
        RectF rect = scaleRectToSize(lite.getShowRectF(), videoSize);
        int timelineStart = toMillis(lite.getTimelineStart());
        int timelineEnd = toMillis(lite.getTimelineEnd());
        seo.setTimelineRange(timelineStart, timelineEnd);
        int fadeIn = toMillis(lite.getFadeInTime());
        int fadeOut = toMillis(lite.getFadeOutTime());
        seo.setFadeInOut(fadeIn, fadeOut);
        seo.setShowRectangle(rect, rect);
        return seo;
    }

    /**
     * Multiplies the horizontal edges by width and the vertical edges by height, e.g.
     * (0.1,0.2,0.5,0.6) on 1000x500 gives (100,100,500,300). It works on a copy, so the input is
     * left as it was, and null maps to null.
     */
    private static RectF scaleRectToSize(RectF srcRectF, VirtualVideo.Size videoSize2) {
        if (srcRectF != null) {
            RectF scaleRectf = new RectF(srcRectF);
            scaleRectf.left *= videoSize2.width;
            scaleRectf.right *= videoSize2.width;
            scaleRectf.top *= videoSize2.height;
            scaleRectf.bottom *= videoSize2.height;
            return scaleRectf;
        }
        return null;
    }

    /**
     * Builds one move segment between two keyframes. Both keyframes are dereferenced for their
     * rectangles, so neither may be null.
     */
    private static SEO createSEO(CaptionLiteObject lite, AnimationObject startObject,
                                 AnimationObject endObject, VirtualVideo.Size videoSize) {
        SEO seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
        // Easing is picked by the interpolation enum's ordinal, so its constant order must line up
        // with M.Easing.
        if (endObject != null && endObject.getAnimationInterpolation() != null) {
            seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                    M.Easing.valueOf(endObject.getAnimationInterpolation().ordinal()));
        } else {
            seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        }

        seo.setBlendOneMode(true);

        RectF rect0 = scaleRectToSize(startObject.getRectPosition(), videoSize);
        RectF rect1 = scaleRectToSize(endObject.getRectPosition(), videoSize);
        // A keyframe without its own rectangle falls back to the caption's show rectangle at that
        // end.
        seo.setShowRectangle(rect0 == null ? scaleRectToSize(lite.getShowRectF(), videoSize) : rect0,
                rect1 == null ? scaleRectToSize(lite.getShowRectF(), videoSize) : rect1);


        // Converts opacity in 0..1 to a transparency percentage, e.g. alpha 0.25 gives 75 and
        // alpha 1 gives 0.
        int alpha0 = (int) (100 - (startObject.getAlpha() * 100));
        int alpha1 = (int) (100 - (endObject.getAlpha() * 100));
        seo.setFadeInOutMax(alpha0, alpha1, alpha1);

        // Keyframe times are relative to the caption start, e.g. caption start 2 s with keyframes
        // at 0.5 and 1.5 gives 2500..3500 ms.
        int start0 = toMillis(lite.getTimelineStart() + startObject.getAtTime());
        int start1 = toMillis(lite.getTimelineStart() + endObject.getAtTime());
        seo.setTimelineRange(start0, start1);

        // The fade-in spans the whole segment, here 1000 ms, and the fade-out is 0.
        int fadeIn = start1 - start0;

        seo.setFadeInOut(fadeIn, 0);

        seo.setShowAngle(startObject.getRotate(), endObject.getRotate());

        //filters
        List<VisualFilterConfig> filterConfigs = endObject.getVisualFilterConfigList();
        // Filters on the end keyframe take precedence; the caption's own filter list is used only
        // when the keyframe has none.
        if (filterConfigs != null && filterConfigs.size() > 0) {
            applyFilters(filterConfigs, seo);
        } else {
            applyFilters(lite.getFilterList(), seo);
        }
        return seo;
    }


    /**
     * Passes true as the third argument only for the first filter, then calls
     * addFilterTypeFinished. A null or empty list makes no calls at all, including the finishing
     * one.
     */
    private static void applyFilters(List<VisualFilterConfig> list, SEO seo) {
        if (list != null && list.size() > 0) {
            final int size = list.size();
            VisualFilterConfig item = null;
            for (int i = 0; i < size; i++) {
                item = list.get(i);
                seo.addFilterType(item.getId(), item.build(), 0 == i);
            }
            seo.addFilterTypeFinished();
        }
    }


    /**
     * create Subtitle animation , if this Subtitle animation Animation is empty ,use a SEO to mark this Subtitle
     */
    public static List<SEO> createSubtitleEffects(CaptionLiteObject lite, VirtualVideo.Size videoSize) {


        // Three outcomes: rectangle keyframes give one object per segment, quad keyframes give one
        // object, and no keyframes give a single still object.
        ArrayList<SEO> list = new ArrayList<SEO>();
        SEO seo;
        List<AnimationObject> animationList = lite.getAnimationList();
        if (null != animationList && animationList.size() > 0) {

            int i = 0;
            AnimationObject startObject, endObject = animationList.get(0);

            PointF pt0, pt1, pt2, pt3;
            PointQuad quad2;
            seo = null;
            int alpha;
            float startTime = endObject.getAtTime();
            // A first keyframe at time 0 is the start of the first segment and the loop skips it.
            // Otherwise a keyframe at time 0 is made up, so keyframes at 0.5 and 1.0 give segments
            // 0–0.5 and 0.5–1.0.
            if (startTime == 0) {
                startObject = endObject;
                i = 1;
            } else {
                startObject = new AnimationObject(0);
            }

            // Caption length in seconds, the upper bound for keyframe times.
            float subline = lite.getTimelineEnd() - lite.getTimelineStart();

            // The branch is chosen from the start object, which is the made-up one when the first
            // keyframe is not at 0.
            if (startObject.isShowByRectF()) {
                int len = animationList.size();
                while (i < len) {
                    endObject = animationList.get(i);
                    float end = endObject.getAtTime();
                    // A keyframe time must lie in (0, subline]. The first one outside that range
                    // stops the loop, but segments already built are kept and the tail below is
                    // still added from the last valid keyframe.
                    if (end <= 0 || end > subline) {
                        Log.e(TAG, "createSubtitleEffectsObjectList: please check CaptionLiteObject AnimationObject.setAtTime(float)！");
                        break;
                    }
                    seo = createSEO(lite, startObject, endObject, videoSize);
                    list.add(seo);
                    startObject = endObject;
                    i++;
                }
                // Holds the last keyframe to the caption end, e.g. subline 3 with the last
                // keyframe at 1.0 adds a 1.0–3.0 segment. A last keyframe exactly at subline adds
                // nothing.
                float sline = startObject.getAtTime();
                if (sline >= 0 && sline < subline) {
                    endObject = new AnimationObject(subline);
                    seo = createSEO(lite, startObject, endObject, videoSize);
                    list.add(seo);
                }
                return list;
            } else {
                // PointQuad branch: a single SEO collects every keyframe as a quad with its time and
                // alpha.
                endObject = animationList.get(0);
                // scalePoint yields null for a missing corner, and that null goes into the quad
                // unchecked here.
                pt0 = scalePoint(endObject.getLt(), videoSize);
                pt1 = scalePoint(endObject.getRt(), videoSize);
                pt2 = scalePoint(endObject.getLb(), videoSize);
                pt3 = scalePoint(endObject.getRb(), videoSize);

                quad2 = new PointQuad(pt0, pt1, pt2, pt3);

                // Same opacity-to-transparency conversion, e.g. alpha 0.6 gives 40.
                alpha = (int) (100 - (endObject.getAlpha() * 100));

                seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                if (endObject != null && endObject.getAnimationInterpolation() != null) {
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                            M.Easing.valueOf(endObject.getAnimationInterpolation().ordinal()));
                } else {
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                }

                // The first keyframe is added without checking its time against the caption
                // length, unlike the ones that follow.
                seo.addShowQuad2AndTime(quad2, toMillis(endObject.getAtTime()), alpha);

                subline = lite.getTimelineEnd() - lite.getTimelineStart();

                int len = animationList.size();
                for (i = 1; i < len; i++) {
                    endObject = animationList.get(i);
                    pt0 = scalePoint(endObject.getLt(), videoSize);
                    pt1 = scalePoint(endObject.getRt(), videoSize);
                    pt2 = scalePoint(endObject.getLb(), videoSize);
                    pt3 = scalePoint(endObject.getRb(), videoSize);
                    quad2 = new PointQuad(pt0, pt1, pt2, pt3);
                    alpha = (int) (100 - (endObject.getAlpha() * 100));
                    // A late keyframe is logged and skipped, and the loop goes on with the next
                    // one, unlike the rectangle branch, which stops.
                    if (endObject.getAtTime() <= subline) {

                        seo.addShowQuad2AndTime(quad2, toMillis(endObject.getAtTime()), alpha);
                    } else {
                        Log.e(TAG, "createSEO: time error： atTime:" + endObject.getAtTime() + " subline:" + subline);

                    }
                }
                // The quad object covers the whole caption; each keyframe's own time sits inside
                // it, relative to the start.
                seo.setTimelineRange(toMillis(lite.getTimelineStart()), toMillis(lite.getTimelineEnd()));
                seo.setLayoutMode(0);
                applyFilters(lite.getFilterList(), seo);
                list.add(seo);
            }
        } else {

            // No keyframes: a still object, the only one here built with blend-one mode off.
            seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
            seo.setBlendOneMode(false);
            seo.setTimelineRange(toMillis(lite.getTimelineStart()), toMillis(lite.getTimelineEnd()));
            seo.setFadeInOut(toMillis(lite.getFadeInTime()), toMillis(lite.getFadeOutTime()));
            applyFilters(lite.getFilterList(), seo);
            if (lite.isShowByRectF()) {
                RectF showRect = scaleRectToSize(lite.getShowRectF(), videoSize);
                seo.setShowRectangle(showRect, showRect);
            } else {
                PointF pt0 = scalePoint(lite.getLt(), videoSize);
                PointF pt1 = scalePoint(lite.getRt(), videoSize);
                PointF pt2 = scalePoint(lite.getLb(), videoSize);
                PointF pt3 = scalePoint(lite.getRb(), videoSize);


                // All four corners are required. If any is missing, the error is logged and an
                // empty list is returned, so the caption is not shown.
                if (null != pt0 && null != pt1 && null != pt2 && null != pt3) {
                    PointQuad quad2 = new PointQuad(pt0, pt1, pt2, pt3);
                    seo.setShowQuad2(quad2);
                } else {
                    Log.e(TAG, "createSubtitleEffectsObjectList:  lt:" + lite.getLt() + " rt:" + lite.getRt() + " lb:" + lite.getLb() + "  rb:" + lite.getRb());
                    return list;
                }
            }
            list.add(seo);
        }
        return list;
    }


    /**
     * make subtitle's Animation Effects
     */
    public ArrayList<SEO> createCaptionEffects(CaptionLiteObject lite) {

        float animDuration;
        float animFadein;
        float animFadeout;
        SEO seo;
        ArrayList<SEO> list = new ArrayList<SEO>();
        //create the initial seo
        seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
        seo.setBlendOneMode(true);
        int timelineStart = 0;
        // Uses the instance video size, so setVideoSize must run before this.
        RectF rect = scaleRectToSize(lite.getShowRectF(), videoSize);
        CaptionAnimation animation = lite.getCaptionAnimation();
        if (animation != null) {

            // These caption fades apply only when the animation is marked as fading. They also cap
            // the fade-in of the first segment and the fade-out of the last one below.
            if (animation.isFade()) {
                animFadein = lite.getFadeInTime();
                animFadeout = lite.getFadeOutTime();
                seo.setFadeInOut(toMillis(animFadein), toMillis(animFadeout));
            } else {
                animFadein = 0;
                animFadeout = 0;
                seo.setFadeInOut(toMillis(0), toMillis(0));
            }

            seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);

            // Zoom: the in segment grows from the zoomStart-scaled rect to the rect, the hold
            // keeps the rect, and the out segment goes from the rect to the zoomEnd-scaled rect.
            if (animation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
                final float zoomStart = animation.getZoomIn(), zoomEnd = animation.getZoomOut();

                float inStart = animation.getInDuration(), inOut = animation.getOutDuration();
                animDuration = lite.getTimelineEnd() - lite.getTimelineStart();
                // Adds 2 s of slack. If in + out + 2 reaches the caption length, both are shrunk
                // in proportion, e.g. in 1, out 1 and a length of 3 give all 4, so each becomes
                // 0.75 and 1.5 s are left for the hold.
                float all = inStart + inOut;
                all += 2;

                boolean needZoom;
                if (needZoom = (all >= animDuration)) {
                    inStart = inStart * animDuration / all;
                    inOut = (animDuration * inOut / all);
                }
                seo.setShowRectangle(scaleRect(rect, zoomStart), rect, videoSize.width, videoSize.height);
                int to = toMillis(lite.getTimelineStart() + inStart);
                seo.setTimelineRange(toMillis(lite.getTimelineStart()), to);
                // The fade-in cannot outlast the in segment.
                seo.setFadeInOut(toMillis(Math.min(animFadein, inStart)), 0);
                // An in duration of 0 gives an empty range, and that object is recycled instead of
                // added.
                if (seo.getTimelineTo() - seo.getTimelineFrom() > 0)
                    list.add(seo);
                else
                    seo.recycle();
                // The next segment starts where the last added one ended, so segments abut; with
                // none added it starts at the caption start.
                timelineStart = list.size() >= 1 ? list.get(list.size() - 1).getTimelineTo() : toMillis(lite.getTimelineStart());

                seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                seo.setBlendOneMode(true);
                seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                // The hold runs to the out phase, e.g. caption 2–5 s with in and out 0.75 gives
                // 2750..4250 ms.
                seo.setTimelineRange(timelineStart, toMillis(lite.getTimelineEnd() - inOut));
                seo.setFadeInOut(0, 0);
                seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);

                list.add(seo);

                timelineStart = list.size() >= 1 ? list.get(list.size() - 1).getTimelineTo() : toMillis(lite.getTimelineStart());
                int end = toMillis(lite.getTimelineEnd());
                // The out segment is added only if time remains, e.g. 4250..5000 ms. Its fade-out
                // is capped at its own length.
                if (timelineStart < end) {
                    seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                    seo.setBlendOneMode(true);
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                    seo.setTimelineRange(timelineStart, end);
                    seo.setFadeInOut(0, Math.min(seo.getTimelineTo() - seo.getTimelineFrom(), toMillis(animFadeout)));
                    RectF endRect = scaleRect(rect, zoomEnd);
                    seo.setShowRectangle(rect, endRect, videoSize.width, videoSize.height);
                    list.add(seo);
                }


            } else if (animation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
                // Push points are fractions of the video. A missing one defaults to the rect's own
                // centre, which means no movement at that end.
                PointF startPointF = animation.getPushStartPointF(), endPointF = animation.getPushEndPointF();
                if (startPointF == null) {
                    startPointF = new PointF(rect.centerX() / videoSize.width, rect.centerY() / videoSize.height);
                }
                if (endPointF == null) {
                    endPointF = new PointF(rect.centerX() / videoSize.width, rect.centerY() / videoSize.height);
                }
                float inStart = animation.getInDuration(), inOut = animation.getOutDuration();
                animDuration = lite.getTimelineEnd() - lite.getTimelineStart();
                float all = inStart + inOut;
                all += 2;
                boolean switchInOut;
                if (switchInOut = (all >= animDuration)) {
                    inStart = inStart * animDuration / all;
                    inOut = (animDuration * inOut / all);
                }
                // The in segment slides the rect from a copy centred at the start point into
                // place.
                seo.setShowRectangle(positionRect(rect, startPointF), rect, videoSize.width, videoSize.height);
                int to = toMillis(lite.getTimelineStart() + inStart);
                seo.setTimelineRange(toMillis(lite.getTimelineStart()), to);
                int total = (seo.getTimelineTo() - seo.getTimelineFrom());
                seo.setFadeInOut(Math.min(total, toMillis(animFadein)), 0);
                if (total > 0)
                    list.add(seo);
                else
                    seo.recycle();
                //create the middle seo
                timelineStart = list.size() >= 1 ? list.get(list.size() - 1).getTimelineTo() : toMillis(lite.getTimelineStart());

                seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                seo.setBlendOneMode(true);
                seo.setTimelineRange(timelineStart, toMillis(lite.getTimelineEnd() - inOut));
                seo.setFadeInOut(0, 0);
                seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);

                seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);
                list.add(seo);

                timelineStart = list.size() >= 1 ? list.get(list.size() - 1).getTimelineTo() : toMillis(lite.getTimelineStart());
                int end = toMillis(lite.getTimelineEnd());
                if (timelineStart < end) {
                    seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                    seo.setBlendOneMode(true);
                    seo.setTimelineRange(timelineStart, end);
                    seo.setFadeInOut(0, Math.min(seo.getTimelineTo() - seo.getTimelineFrom(), toMillis(animFadeout)));
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                    // The out segment slides the rect from its place to a copy centred at the end
                    // point.
                    RectF endRect = positionRect(rect, endPointF);
                    seo.setShowRectangle(rect, endRect, videoSize.width, videoSize.height);
                    list.add(seo);
                }

            } else if (animation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
                // Expand has only an in phase. The out length stays 0, so the hold runs to the
                // caption end and the inOut > 0 check below leaves out the final segment.
                float inStart = animation.getInDuration();
                float inOut = 0;
                animDuration = lite.getTimelineEnd() - lite.getTimelineStart();
                float all = inStart + inOut;
                all += 2;
                boolean switchInOut;
                // Strict comparison here: a length exactly equal to in + 2 leaves the in duration
                // unscaled.
                if (switchInOut = (all > animDuration)) {
                    inStart = inStart * animDuration / all;
                    inOut = (animDuration * inOut / all);
                }
                // Only the in segment uses the expand type; the hold that follows uses move.
                seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_EXPAND);
                seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);
                int to = toMillis(lite.getTimelineStart() + inStart);
                seo.setTimelineRange(toMillis(lite.getTimelineStart()), to);
                int total = (seo.getTimelineTo() - seo.getTimelineFrom());
                seo.setFadeInOut(Math.min(total, toMillis(animFadein)), 0);
                if (total > 0)
                    list.add(seo);
                else
                    seo.recycle();
                //create the middle seo
                timelineStart = list.size() >= 1 ? list.get(list.size() - 1).getTimelineTo() : toMillis(lite.getTimelineStart());

                seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                seo.setBlendOneMode(true);
                seo.setTimelineRange(timelineStart, toMillis(lite.getTimelineEnd() - inOut));
                seo.setFadeInOut(0, 0);
                seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);

                seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);
                list.add(seo);

                timelineStart = list.size() >= 1 ? list.get(list.size() - 1).getTimelineTo() : toMillis(lite.getTimelineStart());
                int end = toMillis(lite.getTimelineEnd());
                if (inOut > 0 && timelineStart < end) {
                    seo = new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
                    seo.setBlendOneMode(true);
                    seo.setTimelineRange(timelineStart, end);
                    seo.setFadeInOut(0, Math.min(seo.getTimelineTo() - seo.getTimelineFrom(), toMillis(animFadeout)));
                    seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_EXPAND);
                    seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);
                    list.add(seo);
                }

            } else if (animation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) { // 只有淡入淡出
                // Fade only: one object for the whole caption, using the animation's fade lengths
                // rather than the caption's.
                seo.setTimelineRange(toMillis(lite.getTimelineStart()), toMillis(lite.getTimelineEnd()));
                float fadeIn = animation.getFadeIn(), fadeOut = animation.getFadeOut();
                animDuration = lite.getTimelineEnd() - lite.getTimelineStart();
                float all = fadeIn + fadeOut;
                all += 2;
                boolean needFade;
                // Same proportional shrink, e.g. fade-in 1, fade-out 1 and a length of 3 give 750
                // ms each.
                if (needFade = (all > animDuration)) {
                    fadeIn = fadeIn * animDuration / all;
                    fadeOut = (animDuration * fadeOut / all);
                }
                seo.setFadeInOut(toMillis(fadeIn), toMillis(fadeOut));
                seo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
                seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);
                if (seo.getTimelineTo() - seo.getTimelineFrom() > 0)
                    list.add(seo);
            } else {
                // An unknown animation type returns an empty list without recycling the unused
                // object.
                return list;
            }
        } else {
            // No animation: one still object using the caption's own fades.
            seo.setTimelineRange(toMillis(lite.getTimelineStart()), toMillis(lite.getTimelineEnd()));
            seo.setFadeInOut(toMillis(lite.getFadeInTime()), toMillis(lite.getFadeOutTime()));
            seo.setShowRectangle(rect, rect, videoSize.width, videoSize.height);
            if (seo.getTimelineTo() - seo.getTimelineFrom() > 0)
                list.add(seo);

        }

        // The first object is recycled when nothing was added, as with an empty timeline range.
        if (list.size() == 0) {
            seo.recycle();
        }
        return list;
    }


    public void setVideoSize(VirtualVideo.Size videoSize2) {
        // Copies width and height into the existing field instead of keeping the caller's object.
        this.videoSize.set(videoSize2.width, videoSize2.height);
    }

}
