/*
 * Describes a scene transition: its type, an optional title, a gray-alpha mask video path and a
 * duration. The setters for type, path and duration return this, so calls can be chained.
 * writeToParcel and the Parcel constructor share the same order: title, then the type ordinal or
 * -1 for null, then the path, then the duration.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Transition implements Parcelable {
    private TransitionType type;
    private String title;
    private String grayAlphaPath;
    /**
     * 1.0 unless setDuration or a parcel overrides it; neither constructor sets it.
     */
    private float duration = 1.0f;

    @SuppressWarnings("unused")
    public Transition(TransitionType type) {
        this.type = type;
    }

    public Transition(TransitionType type, String grayAlphaPath) {
        this.type = type;
        this.grayAlphaPath = grayAlphaPath;
    }

    protected Transition(Parcel in) {
        title = in.readString();
        int tmpType = in.readInt();
        // Decodes by ordinal, so the order of TransitionType constants must be the same as when
        // the parcel was written.
        type = tmpType == -1 ? null : TransitionType.values()[tmpType];
        grayAlphaPath = in.readString();
        duration = in.readFloat();
    }

    public float getDuration() {
        return duration;
    }

    /**
     * 获取灰度视频路径
     *
     * @return 灰度视频路径
     */
    public String getGrayAlphaPath() {
        return grayAlphaPath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 获取转场类型
     *
     * @return 转场类型
     */
    public TransitionType getType() {
        return type;
    }

    /**
     * 设置转场时长
     *
     * @param duration 转场时长
     */
    public Transition setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    /**
     * 设置mask视频
     *
     * @param grayAlphaPath 灰度视频路径
     */
    public Transition setGrayAlphaPath(String grayAlphaPath) {
        this.grayAlphaPath = grayAlphaPath;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置转场类型
     *
     * @param type 类型
     */
    public Transition setType(TransitionType type) {
        this.type = type;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Writes -1 for a null type, which the Parcel constructor turns back into null.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(grayAlphaPath);
        dest.writeFloat(duration);
    }

    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };
}
