/*
 * Describes one effect span: an EffectType, a GLSL filter id, a start and end time, and two free
 * objects, tag and data. clone copies each field into a new instance, sharing the tag and data
 * references. The parcel format opens with a header string, a version, the filter id and a kind
 * marker for the tag, followed by the type ordinal and the times. The reading constructor checks
 * for that header; if it is absent, it rewinds and reads only the type and the times.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EffectInfo implements Parcelable, EffectResourceStore {
    /**
     * Marker for "no filter id set", used as the default for filterId.
     */
    public static final int Unknown = -1;

    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    public EffectType getEffectType() {
        return effectType;
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    /**
     * Defaults to NONE rather than null; writeToParcel writes its ordinal.
     */
    private EffectType effectType = EffectType.NONE;//特效的类型
    /**
     * 特效ID，若不设置，就是Unknown
     */
    private int filterId = Unknown;//这个是GLSL特效的ID
    private float startTime;
    private float endTime;
    private Object tag;//标记对象，随手放点什么
    /**
     * Read and written through the EffectResourceStore overrides getData and setData. It is not
     * part of the parcel format, so an object read from a Parcel has it null.
     */
    private Object data;//这个给上面的来用。


    public EffectInfo() {
    }

    public EffectInfo(EffectType effectType) {
        this.effectType = effectType;
    }

    public EffectInfo(int filterId) {
        setFilterId(filterId);
    }


    @Override
    public EffectInfo clone() {
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.setFilterId(getFilterId());
        effectInfo.setTimeRange(getStartTime(), getEndTime());
        effectInfo.setEffectType(getEffectType());
        effectInfo.setData(getData());
        effectInfo.setTag(getTag());
        return effectInfo;
    }

    protected EffectInfo(Parcel in) {
        String headFlag = "181229EffectInfo";
        // The position is saved before the header is read, so that a parcel without the header can
        // be rewound and read from its start.
        int Flag = in.dataPosition();
        if (headFlag.equals(in.readString())) {
            // Read only to advance past the version number; the value is not used below.
            int version = in.readInt();//版本号
            filterId = in.readInt();
            int tag_type = in.readInt();
            // -200 marks a Parcelable tag and -201 a Serializable one. -202 means no tag was
            // written, which leaves tag null.
            switch (tag_type) {
                case -200: //Parcelable类型
                    tag = in.readParcelable(getClass().getClassLoader());
                    break;
                case -201: //Serializable类型
                    tag = in.readSerializable();
                    break;
                case -202: //其它
                    //NOTE 这里不支持其余类型
                    break;
            }
        } else {
            in.setDataPosition(Flag);//重置回原来位置
        }
        // Reached on both paths: after the header block, or after rewinding for data that begins
        // directly with the type ordinal.
        effectType = EffectType.values()[in.readInt()];
        startTime = in.readFloat();
        endTime = in.readFloat();
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    /**
     * 获取GLSL特效的ID
     *
     * @return 特效ID
     */
    public int getFilterId() {
        return filterId;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTimeRange(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "EffectInfo{" +
                "mEffectType=" + effectType +
                ", nFilterId=" + filterId +
                ", mStartTime=" + startTime +
                ", mEndTime=" + endTime +
                ", mTag=" + tag +
                ", mObject=" + data +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("181229EffectInfo");
        int version = 1;
        dest.writeInt(version);

        dest.writeInt(filterId);

        // Parcelable is checked before Serializable, so a tag that is both is written the
        // Parcelable way.
        if (tag instanceof Parcelable) {
            Parcelable parcelable = (Parcelable) tag;
            dest.writeInt(-200);
            dest.writeParcelable(parcelable, flags);
        } else if (tag instanceof Serializable) {
            Serializable serializable = (Serializable) tag;
            dest.writeInt(-201);
            dest.writeSerializable(serializable);
        } else {
            dest.writeInt(-202);
        }
        dest.writeInt(effectType.ordinal());
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
    }
}
