/*
 * Turns a media object's effect infos into time-shifted EffectResource entries keyed by their
 * info, and reports whether the media is an unedited video. collectEffects rebuilds the map from a
 * target list, copies the kept infos into a source list, then applies filters to the given image
 * object. setTimeRange stores an offset and end limit and re-derives entries from the media
 * object's own list, dropping infos whose shifted span becomes empty. getResources returns the
 * current entries as a new list.
 */
package com.rd.vecore.models.internal;

import android.graphics.RectF;

import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.FlipType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.utils.internal.CoreUtils;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.ImageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * manage all effects apply on this media object
 */
public final class EffectResourceManager {
    /**
     * Keyed by effect info, so each info has at most one resource; collectEffects rebuilds it and
     * refreshResources updates it.
     */
    private Map<EffectInfo, EffectResource> resourceMap = new HashMap<>();
    private final MediaObject mediaObject;
    private List<AnimationEffects> animations;
    /**
     * Added to each ordinary effect's start and end; limitTime, when positive, caps the shifted
     * end.
     */
    private float timeOffset;
    private float limitTime;

    private EffectResourceManager() {
        mediaObject = null;
    }

    public EffectResourceManager(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    private void clearResources() {
        if (resourceMap == null)
            resourceMap = new HashMap<>();
        else
            resourceMap.clear();
    }

    /**
     * Example: offset 2, limit 5 and effect 1..4 give 3..5. With limit 2.5, the end 2.5 falls
     * before the start 3, so null is returned and the caller drops the effect.
     */
    private EffectResource createResource(EffectInfo effectInfo, Object... extraData) {
        float start = timeOffset + effectInfo.getStartTime();
        float end = timeOffset + effectInfo.getEndTime();
        if (limitTime > 0)
            end = Math.min(limitTime, end);
        return start<end?new EffectResource(effectInfo.getFilterId(), effectInfo.getEffectType(), start, end, extraData):null;
    }

    private void refreshResources() {
        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos != null) {
            EffectResource resource;
            for (int index = 0; index < effectInfos.size(); index++) {
                EffectInfo info = effectInfos.get(index);
                resourceMap.remove(info);
                EffectType effectType = info.getEffectType();
                // Speed-type effects, SLOW through REVERSE in enum order, keep their raw span with
                // no offset or limit and are never dropped.
                if (effectType.ordinal() >= EffectType.SLOW.ordinal()
                        && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                    resource = new EffectResource(-1, info.getEffectType(), info.getStartTime(), info.getEndTime());
                } else {
                    resource = createResource(info);
                }
                if (resource != null){
                    resourceMap.put(info, resource);
                }else {
                    // An info whose shifted span is empty is removed from the media object's own
                    // effect list, not only from the map.
                    mediaObject.getEffectInfos().remove(info);
                }
            }
        }
    }

    public List<AnimationEffects> getAnimations() {
        return animations;
    }

    public void setTimeRange(float timeOffset, float limit) {
        this.timeOffset = timeOffset;
        this.limitTime = limit;
        // With the private constructor there is no media object, so only the two values are
        // stored.
        if (mediaObject != null) {
            refreshResources();
        }
    }

    public void collectEffects(ArrayList<EffectInfo> targetEffectInfos, ArrayList<EffectInfo> sourceEffectInfos, ImageObject modObject) {
        // Old entries go first, so the map reflects only this call's target list.
        clearResources();
        // Empty or null input also resets the image object's filter type to 0 and skips applying
        // filters.
        if (targetEffectInfos == null || targetEffectInfos.size()<=0) {
            if (modObject != null)
                modObject.setFilterType(0);
            return;
        }
        int size = targetEffectInfos.size();
        for (int i = 0; i < size; i++) {
            EffectInfo effectInfo = targetEffectInfos.get(i);

            if (effectInfo == null)
                continue;

            // Infos with a filter id pass into the source list but get no map entry; only id -1
            // infos with a type become resources.
            if (-1 != effectInfo.getFilterId()) {
                sourceEffectInfos.add(effectInfo);
            } else if (effectInfo.getEffectType() != null) {
                EffectType effectType = effectInfo.getEffectType();
                EffectResource resource ;
                if (effectType.ordinal() >= EffectType.SLOW.ordinal()
                        && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                    resource = new EffectResource(-1, effectInfo.getEffectType(), effectInfo.getStartTime(), effectInfo.getEndTime());
                    sourceEffectInfos.add(effectInfo);
                    resourceMap.put(effectInfo, resource);
                } else {
                    // An ordinary effect whose shifted span is empty is left out of both the
                    // source list and the map.
                    resource = createResource(effectInfo);
                    if (resource != null) {
                        sourceEffectInfos.add(effectInfo);
                        resourceMap.put(effectInfo, resource);
                    }
                }

            }
        }
        // Runs once after all infos are sorted, using the media object's output aspect ratio.
        CoreUtils.applyFilters(modObject, mediaObject, mediaObject.getOutputAspectRatio());
    }

    public void setAnimations(List<AnimationEffects> animations) {
        this.animations = animations;
    }

    /**
     * get converted resources
     */
    public List<EffectResource> getResources() {
        // Always a new list, so callers can change it without touching the map; its order follows
        // the hash map.
        List<EffectResource> resources = new ArrayList<>();
        if (resourceMap != null && resourceMap.size() > 0 && resourceMap != null) {
            Set<Map.Entry<EffectInfo, EffectResource>> entrys = resourceMap.entrySet();
            if (entrys != null) {
                for (Map.Entry<EffectInfo, EffectResource> entry : entrys) {
                    if (entry == null)
                        continue;
                    EffectResource bean = entry.getValue();
                    if (bean != null)
                        resources.add(bean);
                }
            }
        }
        return resources;
    }

    /**
     * 是否是未经处理的视频
     */
    public boolean isPlainVideo() {
        // 1.是否是视频
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // 2.没有特效
            ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
            // Any effect info at all rules out a plain video; each check below returns false at
            // the first edit found.
            if (effectInfos != null && effectInfos.size() != 0) {
                return false;
            }
            // 3.没有翻转
            FlipType type = mediaObject.getFlipType();
            if (type != null && type != FlipType.FLIP_TYPE_NONE)
                return false;
            // 4.没有裁剪
            RectF rectF = mediaObject.getClipRectF();
            if (rectF != null && !rectF.isEmpty())
                return false;
            // 5.没有变速
            if (mediaObject.getSpeed() != 1 || mediaObject.getDuration() != mediaObject.getIntrinsicDuration())
                return false;
            // 6.没有旋转
            if (mediaObject.getAngle() != 0)
                return false;
            // 7.没有重新适配
            if (mediaObject.getAspectRatioFitMode() != null && mediaObject.getAspectRatioFitMode() != AspectRatioFitMode.KEEP_ASPECTRATIO)
                return false;
            // 8.没有卡点效果
            if (mediaObject.getAnimGroupList() != null && mediaObject.getAnimGroupList().size() != 0)
                return false;
            // 9.没有滤镜，或者只有一个无效滤镜
            List<VisualFilterConfig> filters = mediaObject.getFilterList();
            if (filters != null && filters.size() != 0) {
                // A single filter still counts as plain when isValid reports it invalid; two or
                // more filters never do.
                if (filters.size() != 1 || filters.get(0).isValid())
                    return false;
            }
            return true;
        } else {
            // Only the video media type can be plain.
            return false;
        }

    }

}
