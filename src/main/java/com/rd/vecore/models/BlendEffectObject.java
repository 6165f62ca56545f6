/*
 * Holds the settings for one blended effect clip: a media path, an optional separate mask path, a
 * time range, a type, a repeat flag, a filter type, a frame rate and a size. Callers build it with
 * a path and a type, then fill in the rest through setters, two of which return this for chaining.
 * writeToParcel and the Parcel constructor list the fields in the same order, because Parcel reads
 * are positional. The type enum travels as its ordinal, with -1 standing for null.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 特效抠图
 */
public class BlendEffectObject implements Parcelable {
    /**
     * Also serves as the mask source when maskMediaPath is empty; see isSameMediaPath.
     */
    private String mediaPath;// 视频文件，或保存分割结果的文件夹
    private String maskMediaPath;//如果设置此参数，则特效的黑白背景和前景不用同一视频,否则，用同一个视频

    /**
     * startTime and endTime give the span that getDuration reports as endTime minus startTime. No
     * order is enforced between them, so a reversed range yields a negative duration.
     */
    private float startTime;
    private float endTime;

    private EffectObjectType effectObjectType;
    private boolean repeat;

    /**
     * Public, and not written by writeToParcel, so an object rebuilt from a Parcel has it null.
     */
    public Object mTag; //用于存放业务层需要的东西，这里不干预

    private String filterType;

    /**
     * Stored exactly as given through setFPS, and zero until it is set.
     */
    private int fps;//初始fps
    private float width;
    private float height;

    protected BlendEffectObject(Parcel in) {
        mediaPath = in.readString();
        maskMediaPath = in.readString();
        int tmpEffectObjectType = in.readInt();
        // Maps the stored ordinal back to a constant, and -1 restores null. Reordering
        // EffectObjectType constants changes what previously written ordinals decode to.
        effectObjectType = tmpEffectObjectType == -1 ? null : EffectObjectType.values()[tmpEffectObjectType];
        startTime = in.readFloat();
        endTime = in.readFloat();
        repeat = in.readByte() != 0;
        filterType = in.readString();
        fps = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
    }

    public BlendEffectObject(String mediaPath, EffectObjectType effectObjectType) {
        this.mediaPath = mediaPath;
        this.effectObjectType = effectObjectType;
    }

    /**
     * For example, start 1.5 and end 4.0 give 2.5.
     */
    public float getDuration() {
        return endTime - startTime;
    }

    public EffectObjectType getEffectObjectType() {
        return effectObjectType;
    }

    public float getEndTime() {
        return endTime;
    }

    public int getFPS() {
        return fps;
    }

    public String getFilterType() {
        return filterType;
    }

    public float getHeight() {
        return height;
    }

    public String getMaskMediaPath() {
        return maskMediaPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getWidth() {
        return width;
    }

    public boolean isRepeat() {
        return repeat;
    }

    /**
     * 判断{@link #mediaPath}和{@link #maskMediaPath}是否为同一个路径<br/>
     * NOTE.区别于 {@link #equals(Object)}方法(此方法比较两个对象是否相同)
     *
     * @return 如果相同，返回true，否则返回false
     */
    public boolean isSameMediaPath() {
        boolean result;

        // A null or empty mask path counts as the same media, so the single path serves as both
        // foreground and mask. Otherwise the two strings are compared by content.
        if (TextUtils.isEmpty(maskMediaPath)) {
            result = true;
        } else {
            result = TextUtils.equals(maskMediaPath, mediaPath);
        }

        return result;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setFPS(int fps) {
        this.fps = fps;
    }

    public void setFilterType(String type) {
        filterType = type;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * 设置遮罩路径，如果和{@link #mediaPath}同一个就不用设置。
     *
     * @param maskMediaPath 遮罩路径
     * @return 自己. 方便链式编写。
     */
    public BlendEffectObject setMaskMediaPath(String maskMediaPath) {
        this.maskMediaPath = maskMediaPath;
        return this;
    }

    public BlendEffectObject setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
        return this;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeString(maskMediaPath);
        dest.writeInt(effectObjectType == null ? -1 : effectObjectType.ordinal());
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        // The boolean is stored as a byte, 1 or 0, matching the readByte() != 0 check in the
        // Parcel constructor.
        dest.writeByte((byte) (repeat ? 1 : 0));
        dest.writeString(filterType);
        dest.writeInt(fps);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public static final Creator<BlendEffectObject> CREATOR = new Creator<BlendEffectObject>() {
        @Override
        public BlendEffectObject createFromParcel(Parcel in) {
            return new BlendEffectObject(in);
        }

        @Override
        public BlendEffectObject[] newArray(int size) {
            return new BlendEffectObject[size];
        }
    };

    /**
     * 特效类型
     */
    public enum EffectObjectType {

        /**
         * Constants are parcelled by ordinal, so inserting one before an existing constant shifts
         * what earlier parcels decode to.
         */
        SCREEN,
        /**
         * 掩码抠图
         */
        MASK
    }
}
