/*
 * Turns a media object and a pair of keyframes (ao0 for the start, ao1 for the end) into settings
 * on an ImageObject: show and clip rectangles, layout mode, easing, time ranges, flip, filters,
 * rotation, fade and mask. toRect, resolveRect and fitRect turn the keyframes' normalized or float
 * rectangles into the pixel geometry applyAnimation hands over, and toMillis turns the scaled
 * keyframe times into milliseconds.
 */
package com.rd.vecore.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.MiscUtils;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;

import java.util.List;

public class ImageObjectHelper {

    /**
     * Plain division, so 1500 ms gives 1.5 s.
     */
    public static float toSeconds(int ms) {
        return ms / 1000f;
    }

    /**
     * The cast truncates toward zero, so 1.2345 s gives 1234 ms, not 1235.
     */
    public static int toMillis(float seconds) {
        return (int) (seconds * 1000);
    }

    /**
     * Left and top are truncated. Right and bottom come from the width and height after
     * MiscUtils.alignValue with 2, not from truncating rectF.right and rectF.bottom, so the size
     * follows alignValue.
     */
    static Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        rect.left = (int) rectF.left;
        rect.top = (int) rectF.top;
        rect.right = rect.left + MiscUtils.alignValue((int) rectF.width(), 2);
        rect.bottom = rect.top + MiscUtils.alignValue((int) rectF.height(), 2);
        return rect;
    }

    /**
     * Maps rt, given as fractions of vs, into vs's pixels. For example, vs 1280x720 at the origin
     * and rt (0.25, 0.5, 0.75, 1) give (320, 360, 960, 720). With no vs, rt is copied unchanged. A
     * null or empty rt returns null.
     */
    private static RectF resolveRect(RectF rt, Rect vs) {
        if (rt == null || rt.isEmpty())
            return null;
        // Working on a copy keeps the caller's keyframe or media rectangle unchanged.
        RectF rtResult = new RectF(rt);
        RectF rectResult = rtResult;
        if (vs != null) {
            int w = vs.width();
            int h = vs.height();
            rectResult.set(vs.left + rt.left * w, vs.top + rt.top * h, vs.left + rt.right * w, vs.top + rt.bottom * h);
        }
        float width1 = rectResult.width();
        float height1 = rectResult.height();
        // Enforces a minimum size of 1.6 on each axis and keeps left and top, so a 0.5-wide result
        // grows to 1.6 wide.
        if (width1 < 1.6f || height1 < 1.6f) {
            rectResult.set(rectResult.left, rectResult.top,
                    rectResult.left + Math.max(1.6f, width1),
                    rectResult.top + Math.max(1.6f, height1)
            );
        }
        return rectResult;
    }

    /**
     * Letterboxes a source of aspect ratio srcAr inside a dstWidth x dstHeight box anchored at
     * (0,0). With 1280x720 and srcAr 4/3, width = round(960) fits, giving (160, 0, 1120, 720).
     * With srcAr 2, width 1440 is too wide, so height = 640, giving (0, 40, 1280, 680).
     */
    static void fitRect(float dstWidth, float dstHeight, float srcAr, RectF resultRect) {
        float right;
        float bottom;
        float left2;
        float top;
        float width = Math.round(dstHeight * srcAr);
        if (dstWidth >= width) {
            left2 = (dstWidth - width) / 2;
            top = 0;
            right = left2 + width;
            bottom = dstHeight;
        } else {
            left2 = 0;
            right = dstWidth;
            float height = (int) (right / srcAr);
            top = (dstHeight - height) / 2;
            bottom = top + height;
        }
        resultRect.left = left2;
        resultRect.top = top;
        resultRect.right = right;
        resultRect.bottom = bottom;
    }

    public static void applyAnimation(ImageObject imageObject,
                                      MediaObject mo, AnimationObject ao0, AnimationObject ao1, Rect targetRect) {
        // Images flagged to drop their default animation are first set to the static animation
        // type.
        if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && mo.isClearImageDefaultAnimation()) {
            imageObject.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        }
        RectF showRectangle = null;
        boolean isAreaSet = false;
        // The end keyframe's position takes precedence over the media's own show rectangle. Only a
        // non-empty result counts as a set area.
        if (ao1 != null && ao1.getRectPosition() != null && !ao1.getRectPosition().isEmpty()) {
            showRectangle = ao1.getRectPosition();
        } else {
            showRectangle = mo.getShowRectF();
        }
        if (showRectangle != null && !showRectangle.isEmpty()) {
            isAreaSet = true;
            showRectangle = resolveRect(showRectangle, targetRect);
        } else {
            showRectangle = null;
        }
        // Maps the fit mode to a layout mode: KEEP_ASPECTRATIO gives 1, IGNORE_ASPECTRATIO gives
        // 0, any other mode gives 2.
        if (isAreaSet) {
            if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                imageObject.setLayoutMode(1);
            } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
                imageObject.setLayoutMode(0);
            } else {
                imageObject.setLayoutMode(2);
            }
        }
        Rect clipRect = null;
        // A shared clip is derived only when ao1 has no clip of its own. The media's clip
        // rectangle wins. Without one, the clip follows from the fit mode and the resolved show
        // area.
        if ((ao1.getClipRect() == null || ao1.getClipRect().isEmpty())) {
            if (mo.getClipRectF() != null && !mo.getClipRectF().isEmpty()) {
                clipRect = toRect(mo.getClipRectF());
                if (!isAreaSet) {
                    imageObject.setLayoutMode(1);
                }
            } else if (isAreaSet) {
                int w0 = mo.getWidthInternal();
                int h0 = mo.getHeightInternal();

                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    clipRect = new Rect();
                    // Passes the show area's aspect ratio with the source size, so the clip
                    // depends on the shape of the area, not its position.
                    M.getClipSrcRect(w0, h0, showRectangle.width() / showRectangle.height(), clipRect);
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    // fit the media into the show area, keeping its aspect ratio
                    RectF rtResult = new RectF();
                    // The fitted box is relative to the show area, so it is offset by the area's
                    // left and top. The whole source, w0 by h0, is then shown inside it.
                    fitRect(showRectangle.width(), showRectangle.height(), w0 / (float) h0, rtResult);
                    showRectangle = new RectF(
                            showRectangle.left + rtResult.left,
                            showRectangle.top + rtResult.top,
                            showRectangle.left + rtResult.right,
                            showRectangle.top + rtResult.bottom
                    );
                    clipRect = new Rect(0, 0, w0, h0);
                } else {
                    clipRect = new Rect(0, 0, mo.getWidth(), mo.getHeight());
                }
            }
        } else {
            clipRect = null;
        }

        // The start rectangle comes from ao0's position and falls back to the media's show
        // rectangle. When both are missing, the end rectangle is passed for both ends, so nothing
        // moves.
        RectF rt0 = ao0.getRectPosition() == null ? null : ao0.getRectPosition();
        RectF showRectF = null;
        if (rt0 != null) {
            showRectF = resolveRect(rt0, targetRect);
        }

        if (showRectF == null) {
            showRectF = resolveRect(mo.getShowRectF(), targetRect);
        }
        if (showRectF == null) {
            showRectF = mo.getShowRectF() == null || mo.getShowRectF().isEmpty() ? null : resolveRect(mo.getShowRectF(), targetRect);
            if (showRectF == null || showRectF.isEmpty()) {
                imageObject.setShowRectangle(showRectangle, showRectangle);
            } else {
                imageObject.setShowRectangle(showRectF, showRectangle);
            }
        } else {
            imageObject.setShowRectangle(showRectF, showRectangle);
        }


        // Each keyframe uses its own valid clip, otherwise a copy of the shared clipRect, so the
        // two ends never share one Rect instance.
        Rect clipRectF0 = ao0.clipIsValid() ? toRect(new RectF(ao0.getClipRect())) : new Rect(clipRect);
        Rect clipRectF1 = ao1.clipIsValid() ? toRect(new RectF(ao1.getClipRect())) : new Rect(clipRect);

        imageObject.setClipRectangle(clipRectF0, clipRectF1);
        imageObject.setAngle(mo.getAngleInternal());
        imageObject.setLayoutMode(0);
        M.Easing easing = null;
        // The interpolation is passed to M.Easing.valueOf by its ordinal, so the order of its
        // constants carries the mapping.
        if (ao1 != null && ao1.getAnimationInterpolation() != null) {
            easing = M.Easing.valueOf(ao1.getAnimationInterpolation().ordinal());
            imageObject.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, easing);
        } else {
            imageObject.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        }

        if (mo.getIntrinsicDuration() > 0) {
            // Intrinsic duration is held in seconds and handed over in milliseconds.
            imageObject.setIntrinsicDuration((int) (mo.getIntrinsicDuration() * 1000f));
        }

        // Keyframe times are scaled by playback speed and offset by the trim start. For example,
        // trim start 2 s, speed 2 and keyframes at 1 s and 3 s give 4000..8000 ms.
        float clipAtTime = ao0.getAtTime() * mo.getSpeed();
        float clipAtTime1 = ao1 != null ? ao1.getAtTime() * mo.getSpeed() : 0;
        imageObject.setTimeRange(toMillis(mo.getTrimStart() + clipAtTime), toMillis(mo.getTrimStart() + clipAtTime1));
        // A zero-length range with a positive start is widened by moving the start back 1 ms, so
        // 4000..4000 becomes 3999..4000. A range at 0 is left as is.
        if (imageObject.getTimeEnd() == imageObject.getTimeStart() && imageObject.getTimeStart() > 0) {
            imageObject.setTimeRange(imageObject.getTimeStart() - 1, imageObject.getTimeEnd());
        }
        // Horizontal flip maps to 1, vertical to 2, and anything else to 0.
        if (mo.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL) {
            imageObject.setFlipType(1);
        } else if (mo.getFlipType() == FlipType.FLIP_TYPE_VERTICAL) {
            imageObject.setFlipType(2);
        } else {
            imageObject.setFlipType(0);
        }
        // The same scaled times are offset from the timeline start. With timelineFrom 10 s and the
        // example above, this gives 12000..16000 ms.
        if (mo.getTimelineTo() > 0) {
            imageObject.setTimelineRange(toMillis(mo.getTimelineFrom() + clipAtTime), toMillis(mo.getTimelineFrom() + clipAtTime1));
        } else {
            imageObject.setTimelineRange(toMillis(mo.getTimelineFrom() + clipAtTime), toMillis(mo.getTimelineFrom() + clipAtTime1));
        }

        // ao1's filters replace the media's filter list rather than adding to it. The i == 0 flag
        // marks only the first filter added, and addFilterTypeFinished closes the list after
        // either branch.
        List<VisualFilterConfig> filterList = ao1.getVisualFilterConfigList();
        if (filterList != null && filterList.size() > 0) {
            int size = filterList.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig config = filterList.get(i);
                imageObject.addFilterType(config.getId(), config.build(), i == 0);
            }
        } else {
            filterList = mo.getFilterList();
            for (int i = 0; filterList != null && i < filterList.size(); i++) {
                imageObject.addFilterType(filterList.get(i).getId(), filterList.get(i).build(), i == 0);
            }
        }
        imageObject.addFilterTypeFinished();
        // Rotation runs from ao0's angle to ao1's angle, around ao1's anchor point when one is
        // set.
        if (ao1.getAnchorPoint() == null) {
            imageObject.setShowAngle(ao0.getRotate(), ao1.getRotate());
        } else {
            imageObject.setShowAngle(ao0.getRotate(), ao1.getRotate(), ao1.getAnchorPoint());
        }

        // The binding records the target's aspect ratio, for example 1280/720 ≈ 1.78.
        mo.addBindedImageObjectInternal(imageObject, targetRect.width() / (float) targetRect.height());
        // Alpha becomes a fade percentage: alpha 1 gives 0, and alpha 0.25 gives 75. The end value
        // is passed for both the second and third arguments.
        int fadeIn = (int) (100 - ao0.getAlpha() * 100);
        int fadeOut = (int) (100 - ao1.getAlpha() * 100);
        imageObject.setFadeInOutMax(fadeIn, fadeOut, fadeOut);
        // The fade spans the whole timeline range just set.
        imageObject.setFadeInOut(imageObject.getTimelineTo() - imageObject.getTimelineFrom(), 0);
        // The mask is applied only when its media file exists on disk.
        if (null != mo.getMaskObject() && MiscUtils.existsFile((Context) null, mo.getMaskObject().getMediaPath())) {
            imageObject.setGrayMediaFilePath(mo.getMaskObject().getMediaPath(), 1, 255, (Rect) null);
        }
    }


}
