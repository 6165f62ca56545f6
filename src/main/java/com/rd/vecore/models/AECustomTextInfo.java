/*
 * Immutable: the end time is set once at construction and has no setter.
 */
package com.rd.vecore.models;

/**
 * A custom text for an AE fragment; its focus range is stretched to end at getEndTime.
 */
public class AECustomTextInfo {
    private final float endTime;

    /**
     * @param endTime in seconds
     */
    public AECustomTextInfo(float endTime) {
        this.endTime = endTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
