/*
 * A Parcelable group of keyframes placed on a media timeline, with trim values and an audio mute
 * flag. Instances come from the constructors, from a Parcel through CREATOR, or from clone, and
 * setAudioMute returns the group so calls can be chained. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyframes of one animation of a media, placed on the media's line from lineFrom to lineTo
 * (seconds).
 */
public class AnimationGroup implements Parcelable {
    private List<AnimationObject> animationObjectList;
    private float lineFrom;
    private float lineTo;
    private float trimStart;
    private float trimEnd;
    private boolean audioMute;

    /**
     * This leaves lineFrom and lineTo at 0, so getLineDuration gives 0.
     */
    public AnimationGroup(List<AnimationObject> animationObjectList) {
        this.animationObjectList = animationObjectList;
    }

    public AnimationGroup(float lineFrom, float lineTo, List<AnimationObject> animationObjectList) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.animationObjectList = animationObjectList;
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animationObjectList;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    /**
     * Example: lineFrom 1.5 and lineTo 4 give 2.5. The result is negative when lineTo is earlier
     * than lineFrom.
     */
    public float getLineDuration() {
        return lineTo - lineFrom;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public AnimationGroup setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
        return this;
    }

    /**
     * Whether there is at least one keyframe.
     */
    public boolean isValid() {
        // A null list also counts as invalid.
        return animationObjectList != null && !animationObjectList.isEmpty();
    }

    /**
     * Copies the group and its list; the keyframes themselves are shared.
     */
    @Override
    public AnimationGroup clone() {
        AnimationGroup copy = new AnimationGroup(lineFrom, lineTo,
                animationObjectList == null ? null : new ArrayList<>(animationObjectList));
        copy.trimStart = trimStart;
        copy.trimEnd = trimEnd;
        copy.audioMute = audioMute;
        return copy;
    }

    protected AnimationGroup(Parcel in) {
        // The read order is list, lineFrom, lineTo, trimStart, trimEnd, then the mute byte. A null
        // list written by writeTypedList reads back as null.
        animationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        lineFrom = in.readFloat();
        lineTo = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        audioMute = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(animationObjectList);
        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        // The flag travels as one byte, 1 for muted and 0 otherwise.
        dest.writeByte((byte) (audioMute ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    public static final Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(Parcel in) {
            return new AnimationGroup(in);
        }

        @Override
        public AnimationGroup[] newArray(int size) {
            return new AnimationGroup[size];
        }
    };
}
