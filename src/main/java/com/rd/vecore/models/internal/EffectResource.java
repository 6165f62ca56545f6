/*
 * Holds one effect's type, filter id and time span on a media object, plus an optional data store
 * taken from the first extra argument. Spans can be tested for containment and overlap against
 * other resources. mergeWith widens this span to the union with a matching resource. getData and
 * setData pass through to the store when there is one; otherwise getData returns null and setData
 * does nothing.
 */
package com.rd.vecore.models.internal;

import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectResourceStore;
import com.rd.vecore.models.EffectType;

import java.util.Arrays;
import java.util.List;

/**
 * describe overlay effects apply on media object
 */
public final class EffectResource implements EffectResourceStore {
    /**
     * Set only when the first extra constructor argument is itself a store.
     */
    private EffectResourceStore resourceStore;
    private int filterId = -1;
    private EffectType effectType;
    private float startTime;
    private float endTime;
    private Object[] extraArgs;

    /**
     * Takes the span as stored in the info, with no offset or clipping; the store and extra
     * arguments stay null.
     */
    public EffectResource(EffectInfo effectInfo) {
        this.filterId = effectInfo.getFilterId();
        this.effectType = effectInfo.getEffectType();
        this.startTime = effectInfo.getStartTime();
        this.endTime = effectInfo.getEndTime();
    }

    public EffectResource(int filterId, EffectType effectType, float start, float end, Object... extraData) {
        this.filterId = filterId;
        this.effectType = effectType;
        this.startTime = start;
        this.endTime = end;
        this.extraArgs = extraData;
        // Only the first extra argument is checked: (store, x) attaches the store, but (x, store)
        // attaches nothing, though both are kept in extraArgs.
        if (extraData!=null&&extraData.length>0&&extraData[0]!=null&&extraData[0] instanceof EffectResourceStore){
            this.resourceStore = (EffectResourceStore) extraData[0];
        }
    }

    public EffectResource(EffectResource resource) {
        // Copies only id, type and span; with no varargs passed, the copy has no store and an
        // empty extraArgs array.
        this(resource.getFilterId(), resource.getEffectType(), resource.getStartTime(), resource.getEndTime());
    }

    public float getEndTime() {
        return endTime;
    }

    public int getFilterId() {
        return this.filterId;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * if the effect fully contains the parameter
     */
    public boolean covers(final EffectResource other) {
        // This span must be non-empty itself: 1..5 covers 2..4 and 1..5, but 3..3 covers nothing.
        return startTime < endTime && startTime <= other.getStartTime() && endTime >= other.getEndTime();

    }

    /**
     * if the effect overlaps any of the resources
     */
    public boolean covers(List<EffectResource> resources) {
        for (EffectResource resource : resources) {
            if (overlaps(resource)) {
                return true;
            }
        }
        return false;
    }

    public EffectResourceStore getResourceStore() {
        return resourceStore;
    }

    public float getStartTime() {
        return startTime;
    }

    @Override
    public Object getData() {
        return resourceStore != null ? resourceStore.getData() : null;
    }

    public EffectType getEffectType() {
        return effectType;
    }

    /**
     * try merge with other resource
     *
     * @param other the instance to merge
     * @return if can't merge
     */
    public boolean mergeWith(EffectResource other) {
        // A resource with a different type or filter id is left untouched and reported as not
        // merged (true).
        if (other.getEffectType() != getEffectType()
                || other.getFilterId() != getFilterId())
            return true;
        // Otherwise the span grows to the union. For example, 2..4 with 3..6 gives 2..6, and
        // disjoint spans such as 1..2 and 5..6 merge into 1..6.
        if (other.getStartTime() < startTime)
            startTime = other.getStartTime();

        if (other.getEndTime() > endTime)
            endTime = other.getEndTime();

        return false;
    }

    @Override
    public void setData(Object data) {
        if (resourceStore != null) {
            resourceStore.setData(data);
        }
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    /**
     * test if overlaps with other resource
     */
    public boolean overlaps(final EffectResource other) {
        // Open-interval test: spans that only touch, like 1..3 and 3..5, do not overlap.
        return startTime < other.getEndTime() && endTime > other.getStartTime();
    }

    /**
     * @return if any resource could not be merged
     */
    public boolean anyNotMerged(List<EffectResource> others) {
        boolean remains = false;
        // Keeps going after a mismatch, so every matching resource is still merged into this span.
        for (EffectResource other : others) {
            if (mergeWith(other))
                remains = true;
        }
        return remains;
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    @Override
    public String toString() {
        return "EffectResource{" +
                "mEffectType=" + effectType +
                ", nFilterId=" + filterId +
                ", mTimeStart=" + startTime +
                ", mTimeEnd=" + endTime +
                ", mResourceStore=" + resourceStore +
                ", extraArgs=" + Arrays.toString(extraArgs) +
                '}';
    }
}
