/*
 * Turns MediaObject model items into engine clip objects (ImageObject or VideoObject), appends
 * each to the caller's clips list, and returns how many timeline milliseconds the item adds when
 * clips are laid end to end. Video clips with unmuted audio also go into audioClips, so the same
 * object sits in both lists. Plain items pass through applyMediaToImage for geometry, trim and
 * filters. Keyframed items become either one clip per keyframe pair (addAnimated*, with
 * fixCombinationTimeline in combination mode) or one clip carrying every keyframe (create*Timeline
 * via applyAnimationGroupToImage). Mode-specific timeline and trim ranges are written after these
 * helpers and override what they set.
 */
package com.rd.vecore.utils.internal;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.rd.vecore.models.AnimationGroup;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.MiscUtils;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.PointQuad;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

/**
 * Has no fields; every method is static and acts only on its arguments and the objects they reach.
 */
public class MediaClipBuilder {

    /**
     * Float times from MediaObject, AnimationObject and AnimationGroup pass through here, via
     * ImageObjectHelper.toMillis, before they reach the engine objects' int setters; a few spots
     * instead multiply by 1000 and cast directly.
     */
    private static int toMillis(float seconds) {
        return ImageObjectHelper.toMillis(seconds);
    }

    /**
     * Builds one ImageObject for a still image and appends it to clips. Returns 0 in combination
     * mode, where clips sit at absolute timeline positions; otherwise returns the length the image
     * adds to a sequential timeline, less timeShift.
     */
    public static int addImageClip(Context context,
                                    List<VisualM> clips, PermutationMode type,
                                    MediaObject item, int trimStart, int trimEnd,
                                    int timeShift, boolean resetLineTime,
                                    boolean pipUsed, Rect renderRect) {
        int imgIntrinsicDuration = toMillis(item.getIntrinsicDuration());
        ImageObject mo = new ImageObject(item.getMediaPath(), imgIntrinsicDuration,
                item.getWidthInternal(), item.getHeightInternal());
        // Background settings are copied onto the object; the filter type is set only when the
        // background is visible.
        mo.setBackgroundVisiable(item.isBackgroundVisiable());
        if (item.isBackgroundVisiable())
            mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                    item.getBackgroundFilterParam());
        int timelineTotal = 0;
        // Computes show area, clip area, trim, flip and filter binding. It also writes a timeline
        // range from the item when timelineTo is non-zero, which every branch below then replaces.
        applyMediaToImage(context, (ImageObject) mo, item, pipUsed, renderRect, type == PermutationMode.COMBINATION_MODE);
        if (type == PermutationMode.COMBINATION_MODE) {
            // Layout mode 0 replaces whatever applyMediaToImage chose from the aspect-ratio fit
            // mode, and the animation type is forced static for combination images.
            mo.setLayoutMode(0);
            mo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
            if (resetLineTime) {
                // A (0, 0) timeline range is written whenever the caller asks to reset timeline
                // positions.
                mo.setTimelineRange(0, 0);
            } else if (item.getTimelineFrom() >= 0 && item.getTimelineTo() > item.getTimelineFrom()) {
                // Used only for a valid range, with from at or after 0 and to strictly after from;
                // e.g. 2 s to 5 s gives toMillis(2)..toMillis(5).
                mo.setTimelineRange(toMillis(item.getTimelineFrom()),
                        toMillis(item.getTimelineTo()));
            } else {// 只设置默认的从零开始
                mo.setTimelineRange(0, toMillis(item.getDuration()));
            }
        } else {
            // trimStart and trimEnd are already in milliseconds. When trimEnd is set and the
            // intrinsic length exceeds the trimmed span, the time range is cut to it, e.g.
            // trimStart 1000, trimEnd 3000, intrinsic 5000 gives 0..2000; this replaces the range
            // applyMediaToImage set from the item's own trim.
            int duration = trimEnd - trimStart;
            if (trimEnd != 0 && imgIntrinsicDuration > duration)
                mo.setTimeRange(0, duration);

            // An invalid item range (negative from, or to not after from) also falls back to (0,
            // 0).
            if (resetLineTime || item.getTimelineFrom() < 0 || item.getTimelineTo() <= item.getTimelineFrom()) {
                mo.setTimelineRange(0, 0); //线性模式下不需要设置
            } else {
                mo.setTimelineRange(toMillis(item.getTimelineFrom()), toMillis(item.getTimelineTo()));
            }
            float lineDuration = item.getLineDuration();
            // The contribution is the item's line duration when positive, else the image's
            // intrinsic length, minus timeShift; e.g. line duration 4 s and timeShift 500 gives
            // toMillis(4) - 500.
            timelineTotal += (lineDuration > 0 ? toMillis(lineDuration) : mo.getIntrinsicDuration()) - timeShift;
        }

        // Appended only after all ranges are set.
        clips.add(mo);
        return timelineTotal;
    }

    /**
     * Builds one VideoObject for a video item and appends it to clips; when the item has audio
     * that is not muted, the object also goes into audioClips. Returns the clip's duration less
     * timeShift in LINEAR_MODE, else 0.
     */
    public static int addVideoClip(Context context,
                                    List<VisualM> clips,
                                    List<VideoObject> audioClips,
                                    PermutationMode type,
                                    MediaObject item, int trimStart,
                                    int trimEnd, int timeShift, boolean resetLineTime,
                                    boolean pipUsed, int minimumDuration,
                                    Rect renderRect,
                                    MusicFilterType defaultMusicFilterType) {
        int imgIntrinsicDuration = toMillis(item.getIntrinsicDuration());
        VideoObject mo = new VideoObject(item.getMediaPath(),
                imgIntrinsicDuration, item.getWidthInternal(),
                item.getHeightInternal(), item.isHasAudio());
        int timelineTotal = 0;

        // VideoObject is passed as an ImageObject, so video gets the same geometry, trim and
        // filter setup as images before the speed and audio settings below.
        applyMediaToImage(context, (ImageObject) mo, item, pipUsed, renderRect, type == PermutationMode.COMBINATION_MODE);

        mo.setSpeed(item.getSpeed());
        mo.setBackgroundVisiable(item.isBackgroundVisiable());
        if (item.isBackgroundVisiable())
            mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                    item.getBackgroundFilterParam());
        mo.setMixFactor(item.getMixFactor());
        mo.setSpeed(item.getSpeed());
        mo.enableForceSW(item.isForceSWDecoder());
        // Audio type is 2 when the item mixes independently, else 0; a later step sets 2 again for
        // any video with unmuted audio.
        mo.setAudioType(item.isIndependentMixFactor() ? 2 : 0);
        if (type == PermutationMode.COMBINATION_MODE) {
            mo.setLayoutMode(0);
            mo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
            if (resetLineTime) {
                mo.setTimelineRange(0, 0);
            } else {
                // With no line duration the clip spans 0..item duration on the timeline. With one,
                // the timeline comes from the item and the source window starts at the item's trim
                // start and runs for the line duration, e.g. trim start 3 s and line duration 2 s
                // gives time range toMillis(3)..toMillis(5).
                float lineDuration = item.getLineDuration();
                if (lineDuration <= 0) {
                    mo.setTimelineRange(0, toMillis(item.getDuration()));
                } else {
                    mo.setTimelineRange(
                            toMillis(item.getTimelineFrom()),
                            toMillis(item.getTimelineTo()));
                    mo.setTimeRange(toMillis(item.getTrimStart()),
                            toMillis(item.getTrimStart() + lineDuration));
                }
            }
        } else {
            if (resetLineTime) {
                mo.setTimelineRange(0, 0);
            } else {
                float lineDuration = item.getLineDuration();
                // Unlike combination mode, sequential placement leaves the timeline range at (0,
                // 0) when there is no line duration.
                if (lineDuration <= 0) {
                    mo.setTimelineRange(0, 0);
                } else {
                    mo.setTimelineRange(
                            toMillis(item.getTimelineFrom()),
                            toMillis(item.getTimelineTo()));
                    mo.setTimeRange(toMillis(item.getTrimStart()),
                            toMillis(item.getTrimStart() + lineDuration));
                }
            }
        }
        // This clamp runs after both branches. If the clip would play past trimEnd (ms) when
        // counted from trimStart, its length is cut to trimEnd - trimStart and its start is kept;
        // e.g. trimStart 0, trimEnd 3000 and duration 5000 give start..start+3000.
        if (trimEnd != 0 && trimStart + mo.getDuration() > trimEnd) {
            mo.setTimeRange(mo.getTimeStart(), mo.getTimeStart() + trimEnd
                    - trimStart);
        }
        // Mute state is copied only for items that have audio. An unmuted clip gets audio type 2,
        // the audio filter and the mix factor, and is then added to audioClips as the same object
        // held in clips.
        if (item.isHasAudio()) {
            mo.setAudioMute(item.isAudioMute());
            if (!item.isAudioMute()) {
                mo.setAudioType(2);
                // Resolves to the VideoObject overload of applyAudioFilter.
                applyAudioFilter(mo, item, defaultMusicFilterType);
                mo.setMixFactor(item.getMixFactor());
                audioClips.add(mo);
            }
        }
        // 线性模式下计算视轨时长
        if (type == PermutationMode.LINEAR_MODE) {
            // Summed only in LINEAR_MODE, using the duration left after the trim clamp above.
            timelineTotal += (mo.getDuration() - timeShift);
        }
        clips.add(mo);
        return timelineTotal;
    }

    /**
     * 按关键帧拆分图片，返回线性模式下累计的时间轴时长
     */
    public static int addAnimatedImages(List<VisualM> clips,
                                         PermutationMode type, MediaObject item,
                                         AnimationGroup group, int trimStart, int trimEnd,
                                         boolean resetLineTime,
                                         int timeShift, int timelineShift,
                                         Rect renderRect) {
        // Running total for sequential mode: each segment adds its length minus trimEnd.
        // Combination mode leaves it at 0.
        int ret = 0;
        // createRectFImage
        List<AnimationObject> aniList = group.getAnimationObjectList();
        // aniList must hold at least one keyframe, because get(0) below throws on an empty list.
        int n = aniList.size();
        boolean bign = false;// 本身属性是否大于绘制点
        /**
         * 无论是否设置 均强制从0开始 start.getAtTime() == 0
         */
        AnimationObject start = aniList.get(0);
        // Segments start at time 0. When the first keyframe is at 0 it serves as the start and the
        // loop begins at index 1; otherwise a new keyframe at 0 is the start and every listed
        // keyframe ends a segment.
        int timeBase = 0;
        if (start.getAtTime() == 0) {
            timeBase = 1;
        } else
            start = new AnimationObject(0);

        float atTime;
        float groupDruation;
        float duration;
        // Each pass makes one ImageObject that animates from start to obj and then moves start to
        // obj, so keyframes 0, 2 and 4 give segments 0-2 and 2-4.
        for (int i = timeBase; i < n; i++) {
            AnimationObject obj = aniList.get(i);
            atTime = obj.getAtTime();
            groupDruation = item.getLineDuration();
            // A keyframe at or before 0, or after the item's line duration when one is set, stops
            // the loop. Earlier segments are kept, and the tail step below starts from the last
            // accepted keyframe.
            if (atTime <= 0 || (groupDruation > 0 && atTime > groupDruation)) {
                Log.e("ApplyTimeEffectHandler",
                        "createRectFImage: please check Image AnimationObject.setAtTime(float)！"
                                + obj + "  " + item.getTimelineFrom() + "<>"
                                + item.getTimelineTo() + "   " + groupDruation);
                break;
            }
            ImageObject mo = new ImageObject(item.getMediaPath(),
                    (int) (item.getIntrinsicDuration() * 1000),
                    item.getWidthInternal(), item.getHeightInternal());
            // The motion between the two keyframes is set by ImageObjectHelper.applyAnimation,
            // using renderRect.
            ImageObjectHelper.applyAnimation(mo, item, start, obj, renderRect);
            mo.setBackgroundVisiable(item.isBackgroundVisiable());
            if (item.isBackgroundVisiable())
                mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                        item.getBackgroundFilterParam());

            if (type == PermutationMode.COMBINATION_MODE) {
                // A true result means the segment would start at or after the end of the available
                // timeline. The segment is dropped, and bign also suppresses the tail clip.
                if (fixCombinationTimeline(mo, item, group, start, obj,
                        resetLineTime)) {
                    bign = true;
                    break;
                }
            } else {
                // The cap uses trimStart - timeShift and applies only when trimStart is non-zero;
                // e.g. trimStart 4000 and timeShift 1000 cap the time range to 0..3000 when the
                // intrinsic length is larger.
                int maxDuration = trimStart - timeShift;
                if (trimStart != 0 && mo.getIntrinsicDuration() > maxDuration)
                    mo.setTimeRange(0, maxDuration);
                // Timeline placement: a reset uses the raw keyframe times; with no line duration
                // the times are shifted by timelineShift (ms); otherwise they are offset from the
                // item's timelineFrom, e.g. timelineFrom 10 s with keyframes 0 and 2 gives
                // toMillis(10)..toMillis(12).
                if (resetLineTime) {
                    mo.setTimelineRange(toMillis(start.getAtTime()),
                            toMillis(obj.getAtTime()));
                } else {
                    if (item.getLineDuration() <= 0) {

                        mo.setTimelineRange(timelineShift
                                        + toMillis(start.getAtTime()),
                                timelineShift + toMillis(obj.getAtTime()));
                    } else {
                        mo.setTimelineRange(
                                toMillis(item.getTimelineFrom()
                                        + start.getAtTime()),
                                toMillis(item.getTimelineFrom()
                                        + obj.getAtTime()));
                    }

                }
                // Segment length is the keyframe gap; a zero or negative gap falls back to the
                // intrinsic duration, and trimEnd is subtracted from each segment.
                duration = obj.getAtTime() - start.getAtTime();
                ret += (duration > 0 ? toMillis(duration) : mo.getIntrinsicDuration()) - trimEnd;
            }

            clips.add(mo);
            // start advances only after a segment is kept, so the next segment begins where this
            // one ended.
            start = obj;
        }
        // Tail step: if the last listed keyframe comes before the group's end, one more clip
        // carries the motion from start to that end.
        int lastIndex = n - 1;
        float atTimeLast = aniList.get(lastIndex).getAtTime();
        float codeTimeTo = group.getLineDuration();
        float groupLineDuration = item.getLineDuration();
        // Written as !(x > 0) so that zero, negative and NaN values all fall back, first to the
        // item's line duration and then to its intrinsic duration.
        if (!(groupLineDuration > 0))// 是否超过总的
            groupLineDuration = item.getIntrinsicDuration();
        // The group's own line duration wins over the value above; e.g. keyframes 0, 2 and 4 with
        // a group line duration of 6 add a tail clip for 4-6.
        if (!(codeTimeTo > 0))// 是否超过总的
            codeTimeTo = groupLineDuration;
        // No tail is added when a combination segment reported the end, when the last keyframe is
        // not positive, or when it already reaches codeTimeTo. start here is the last keyframe the
        // loop accepted, which differs from the last listed one if the loop broke early.
        if (!bign && atTimeLast > 0 && atTimeLast < codeTimeTo) {
            // 延长关键帧

            AnimationObject end = new AnimationObject(codeTimeTo);
            ImageObject mo = new ImageObject(item.getMediaPath(),
                    toMillis(item.getIntrinsicDuration()), item.getWidthInternal(),
                    item.getHeightInternal());
            ImageObjectHelper.applyAnimation(mo, item, start, end, renderRect);
            mo.setBackgroundVisiable(item.isBackgroundVisiable());
            if (item.isBackgroundVisiable())
                mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                        item.getBackgroundFilterParam());

            if (type == PermutationMode.COMBINATION_MODE) {
                // In combination mode a true result returns without adding the tail; ret is still
                // 0 in this mode.
                if (fixCombinationTimeline(mo, item, group, start, end,
                        resetLineTime))
                    return ret;
            } else {
                // The same cap and timeline rules as in the loop apply, using the new end keyframe
                // at codeTimeTo.
                int maxDuration = trimStart - timeShift;
                if (trimStart != 0 && mo.getIntrinsicDuration() > maxDuration)
                    mo.setTimeRange(0, maxDuration);
                if (resetLineTime) {
                    mo.setTimelineRange(toMillis(start.getAtTime()),
                            toMillis(end.getAtTime()));
                } else {
                    if (item.getLineDuration() <= 0) {
                        mo.setTimelineRange(timelineShift
                                        + toMillis(start.getAtTime()),
                                timelineShift + toMillis(end.getAtTime()));
                    } else {
                        mo.setTimelineRange(
                                toMillis(item.getTimelineFrom()
                                        + start.getAtTime()),
                                toMillis(item.getTimelineFrom()
                                        + end.getAtTime()));
                    }

                }
                duration = end.getAtTime() - start.getAtTime();
                ret += (duration > 0 ? toMillis(duration) : mo.getIntrinsicDuration()) - trimEnd;
            }
            clips.add(mo);
        }
        return ret;
    }

    /**
     * Video counterpart of addAnimatedImages: one VideoObject per keyframe pair plus an optional
     * tail, each with speed, mix, decoder and audio settings copied from the item. In sequential
     * mode it returns the sum of each segment's timeline span less timeShift; in combination mode
     * it returns 0.
     */
    public static int addAnimatedVideos(List<VisualM> clips,
                                         List<VideoObject> audioClips,
                                         PermutationMode type, MediaObject item,
                                         AnimationGroup group, int trimStart, int trimEnd,
                                         int timeShift, boolean resetLineTime,
                                         int timelineShift,
                                         Rect renderRect) {
        // createRectFVideo
        int ret = 0;
        // Set when fixCombinationTimeline reports the end of the available timeline; it stops the
        // loop and keeps the tail out of the lists.
        boolean bvideoStop = false;
        List<AnimationObject> aniList = group.getAnimationObjectList();

        int n = aniList.size();
        AnimationObject start = aniList.get(0);
        int timebase = 0;
        // Same start rule as for images: an existing keyframe at 0 is reused, otherwise one at 0
        // is created.
        if (start.getAtTime() == 0) {
            timebase = 1;// 强制转0
        } else {
            start = new AnimationObject(0);
        }
        AnimationObject obj;
        VideoObject mo;
        float atTime;
        for (int i = timebase; i < n; i++) {
            obj = aniList.get(i);
            atTime = obj.getAtTime();
            // Only non-positive keyframe times stop this loop; unlike the image path, there is no
            // check against the item's line duration.
            if (atTime <= 0) {
                Log.e("ApplyTimeEffectHandler",
                        "createRectFVideo: please check video AnimationObject.setAtTime(float)！");
                break;
            }
            // The intrinsic length given here is the item's duration, multiplied by 1000 directly.
            mo = new VideoObject(item.getMediaPath(),
                    (int) (item.getDuration() * 1000), item.getWidthInternal(),
                    item.getHeightInternal(), item.isHasAudio());
            ImageObjectHelper.applyAnimation(mo, item, start, obj, renderRect);
            mo.setBackgroundVisiable(item.isBackgroundVisiable());
            if (item.isBackgroundVisiable())
                mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                        item.getBackgroundFilterParam());
            mo.setMixFactor(item.getMixFactor());
            mo.setSpeed(item.getSpeed());
            mo.enableForceSW(item.isForceSWDecoder());
            mo.setAudioType(item.isIndependentMixFactor() ? 2 : 0);

            if (type == PermutationMode.COMBINATION_MODE) {
                if (fixCombinationTimeline(mo, item, group, start, obj,
                        resetLineTime)) {
                    bvideoStop = true;
                    break;
                }
            } else {
                if (resetLineTime) {
                    mo.setTimelineRange(toMillis(start.getAtTime()),
                            toMillis(obj.getAtTime()));
                } else {
                    if (item.getLineDuration() <= 0) {
                        mo.setTimelineRange(timelineShift
                                        + toMillis(start.getAtTime()),
                                timelineShift + toMillis(obj.getAtTime()));
                    } else {
                        mo.setTimelineRange(
                                toMillis(item.getTimelineFrom()
                                        + start.getAtTime()),
                                toMillis(item.getTimelineFrom()
                                        + obj.getAtTime()));
                    }
                }
                // Uses the timeline span just written; e.g. a timeline of 2000..5000 with
                // timeShift 100 adds 2900.
                ret += (mo.getTimelineTo() - mo.getTimelineFrom()) - timeShift;
            }
            // The trim clamp runs in both modes, as in addVideoClip.
            if (trimEnd != 0 && trimStart + mo.getDuration() > trimEnd) {
                mo.setTimeRange(mo.getTimeStart(), mo.getTimeStart() + trimEnd
                        - trimStart);
            }
            // Added to clips before audio handling, and added to audioClips as the same object
            // when audible.
            clips.add(mo);
            if (item.isHasAudio()) {

                // A muted group forces mute on every segment; otherwise the item's own mute flag
                // decides whether the segment joins audioClips.
                if (!group.isAudioMute()) {
                    mo.setAudioMute(item.isAudioMute());
                    if (!item.isAudioMute()) {
                        mo.setMixFactor(item.getMixFactor());
                        audioClips.add(mo);
                    }
                } else {
                    mo.setAudioMute(true);
                }
            }
            start = obj;
        }
        int lastIndex = n - 1;
        float atTimeLast = aniList.get(lastIndex).getAtTime();
        // The !(x > 0) tests send zero, negative and NaN values to the fallbacks.
        float codeTimeTo = group.getLineDuration();
        float groupLineDuration = item.getLineDuration();
        if (!(groupLineDuration > 0))// 是否超过总的
        {
            if (item.getLineDuration() > 0)
                groupLineDuration = item.getLineDuration();
            else
                groupLineDuration = item.getDuration();
        }
        if (!(codeTimeTo > 0))// 是否超过总的
            codeTimeTo = groupLineDuration;
        // Same tail conditions as for images: the loop did not stop early, and the last keyframe
        // is positive and before the end.
        if (!bvideoStop && atTimeLast > 0 && atTimeLast < codeTimeTo) {
            // The tail ends at the group line duration, falling back to the item line duration
            // and then the item duration.
            obj = (codeTimeTo > 0) ? new AnimationObject(codeTimeTo)
                    : new AnimationObject(item.getDuration());
            // A tail end at or before 0 adds no tail.
            if (obj.getAtTime() <= 0)
                return ret;

            // The tail's intrinsic length is the item's line duration when positive, else its
            // duration.
            float lineDruation = (item.getLineDuration() > 0) ? item
                    .getLineDuration() : item.getDuration();

            mo = new VideoObject(item.getMediaPath(),
                    (int) (lineDruation * 1000), item.getWidthInternal(),
                    item.getHeightInternal(), item.isHasAudio());
            ImageObjectHelper.applyAnimation(mo, item, start, obj, renderRect);
            mo.setBackgroundVisiable(item.isBackgroundVisiable());
            if (item.isBackgroundVisiable())
                mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                        item.getBackgroundFilterParam());
            mo.setMixFactor(item.getMixFactor());
            mo.setSpeed(item.getSpeed());
            mo.enableForceSW(item.isForceSWDecoder());
            mo.setAudioType(item.isIndependentMixFactor() ? 2 : 0);
            // In combination mode the result is kept instead of returning: the tail is still built
            // and trimmed, but it is added to the lists only when not stopped.
            if (type == PermutationMode.COMBINATION_MODE) {
                bvideoStop = fixCombinationTimeline(mo, item, group, start,
                        obj, resetLineTime);
            } else {
                if (resetLineTime) {
                    mo.setTimelineRange(toMillis(start.getAtTime()),
                            toMillis(obj.getAtTime()));
                } else {
                    if (item.getLineDuration() <= 0) {
                        mo.setTimelineRange(timelineShift
                                        + toMillis(start.getAtTime()),
                                timelineShift + toMillis(obj.getAtTime()));
                    } else {
                        mo.setTimelineRange(
                                toMillis(item.getTimelineFrom()
                                        + start.getAtTime()),
                                toMillis(item.getTimelineFrom()
                                        + obj.getAtTime()));
                    }

                }
                // The sequential tail adds its timeline span less timeShift, like each segment.
                ret += (mo.getTimelineTo() - mo.getTimelineFrom()) - timeShift;
            }
            if (trimEnd != 0 && trimStart + mo.getDuration() > trimEnd) {
                mo.setTimeRange(mo.getTimeStart(), mo.getTimeStart()
                        + trimEnd - trimStart);
            }
            if (!bvideoStop) {
                clips.add(mo);
                if (item.isHasAudio()) {
                    if (!group.isAudioMute()) {
                        mo.setAudioMute(item.isAudioMute());
                        if (!item.isAudioMute()) {
                            mo.setMixFactor(item.getMixFactor());
                            audioClips.add(mo);
                        }
                    } else {
                        mo.setAudioMute(true);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Maps a point given as fractions of rt's size into rt's pixel space; a null argument yields
     * null. E.g. (0.5, 0.25) in a rect with left 100, top 200, 400 wide and 400 tall gives (300,
     * 300).
     */
    public static PointF scalePoint(PointF node, Rect rt) {
        if (node == null || rt == null)
            return null;
        PointF pt = new PointF(rt.left + (node.x * rt.width()), rt.top
                + (node.y * rt.height()));
        return pt;
    }

    /**
     * Same mapping for a rectangle: fractional edges become pixel edges inside mRectFScale. E.g.
     * (0, 0, 0.5, 1) in (0, 0, 1280, 720) gives (0, 0, 640, 720).
     */
    private static RectF scaleRect(RectF rt, Rect mRectFScale) {
        if (rt == null || mRectFScale == null)
            return null;
        int width = mRectFScale.width();
        int height = mRectFScale.height();
        RectF rectF = new RectF(mRectFScale.left + rt.left * width,
                mRectFScale.top + rt.top * height, mRectFScale.left + width
                * rt.right, mRectFScale.top + height * rt.bottom);
        return rectF;
    }

    /**
     * Copies a plain item's placement and playback settings onto imgMO: a show rectangle or a
     * four-corner quad, the layout mode, a source clip rectangle, angle, trim, flip, an optional
     * timeline range, filters, alpha, blend and mask. Callers overwrite the layout, time and
     * timeline ranges afterwards as their mode requires.
     */
    public static void applyMediaToImage(Context context, ImageObject imgMO,
                                          MediaObject media, boolean pipUsed, Rect renderRect, boolean combination) {
        // Only images honour the clear-default-animation flag.
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                && media.isClearImageDefaultAnimation())
            imgMO.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        PointQuad showQUad2 = null;
        RectF showRectangle = null;
        boolean useRectF = false;
        // The rectangle path uses the item's fractional show rectangle. A null or empty one
        // becomes the full area (0, 0, 1, 1) in KEEP_ASPECTRATIO_EXPANDING mode, and in
        // KEEP_ASPECTRATIO mode only when building for combination; in other cases no show
        // rectangle is used.
        if (media.isShowByRectF()) {// 默认是平铺全屏
            RectF filterF = media.getShowRectF();
            AspectRatioFitMode fitMode = media.getAspectRatioFitMode();
            if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                filterF = (filterF == null || filterF.isEmpty()) ? new RectF(0, 0, 1,
                        1) : filterF;
            } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && combination) {
                filterF = (filterF == null || filterF.isEmpty()) ? new RectF(0, 0, 1,
                        1) : filterF;
            }
            // useRectF marks that a show area exists and drives the layout mode and the clip
            // rectangle choice below; scaleRect returns null if renderRect is null.
            if (filterF != null && !filterF.isEmpty()) {
                useRectF = true;
                showRectangle = scaleRect(filterF, renderRect);
            }
        } else {
            // Quad path: the four corners are scaled into renderRect. The corners and renderRect
            // must be non-null, because the bounding-box code reads every scaled point.
            PointF vertor_0_0 = media.getLt(), vertor_1_0 = media.getRt(), vertor_0_1 = media
                    .getLb(), vertor_1_1 = media.getRb();
            vertor_0_0 = scalePoint(vertor_0_0, renderRect);
            vertor_1_0 = scalePoint(vertor_1_0, renderRect);
            vertor_0_1 = scalePoint(vertor_0_1, renderRect);
            vertor_1_1 = scalePoint(vertor_1_1, renderRect);
            useRectF = true;
            showQUad2 = new PointQuad(vertor_0_0, vertor_1_0,
                    vertor_0_1, vertor_1_1);
            // The axis-aligned bounding box of the quad serves as showRectangle for the fit-mode
            // clip rules below; e.g. corners at x 10, 90, 20 and 100 give left 10 and right 100.
            float left,top,bottom,right;
            left = Math.min(Math.min(vertor_0_0.x, vertor_1_0.x),
                        Math.min(vertor_0_1.x, vertor_1_1.x));
            right = Math.max(Math.max(vertor_0_0.x, vertor_1_0.x),
                    Math.max(vertor_0_1.x, vertor_1_1.x));

            top = Math.min(Math.min(vertor_0_0.y, vertor_1_0.y),
                        Math.min(vertor_0_1.y, vertor_1_1.y));
            bottom = Math.max(Math.max(vertor_0_0.y, vertor_1_0.y),
                    Math.max(vertor_0_1.y, vertor_1_1.y));
            showRectangle = new RectF(left,top,right,bottom);
        }
        if (useRectF) {
            // Fit mode maps to layout mode: KEEP_ASPECTRATIO gives 1, IGNORE_ASPECTRATIO gives 0,
            // and any other mode gives 2.
            if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                imgMO.setLayoutMode(1);
            } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
                imgMO.setLayoutMode(0);
            } else {
                imgMO.setLayoutMode(2);
            }
        }

        Rect clipRect = null;
        RectF mediaClipRect = media.getClipRectF();
        // An explicit source clip rectangle wins over the fit-mode rules, and the layout becomes 0
        // with a show area and 1 without one. Edges are truncated to ints (left 10.7 becomes 10),
        // and width and height pass through MiscUtils.alignValue with 2.
        if (mediaClipRect != null && !mediaClipRect.isEmpty()) {
            if (!useRectF)
                imgMO.setLayoutMode(1);
            else
                imgMO.setLayoutMode(0);
            clipRect = new Rect();
            clipRect.left = (int) mediaClipRect.left;
            clipRect.top = (int) mediaClipRect.top;
            clipRect.right = clipRect.left
                    + MiscUtils.alignValue((int) mediaClipRect.width(), 2);
            clipRect.bottom = clipRect.top
                    + MiscUtils.alignValue((int) mediaClipRect.height(), 2);
        } else if (useRectF) {// 自定义填充框 全屏全裁剪
            // Expanding fit: MiscUtils.fixClipRect fills clipRect from the show rectangle and the
            // media's size.
            if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                clipRect = new Rect();
                MiscUtils
                        .fixClipRect(showRectangle, media.getWidth(),
                                media.getHeight(), clipRect);

            } else if (media.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {// 居中
                // Aspect fit: ImageObjectHelper.fitRect fills rtRef with offsets inside the show
                // rectangle for the media's width/height ratio, and showRectangle is moved to that
                // box while the whole media is the source. getHeightInternal() + 0f forces float
                // division.
                RectF rtRef = new RectF();
                ImageObjectHelper.fitRect(showRectangle.width(),
                        showRectangle.height(),
                        media.getWidthInternal()
                                / (media.getHeightInternal() + 0f), rtRef);
                showRectangle = new RectF(showRectangle.left + rtRef.left,
                        showRectangle.top + rtRef.top, showRectangle.left
                        + rtRef.right, showRectangle.top + rtRef.bottom);
                clipRect = new Rect(0, 0, media.getWidth(),
                        media.getHeight());
            } else {// 非AR裁剪全屏
                clipRect = new Rect(0, 0, media.getWidth(),
                        media.getHeight());
            }
        } else {
            // With no show area and no explicit clip, the clip rectangle is null.
            clipRect = null;
        }

        // 设置展示框
        if (media.isShowByRectF()) {
            // The same value is passed as both arguments here and in setClipRectangle below.
            imgMO.setShowRectangle(showRectangle, showRectangle);
        } else {
            imgMO.setShowQuad2(showQUad2);
        }
        // 截取展示框
        imgMO.setClipRectangle(clipRect, clipRect);
        imgMO.setAngle(media.getAngleInternal());
        // Intrinsic duration is overwritten only by a positive value. The time range is the item's
        // trim window, e.g. trim 1 s..3 s gives toMillis(1)..toMillis(3).
        if (media.getIntrinsicDuration() > 0)
            imgMO.setIntrinsicDuration(toMillis(media.getIntrinsicDuration()));
        imgMO.setTimeRange(toMillis(media.getTrimStart()), toMillis(media.getTrimEnd()));
        // Flip mapping: horizontal gives 1, vertical gives 2, and anything else gives 0.
        imgMO.setFlipType(media.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL ?
                1 : media.getFlipType() == FlipType.FLIP_TYPE_VERTICAL ? 2 : 0);

        // 时间轴
        if (media.getTimelineTo() != 0)
            imgMO.setTimelineRange(toMillis(media.getTimelineFrom()),
                    toMillis(media.getTimelineTo()));
        // 渲染区域宽高比
        float renderRatio = renderRect == null || renderRect.isEmpty() ? 0
                : (float) renderRect.width() / renderRect.height();
        // renderRatio is 0 when renderRect is null or empty. With pipUsed the object is added as
        // an extra binding and filters are applied through CoreUtils; otherwise
        // bindImageObjectInternal is used.
        if (pipUsed) {
            media.addBindedImageObjectInternal(imgMO, renderRatio);
            CoreUtils.applyFilters(imgMO, media, renderRatio);
        } else
            media.bindImageObjectInternal(imgMO, renderRatio);
        // Alpha becomes a fade percentage, 100 minus alpha times 100 cast to int: alpha 1 gives 0,
        // and alpha 0.25 gives 75.
        imgMO.setFadeInOutMax(-1, -1, (int) (100 - media.getAlpha() * 100));
        imgMO.setBlendEnabled(media.isBlendEnabled());
        // Blend-one mode is on only when the source factor is BLEND_GL_ONE.
        imgMO.setBlendOneMode((media.getBlendSrcFactor() == MediaObject.BlendFactorType.BLEND_GL_ONE));
        // The mask file is applied only if MiscUtils.existsFile finds it through the given
        // context.
        if (media.getMaskObject() != null && MiscUtils.existsFile(context, media.getMaskObject().getMediaPath())) {
            imgMO.setGrayMediaFilePath(media.getMaskObject().getMediaPath(), 1, 255, null);
        }
    }

    /**
     * Picks the audio filter in this order: the item's own type, the caller's default, then
     * MUSIC_FILTER_NORMAL. It passes the enum ordinal, so the engine depends on the enum's
     * declaration order; e.g. when both are null it passes MUSIC_FILTER_NORMAL.ordinal().
     */
    public static void applyAudioFilter(AudioObject mo, MediaObject item, MusicFilterType mft) {
        MusicFilterType targetMft = item.getMusicFilterType();
        if (targetMft == null) {
            targetMft = mft;
        }
        if (targetMft == null) {
            targetMft = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        mo.setAudioFilterType(targetMft.ordinal());
    }

    /**
     * Sets up one object that animates through every keyframe. Each keyframe's quad is added with
     * its time and alpha, a source clip is chosen from the item or its fit mode, and then trim
     * window, easing, filters, binding, fade and mask are set. It writes no timeline range;
     * createImageTimeline and createVideoTimeline set that afterwards.
     */
    private static void applyAnimationGroupToImage(ImageObject mo,
                                                    MediaObject item, AnimationGroup group, Rect renderRect) {
        if (item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE
                && item.isClearImageDefaultAnimation())
            mo.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        List<AnimationObject> aniList = group.getAnimationObjectList();
        // The first keyframe is used as it is, even when its time is not 0, and aniList must not
        // be empty.
        AnimationObject start = aniList.get(0);

        PointF vertor_0_0 = start.getLt(), vertor_1_0 = start.getRt(), vertor_0_1 = start
                .getLb(), vertor_1_1 = start.getRb();
        vertor_0_0 = scalePoint(vertor_0_0, renderRect);
        vertor_1_0 = scalePoint(vertor_1_0, renderRect);
        vertor_0_1 = scalePoint(vertor_0_1, renderRect);
        vertor_1_1 = scalePoint(vertor_1_1, renderRect);
        PointQuad showQUad2 = null;
        showQUad2 = new PointQuad(vertor_0_0, vertor_1_0,
                vertor_0_1, vertor_1_1);
        // The fade value for each keyframe is 100 minus alpha times 100, as in applyMediaToImage.
        mo.addShowQuad2AndTime(showQUad2, toMillis(start.getAtTime()),
                (int) (100 - start.getAlpha() * 100));
        Rect clipRect = null;
        // 获取自定义路径的显示框和裁剪框
        float left,top,bottom,right;
        // Bounding box of the first keyframe's quad; it feeds the clip-rectangle choice.
        left = Math.min(Math.min(vertor_0_0.x, vertor_1_0.x),
                Math.min(vertor_0_1.x, vertor_1_1.x));
        right = Math.max(Math.max(vertor_0_0.x, vertor_1_0.x),
                Math.max(vertor_0_1.x, vertor_1_1.x));

        top = Math.min(Math.min(vertor_0_0.y, vertor_1_0.y),
                Math.min(vertor_0_1.y, vertor_1_1.y));
        bottom = Math.max(Math.max(vertor_0_0.y, vertor_1_0.y),
                Math.max(vertor_0_1.y, vertor_1_1.y));
        RectF showRectF = new RectF(left,top,right,bottom);
        // 裁剪框获取
        if (item.getClipRectF() != null && !item.getClipRectF().isEmpty()) {
            clipRect = ImageObjectHelper.toRect(item.getClipRectF());
        } else if (item.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {// 全裁剪
            clipRect = new Rect();
            M.getClipSrcRect(item.getWidthInternal(),
                    item.getHeightInternal(), showRectF.width()
                            / showRectF.height(), clipRect);
        } else if (item.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {// 居中
            RectF rtRef = new RectF();
            ImageObjectHelper.fitRect(showRectF.width(), showRectF.height(), item
                    .getWidthInternal()
                    / (item.getHeightInternal() + 0f), rtRef);
            clipRect = new Rect(0, 0, item.getWidthInternal(),
                    item.getHeightInternal());
        } else {// 非AR裁剪全屏
            clipRect = new Rect(0, 0, item.getWidth(),
                    item.getHeight());
        }
        int size = aniList.size();
        float timelineDuration = item.getLineDuration();// 剪裁过了的
        float lineDruation = group.getLineDuration();// 总线
        float duration;
        // Keyframes after this limit are skipped: the group line duration, else the item line
        // duration, else the item duration. E.g. a limit of 5 s with keyframes 0, 3 and 7 keeps 0
        // and 3 and logs 7.
        float totalDurartion = lineDruation > 0 ? lineDruation
                : (timelineDuration > 0 ? timelineDuration : item.getDuration());
        // lastTime starts at the last listed keyframe times speed and is replaced by each accepted
        // keyframe; it sets the trim end below.
        float lastTime = aniList.get(size - 1).getAtTime()
                * item.getSpeed();
        AnimationObject tmp = start;
        AnimationObject lastNode = null;
        // Out-of-range keyframes are logged and skipped rather than ending the loop, so later
        // keyframes that are within range are still added. tmp ends as the last listed keyframe,
        // whether it was accepted or not.
        for (int i = 1; i < size; i++) {
            tmp = aniList.get(i);
            vertor_0_0 = tmp.getLt();
            vertor_1_0 = tmp.getRt();
            vertor_0_1 = tmp.getLb();
            vertor_1_1 = tmp.getRb();
            vertor_0_0 = scalePoint(vertor_0_0, renderRect);
            vertor_1_0 = scalePoint(vertor_1_0, renderRect);
            vertor_0_1 = scalePoint(vertor_0_1, renderRect);
            vertor_1_1 = scalePoint(vertor_1_1, renderRect);
            showQUad2 = new PointQuad(vertor_0_0, vertor_1_0,
                    vertor_0_1, vertor_1_1);

            if (tmp.getAtTime() <= totalDurartion) {
                lastTime = tmp.getAtTime() * item.getSpeed();
                mo.addShowQuad2AndTime(showQUad2, toMillis(tmp.getAtTime()),
                        (int) (100 - tmp.getAlpha() * 100));//s->ms
                lastNode = tmp;
            } else {
                Log.e("ApplyTimeEffectHandler",
                        "buildMediaByAnimPointF: time error： atTime:"
                                + tmp.getAtTime() + ">> mo:"
                                + item.getIntrinsicDuration() + ">>"
                                + totalDurartion);
            }
        }
        // 裁剪自定义路径产生的截取框
        AnimationObject firstNode = aniList.get(0);
        // Start and end clip rectangles come from the first keyframe and the last accepted
        // keyframe when their clip is valid, else from copies of the computed clip. When no
        // keyframe after the first was accepted, the end uses the computed clip.
        mo.setClipRectangle((firstNode != null && firstNode.clipIsValid()) ? ImageObjectHelper.toRect(new RectF(firstNode.getClipRect())) : new Rect(clipRect),
                (lastNode != null && lastNode.clipIsValid()) ? ImageObjectHelper.toRect(new RectF(lastNode.getClipRect())) : new Rect(clipRect));
        mo.setAngle(item.getAngleInternal());
        mo.setLayoutMode(0);// 自定义路径强制拉伸填充
        // The easing comes from the last listed keyframe's interpolation, matched to M.Easing by
        // ordinal; without one, MOVE is set with no easing.
        if (tmp != null && tmp.getAnimationInterpolation() != null)
            mo
                    .setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                            M.Easing.valueOf(tmp
                                    .getAnimationInterpolation().ordinal()));
        else
            mo
                    .setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        // Only non-video objects have their intrinsic duration set here, and only from a positive
        // item value.
        if (!(mo instanceof VideoObject)) {
            if(item.getIntrinsicDuration() > 0)
                mo.setIntrinsicDuration((int) (item.getIntrinsicDuration() * 1000));
        }
        // Trim start offsets the item's trim start by the first keyframe time times speed. A valid
        // group trim (start before end, end within the item duration) adds the group trim start to
        // it and sets the end to item trim start plus lastTime plus group trim end, e.g. item trim
        // 1, first keyframe 0, group 0.5..3 and lastTime 4 give toMillis(1.5)..toMillis(8).
        // Otherwise the end is the item's trim end.
        duration = aniList.get(0).getAtTime() * item.getSpeed();
        int trimStart = 0;
        float trimEnd = 0f;
        if (group.getTrimStart() < group.getTrimEnd()
                && group.getTrimEnd() <= item.getDuration()) {
            trimStart = toMillis(item.getTrimStart() + duration
                    + group.getTrimStart());
            trimEnd = (item.getTrimStart() + lastTime + group.getTrimEnd());
        } else {
            trimStart = toMillis(item.getTrimStart() + duration);
            trimEnd = item.getTrimEnd();
        }
        mo.setTimeRange(trimStart, toMillis(trimEnd));
        mo.setFlipType(item.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL ?
                1 : item.getFlipType() == FlipType.FLIP_TYPE_VERTICAL ? 2 : 0);
        // Filters from the last listed keyframe take precedence; when it has none, the item's
        // filter list is used. The third argument is true only for the first entry, and
        // addFilterTypeFinished closes the list in either case.
        List<VisualFilterConfig> visualFilterConfigList = aniList.get(size - 1).getVisualFilterConfigList();
        if (visualFilterConfigList == null || visualFilterConfigList.size() <= 0) {
            visualFilterConfigList = item.getFilterList();
            if (visualFilterConfigList != null) {
                for (int i = 0; i < visualFilterConfigList.size(); i++) {
                    mo.addFilterType(visualFilterConfigList.get(i).getId(),
                            visualFilterConfigList.get(i).build(), i == 0);
                }
            }
        } else {
            for (int i = 0; i < visualFilterConfigList.size(); i++) {
                VisualFilterConfig vc = visualFilterConfigList.get(i);
                mo.addFilterType(vc.getId(),
                        vc.build(), i == 0);
            }
        }
        mo.addFilterTypeFinished();
        // renderRect must be non-null here; unlike applyMediaToImage, there is no zero fallback
        // for the ratio.
        float renderRatio = (float) renderRect.width() / renderRect.height();
        item.addBindedImageObjectInternal(mo, renderRatio);
        // The fade is computed from the timeline span the object holds now, before the callers
        // write their ranges.
        mo.setFadeInOut(mo.getTimelineTo() - mo.getTimelineFrom(), 0);
        // The mask file check is made with a null context.
        if (item.getMaskObject() != null && MiscUtils.existsFile(null, item.getMaskObject().getMediaPath())) {
            mo.setGrayMediaFilePath(item.getMaskObject().getMediaPath(), 1, 255, null);
        }
    }

    /**
     * Same selection as the AudioObject overload; calls with a VideoObject argument resolve here.
     */
    public static void applyAudioFilter(VideoObject mo, MediaObject item, MusicFilterType mft) {
        MusicFilterType targetMft = item.getMusicFilterType();
        if (targetMft == null) {
            targetMft = mft;
        }
        if (targetMft == null) {
            targetMft = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        mo.setAudioFilterType(targetMft.ordinal());
    }

    /**
     * Places one keyframe segment on the absolute timeline. It returns true, without touching mo,
     * when the segment would start at or after the end of the available span, and callers then
     * stop; otherwise it writes the range and returns false.
     */
    private static boolean fixCombinationTimeline(ImageObject mo, MediaObject item, AnimationGroup group, AnimationObject start, AnimationObject obj, boolean resetLineTime) {
        float duration = item.getTimelineTo() - item.getTimelineFrom();
        int from = 0, to = 0;
        // The sub-timeline branch is used when the group line range is non-negative, ordered, and
        // ends within the item's timeline span.
        float lineFrom = group.getLineFrom();
        float lineTo = group.getLineTo();

        // 子时间轴
        if (lineFrom >= 0
                && lineFrom < lineTo
                && lineTo <= duration) {
            // Without a reset, the group range is shifted by the item's timelineFrom and its end
            // is clamped to timelineTo. E.g. item 10..20 and group 2..6 give 12..16; start 1 and
            // obj 3 give 13..15; obj 5 is clamped to 16; start 4 gives 16, which is not below 16,
            // so the method returns true.
            if (!resetLineTime) {
                lineFrom += item.getTimelineFrom();
                lineTo = Math.min(item.getTimelineTo(), item.getTimelineFrom() + lineTo);// 防止超出
            }
            float timelineFrom = lineFrom + start.getAtTime();
            float timelineTo = Math.min(lineTo, lineFrom + obj.getAtTime());
            if (timelineFrom < lineTo) {
                from = toMillis(timelineFrom);
                to = toMillis(timelineTo);
            } else {
                Log.e("ApplyTimeEffectHandler",
                        "fixImageCombination: exception: target childAnimMedia:"
                                + timelineFrom + "<>" + timelineTo + "  group:"
                                + lineFrom + "<>" + lineTo + " " + group
                                + " parentMedia :" + item.getTimelineFrom()
                                + "<>" + item.getTimelineTo() + " object:" + obj);
                return true;
            }
        } else {
            // Falls back to the item's own range when it is ordered. The segment is offset by
            // timelineFrom and clamped to timelineTo, or the raw keyframe times are used under
            // reset; e.g. item 10..20 with start 2 and obj 15 gives 12..20. A start at or after
            // timelineTo returns true.
            if (item.getTimelineFrom() < item.getTimelineTo()) {
                float timelineFrom = item.getTimelineFrom() + start.getAtTime();
                float timelineTo = Math.min(item.getTimelineTo(), item.getTimelineFrom() + obj.getAtTime());// 防止超出
                if (timelineFrom < item.getTimelineTo()) {
                    if (!resetLineTime) {
                        from = toMillis(timelineFrom);
                        to = toMillis(timelineTo);
                    } else {
                        from = toMillis(start.getAtTime());
                        to = toMillis(obj.getAtTime());
                    }
                } else {
                    Log.e("ApplyTimeEffectHandler",
                            "fixImageCombination:xx exception:  target childAnimMedia 222:"
                                    + timelineFrom + "<>" + timelineTo
                                    + "  group:" + group + " parentMedia :"
                                    + item.getTimelineFrom() + "<>"
                                    + item.getTimelineTo() + " object:" + obj
                                    + " start:" + start);
                    return true;
                }
            } else {
                // With no usable item range, the raw keyframe times are used.
                from = toMillis(start.getAtTime());
                to = toMillis(obj.getAtTime());
            }
        }
        mo.setTimelineRange(from, to);
        return false;
    }

    /**
     * Builds a single ImageObject that carries every keyframe of group via
     * applyAnimationGroupToImage, then places it on the timeline. Returns 0 in combination mode;
     * otherwise returns the length added, less trimEnd.
     */
    public static int createImageTimeline(List<VisualM> clips,
                                           PermutationMode type, MediaObject item,
                                           AnimationGroup group, int trimStart, int trimEnd,
                                           boolean resetLineTime,
                                           int timeShift, int timelineShift,
                                           Rect renderRect) {
        int imgIntrinsicDuration = toMillis(item.getIntrinsicDuration());
        ImageObject mo = new ImageObject(item.getMediaPath(), imgIntrinsicDuration,
                item.getWidthInternal(), item.getHeightInternal());
        MediaClipBuilder.applyAnimationGroupToImage(mo, item, group,
                renderRect);
        mo.setBackgroundVisiable(item.isBackgroundVisiable());
        if (item.isBackgroundVisiable())
            mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                    item.getBackgroundFilterParam());
        int timelineTotal = 0;
        if (type == PermutationMode.COMBINATION_MODE) {
            mo.setLayoutMode(0);
            // 子时间轴
            float lineFrom = group.getLineFrom();
            float lineTo = group.getLineTo();
            // A group line range that fits in the item's span places the clip at the item's
            // timelineFrom plus that range, e.g. item from 5 s with group 1..3 gives
            // toMillis(6)..toMillis(8); under reset the group range is used as it is.
            if (lineFrom >= 0
                    && lineFrom < lineTo
                    && lineTo <= item.getTimelineTo() - item.getTimelineFrom()) {
                int from, to;
                if (!resetLineTime) {
                    from = toMillis(item.getTimelineFrom() + lineFrom);
                    to = toMillis(item.getTimelineFrom() + lineTo);
                } else {
                    from = toMillis(lineFrom);
                    to = toMillis(lineTo);
                }
                mo.setTimelineRange(from, to);
            } else if (item.getLineDuration() > 0) {// 设置了剪切 从原始时间轴开始
                if (!resetLineTime) {
                    mo.setTimelineRange(toMillis(item.getTimelineFrom()),
                            toMillis(item.getTimelineTo()));
                } else
                    mo.setTimelineRange(0, 0);
            } else {
                if (!resetLineTime)
                    mo.setTimelineRange(0, toMillis(item.getDuration()));
                else
                    mo.setTimelineRange(0, 0);
            }
        } else {
            // Same cap as in addAnimatedImages: trimStart - timeShift, applied only when trimStart
            // is non-zero.
            int duration = trimStart - timeShift;
            if (trimStart != 0 && mo.getIntrinsicDuration() > duration)
                mo.setTimeRange(0, duration);
            // A reset places the clip at 0..intrinsic length; a line duration uses the item's
            // range; otherwise the clip starts at timelineShift and runs for its duration.
            if (resetLineTime)
                mo.setTimelineRange(0, mo.getIntrinsicDuration());
            else if (item.getLineDuration() > 0)
                mo.setTimelineRange(toMillis(item.getTimelineFrom()),
                        toMillis(item.getTimelineTo()));
            else
                mo.setTimelineRange(timelineShift, mo.getDuration()
                        + timelineShift);
            float lineDuration = item.getLineDuration();
            // Contribution: the line duration in ms when positive, else the intrinsic length,
            // minus trimEnd.
            timelineTotal += (lineDuration > 0 ? toMillis(lineDuration) : mo.getIntrinsicDuration()) - trimEnd;
        }
        // The computed ranges are logged at error level on every call.
        Log
                .e("ApplyTimeEffectHandler",
                        type + " createPointFImage: nTimelineTotal:"
                                + timelineTotal + " trim:"
                                + mo.getTimeStart() + "<>"
                                + mo.getTimeEnd() + ">>line:>"
                                + mo.getTimelineFrom() + " < >"
                                + mo.getTimelineTo() + ">>mo.line:"
                                + item.getTimelineFrom() + "<>"
                                + item.getTimelineTo() + ">>" + mo.getIntrinsicDuration());
        clips.add(mo);
        return timelineTotal;
    }

    /**
     * Video counterpart of createImageTimeline: one VideoObject holding all keyframes, with speed,
     * mix, decoder and audio settings from the item. Returns the clip duration in LINEAR_MODE,
     * with no shift subtracted, else 0.
     */
    public static int createVideoTimeline(List<VisualM> clips,
                                           List<VideoObject> audioClips,
                                           PermutationMode type, MediaObject item,
                                           AnimationGroup group, int trimStart, int trimEnd,
                                           int timeShift, boolean resetLineTime,
                                           int timelineShift,
                                           Rect renderRect) {
        // createRectFVideo
        VideoObject mo = new VideoObject(item.getMediaPath(),
                (int) (item.getIntrinsicDuration() * 1000),
                item.getWidthInternal(), item.getHeightInternal(),
                item.isHasAudio());
        applyAnimationGroupToImage(mo, item, group, renderRect);
        mo.setSpeed(item.getSpeed());
        mo.setBackgroundVisiable(item.isBackgroundVisiable());
        if (item.isBackgroundVisiable())
            mo.setBackgroundFilterType(item.getBackgroundFilterType(),
                    item.getBackgroundFilterParam());
        mo.setMixFactor(item.getMixFactor());
        mo.setSpeed(item.getSpeed());
        mo.enableForceSW(item.isForceSWDecoder());
        mo.setAudioType(item.isIndependentMixFactor() ? 2 : 0);
        int timelineTotal = 0;
        if (type == PermutationMode.COMBINATION_MODE) {
            mo.setLayoutMode(0);

            float lineFrom = group.getLineFrom();
            float lineTo = group.getLineTo();
            // In this branch the group range is always offset by the item's timelineFrom, with no
            // resetLineTime case. Without a fitting group range, an ordered item range is used,
            // else 0..item duration.
            if (lineFrom >= 0
                    && lineFrom < lineTo
                    && lineTo <= item.getTimelineTo() - item.getTimelineFrom()) {
                int from, to;
                from = toMillis(item.getTimelineFrom() + lineFrom);
                to = toMillis(item.getTimelineFrom() + lineTo);
                mo.setTimelineRange(from, to);
            } else if (item.getTimelineFrom() >= 0
                    && item.getTimelineTo() > item.getTimelineFrom()) {
                mo.setTimelineRange(toMillis(item.getTimelineFrom()),
                        toMillis(item.getTimelineTo()));
            } else
                // 只设置默认的从零开始
                mo.setTimelineRange(0, toMillis(item.getDuration()));
        } else {
            // Sequential placement: a line duration gives the item's range, else
            // timelineShift..timelineShift + duration; a reset gives 0..intrinsic length.
            if (!resetLineTime) {
                int from, to;
                if (item.getLineDuration() > 0) {
                    from = toMillis(item.getTimelineFrom());
                    to = toMillis(item.getTimelineTo());
                } else {
                    from = timelineShift;
                    to = mo.getDuration() + timelineShift;
                }
                mo.setTimelineRange(from, to);
            } else
                mo.setTimelineRange(0, mo.getIntrinsicDuration());
        }
        // Trim clamp as in addVideoClip, applied in both modes.
        if (trimEnd != 0 && trimStart + mo.getDuration() > trimEnd) {
            mo.setTimeRange(mo.getTimeStart(), mo.getTimeStart() + trimEnd
                    - trimStart);
        }
        clips.add(mo);
        if (item.isHasAudio()) {

            // Group mute overrides the item: a muted group forces the clip mute and keeps it out
            // of audioClips.
            if (!group.isAudioMute()) {
                mo.setAudioMute(item.isAudioMute());
                if (!item.isAudioMute()) {
                    mo.setMixFactor(item.getMixFactor());
                    audioClips.add(mo);
                }
            } else {
                mo.setAudioMute(true);
            }
        }
        // Only LINEAR_MODE counts, using the duration left after the trim clamp.
        if (type == PermutationMode.LINEAR_MODE)
            timelineTotal += mo.getDuration();
        return timelineTotal;
    }

}
