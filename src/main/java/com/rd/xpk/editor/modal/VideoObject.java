/*
 * Video media object reported as type 3, built on ImageObject. Most settings live in native slots:
 * mix factor in 18, speed in 19 as hundredths, and audio type and audio filter type in the high
 * words of slots 20 and 4. Flag bits 4, 8, 16 and 32 are set by setAudioMute, enableRepeat,
 * enableForceSW and enablePreloading. Clip points are two parallel native arrays, with packed
 * rectangles in array 0 and times in array 1. Parceling adds hasAudio, the clip count and each
 * pair after the superclass data.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class VideoObject extends ImageObject {
    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            VideoObject mediaObject = new VideoObject();
            mediaObject.readFromParcel(source);
            return mediaObject;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };
    /**
     * Kept in a Java field rather than a native slot, so it is parceled and copied separately.
     */
    private boolean hasAudio;

    private VideoObject() {
    }

    /**
     * Defaults: mix factor 100, layout mode 1, audio type 0.
     */
    public VideoObject(int duration, int width, int height) {
        setIntrinsicDuration(duration);
        setWidth(width);
        setHeight(height);
        setMixFactor(100);
        setLayoutMode(1);
        setAudioType(0);
    }

    public VideoObject(VideoObject v) {
        super(v);
        this.hasAudio = v.hasAudio;
    }

    public VideoObject(String filePath, int duration, int width, int height, boolean hasAudio) {
        this(duration, width, height);
        setMediaFilePath(filePath);
        this.setHasAudio(hasAudio);
    }

    /**
     * Final and empty, so raw bytes cannot be set on a video object, even by a subclass.
     */
    @Override
    public final void setMediaSourceBytes(byte[] bytes, int offset, int length) {
    }

    /**
     * Final and empty, so zoom animation requests have no effect.
     */
    @Override
    public final void setDefaultZoomAnimation(boolean signal) {
    }

    public void addClipTime(Rect rect, int time) {
        // Both arrays get index -1, the same call readFromParcel uses for each pair. getClipTime
        // reads one index from each array, so the two must stay in step.
        native_setArrayData(0, -1, rectToLong(rect));
        native_setArrayData(1, -1, time);
    }

    @Override
    public M clone() {
        return new VideoObject(this);
    }

    public void enableForceSW(boolean enable) {
        if (enable)
            appendFlag(16L);
        else
            removeFlag(16L);
    }

    public void enablePreloading(boolean enable) {
        if (enable)
            appendFlag(32L);
        else
            removeFlag(32L);
    }

    public void enableRepeat(boolean enable) {
        if (enable)
            appendFlag(8L);
        else
            removeFlag(8L);

    }

    public boolean forceSWEnabled() {
        return existsFlag(16L);
    }

    public int getAudioFilterType() {
        return (int) (native_getLong(4) >> 32);
    }

    public int getAudioType() {
        return (int) (native_getLong(20) >> 32);
    }

    public int getClipListSize() {
        // Counts array 0 only.
        return native_getArrayDataSize(0);
    }

    public ClipPoint getClipTime(int index) {
        long l = native_getArrayData(0, index);
        int time = (int) native_getArrayData(1, index);
        return new ClipPoint(new RectF(longToRect(l)), time);
    }

    /**
     * The raw duration is divided by speed unless keepSpeed is set; speed 0 skips the division.
     * For example, 3000 at speed 1.5 gives 2000.
     */
    @Override
    public int getDuration(boolean keepSpeed) {
        if (keepSpeed || getSpeed() == 0)
            return super.getDuration(keepSpeed);
        return (int) (super.getDuration(keepSpeed) / getSpeed());
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return 3;
    }

    public int getMixFactor() {
        return native_getInteger(18);
    }

    public float getSpeed() {
        // Stored in hundredths, so 150 reads back as 1.5.
        return native_getInteger(19) / 100.0f;
    }

    @Override
    public Rect getValidClipRectangleStart() {
        // When the start rectangle is empty and clip points exist, the first clip rectangle,
        // rounded, is written into it.
        Rect r = getClipRectangleStart();
        if (r.isEmpty() && getClipListSize() > 0) {
            getClipTime(0).rectClip.round(r);
        }
        return r;
    }

    public boolean isAudioMute() {
        return existsFlag(4L);
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean preloadingEnabled() {
        return existsFlag(32L);
    }

    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Order matches writeToParcel: the hasAudio byte, the clip count, then rectangle and time
        // pairs, each appended to the native arrays.
        hasAudio = (parcel.readByte() == (byte) 1 ? true : false);
        int clipSize = parcel.readInt();
        for (int i = 0; i < clipSize; i++) {
            native_setArrayData(0, -1, parcel.readLong());
            native_setArrayData(1, -1, parcel.readLong());
        }
    }

    public boolean removeAllClipTimeList() {
        // Succeeds only if both removals return non-negative; if removing array 0 fails, array 1
        // is left untouched.
        return (native_removeArrayData(0) >= 0)
                && (native_removeArrayData(1) >= 0);
    }

    public boolean repeatEnabled() {
        return existsFlag(8L);
    }

    @Override
    public void setAngle(int angle) {
        super.setAngle(angle);
    }

    public void setAudioFilterType(int type) {
        // Keeps the low 32 bits of slot 4 and replaces the high ones with the type, so type 2
        // stores 2 << 32 plus the old low word; getAudioFilterType shifts it back down.
        native_setData(4, 4294967295L & native_getLong(4) | (long) type << 32);
    }

    public void setAudioMute(boolean mute) {
        if (mute)
            appendFlag(4L);
        else
            removeFlag(4L);
    }

    public boolean setAudioType(int type) {
        // Only 0, 1 and 2 are accepted; anything else returns false and keeps the old type.
        if (type < 0 || type > 2)
            return false;
        native_setData(20, 4294967295L & native_getLong(20) | (long) type << 32);
        return true;
    }

    public VideoObject setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
        return this;
    }

    public void setMixFactor(int i) {
        native_setData(18, i);
    }

    public boolean setSpeed(float speed) {
        // Accepts 0.2 to 5.0 inclusive and truncates to hundredths: 1.234 is stored as 123 and
        // reads back as 1.23.
        if ((speed < 0.2D) || (speed > 5.0F))
            return false;
        native_setData(19, (int) (speed * 100.0F));
        return true;
    }

    public String toString() {
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)", super.toString(), getSpeed(), getMixFactor());
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written after ImageObject's data, in the order readFromParcel expects; times are sent as
        // longs.
        int posListSize = getClipListSize();
        parcel.writeByte((byte) (hasAudio ? 1 : 0));
        parcel.writeInt(posListSize);
        for (int i = 0; i < posListSize; i++) {
            parcel.writeLong(native_getArrayData(0, i));
            parcel.writeLong(native_getArrayData(1, i));
        }
    }

    /**
     * A clip rectangle paired with its time, as returned by getClipTime.
     */
    public static class ClipPoint implements Parcelable {
        public static final Parcelable.Creator<ClipPoint> CREATOR = new Parcelable.Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel source) {
                return new ClipPoint(source);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
        public final RectF rectClip;
        public final int clipTime;


        public ClipPoint(RectF point, int t) {
            this.rectClip = point;
            this.clipTime = t;
        }

        protected ClipPoint(Parcel in) {
            // Reads the rectangle first and the time second, mirroring writeToParcel.
            this.rectClip = (RectF) in.readParcelable(Rect.class.getClassLoader());
            this.clipTime = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.rectClip, flags);
            dest.writeInt(this.clipTime);
        }
    }

}
