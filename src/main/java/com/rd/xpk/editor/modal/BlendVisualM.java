/*
 * Describes a visual media object that blends its media with a main-picture ImageObject or with a
 * timeline group, according to a blend type kept in an external property. The constructors check
 * the media paths and decide whether a main picture is created. applyOutputRectangle lets the
 * superclass apply the layout first, then hands the native handles of the main picture and the
 * group to native array data; recycle clears both of them. Copies and clones share the same child
 * objects. Parcelling writes a presence byte before each optional child, and readFromParcel reads
 * them back in the same order.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * 混合滤镜类。<br>
 * 根据混合类型，将媒体对象与主图片或子时间轴对象进行混合。
 */

public class BlendVisualM extends VisualM {
    /**
     * 使用Alpha通道的图片与视频
     */
    public final static int BLEND_TYPE_OVERLAY_ALPHA = 1;

    /**
     * 底片负冲
     */
    public final static int BLEND_TYPE_SCREEN = 2;

    /**
     * 正片负冲
     */
    public final static int BLEND_TYPE_SCREEN_REVERSE = 3;

    /**
     * 阈值
     */
    public final static int BLEND_TYPE_MASK = 4;

    /**
     * 反向阈值
     */
    public final static int BLEND_TYPE_MASK_REVERSE = 5;

    public final static int BLEND_TYPE_ADD = 6;

    /**
     * 该类型不支持设置时间范围
     */
    public final static int BLEND_TYPE_ACV_FILTER = 65536;

    // 主图片
    private ImageObject mainPicture;

    private MGroup timelineGroup;
    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {
        @Override
        public BlendVisualM createFromParcel(Parcel in) {
            BlendVisualM blendObject = new BlendVisualM();
            blendObject.readFromParcel(in);
            return blendObject;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }
    };

    /**
     * Used only by CREATOR, which fills every field from the parcel right after construction.
     */
    private BlendVisualM() {

    }

    /**
     * @param blendType
     * @param groupObject 子时间轴对象。
     */
    public BlendVisualM(int blendType, MGroup groupObject) {
        // Group mode: duration and size are zero and there is no media path, so the visual input
        // comes from the main picture and the group. A null groupObject throws a
        // NullPointerException when its timeline range is reset to 0..0.
        setIntrinsicDuration(0);
        setWidth(0);
        setHeight(0);
        setBlendType(blendType);
        setMediaFilePath((String)null);
        mainPicture = new ImageObject();
        mainPicture.setMediaFilePath("Main_Picture");
        this.timelineGroup = groupObject;
        this.timelineGroup.setTimelineRange(0, 0);
    }

    public BlendVisualM(int mixType, String mixWith) {
        // Passes a null media path, so a main picture is always created here; mixWith must be
        // non-null or the delegate throws.
        this(null, 0, 0, 0, mixType, mixWith);
    }

    /**
     * 底片负冲模式
     *
     * @param mixWith           媒体路径
     * @param intrinsicDuration
     * @param width
     * @param height
     */
    public BlendVisualM(String mixWith, int intrinsicDuration, int width, int height) {
        this(mixWith, intrinsicDuration, width, height, BLEND_TYPE_SCREEN, null);
    }

    /**
     * 其他模式
     *
     * @param mixWith           媒体路径
     * @param intrinsicDuration
     * @param width
     * @param height
     * @param mixType           阈值模式 , 底片负冲模式 , 正片负冲模式
     */
    public BlendVisualM(String mixWith, int intrinsicDuration, int width, int height, int mixType) {
        this(mixWith, intrinsicDuration, width, height, mixType, null);
    }

    /**
     * @param mediaPath
     * @param duration
     * @param width
     * @param height
     * @param mixType
     * @param mixWith   mixType是BLEND_TYPE_MASK或BLEND_TYPE_MASK_REVERSE时的阈值图片
     */
    public BlendVisualM(String mediaPath, int duration, int width, int height, int mixType, String mixWith) {

        setIntrinsicDuration(duration);
        setWidth(width);
        setHeight(height);
        setBlendType(mixType);
        setMediaFilePath(mediaPath);
        // The main picture exists only when there is no media path; otherwise it stays null, so
        // setBlendSourceFilterType returns false and native handle 0 is passed for it.
        if (mediaPath == null) {
            mainPicture = new ImageObject();
            mainPicture.setMediaFilePath("Main_Picture");
        }

        // Mask types need a source path: mixWith is preferred and mediaPath is the fallback. For
        // example, (null, 0, 0, 0, BLEND_TYPE_MASK, null) throws.
        if ((mixType == BLEND_TYPE_MASK) || (mixType == BLEND_TYPE_MASK_REVERSE)) {
            if (mixWith != null)
                setMediaSourcePath(1, 0L, mixWith);
            else if (mediaPath != null)
                setMediaSourcePath(1, 0L, mediaPath);
            else {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
        } else {
            // Other types only need one of the two paths to be non-null; mixWith is not stored in
            // this branch.
            if ((mediaPath == null) && (mixWith == null)) {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
        }
    }

    public BlendVisualM(BlendVisualM that) {
        super(that);
        // References are shared, not copied, so a copy and its source work on the same main
        // picture and group.
        this.mainPicture = that.mainPicture;
        this.timelineGroup = that.timelineGroup;
    }

    @Override
    public void recycle() {
        // Drops the child references and zeroes both native entries before the superclass frees
        // its own state.
        mainPicture = null;
        timelineGroup = null;
        native_setArrayData(2, 1, 0L);
        native_setArrayData(2, 2, 0L);
        super.recycle();
    }

    @Override
    public int getMediaObjectType() {
        // Refreshes the id from hashCode as a side effect of each call.
        setId(hashCode());
        return 6;
    }

    private void setBlendType(int blendType) {
        setExternalProperty(6, blendType);
    }

    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
    }

    @Override
    public boolean setTimeRange(int beginTime, int endTime) {
        // Time ranges are rejected for the ACV filter type.
        if (getBlendType() == BLEND_TYPE_ACV_FILTER)
            throw new IllegalArgumentException("Not supported!");
        return super.setTimeRange(beginTime, endTime);
    }

    @Override
    public boolean setTimelineRange(int beginTime, int endTime) {
        // Only rejects the case where both times are positive and end comes before begin, for
        // example (5000, 3000). Zero or negative values pass through to the superclass unchecked.
        if ((endTime > 0) && (beginTime > 0) && ((endTime - beginTime) < 0)) {
            throw new IllegalArgumentException("Timeline range invalid!");
        }
        return super.setTimelineRange(beginTime,endTime);
    }

    public boolean setBlendSourceFilterType(int filterType) {
        return setBlendSourceFilterType(filterType, null);
    }


    /**
     * Applies the filter to the main picture with the normal filter append turned off; returns
     * false when there is no main picture.
     */
    public boolean setBlendSourceFilterType(int filterType, FilterParams filterParams) {
        if (mainPicture != null) {
            mainPicture.setNeedAppendNormalFilter(false);
            mainPicture.setFilterType(filterType, filterParams);
            return true;
        }
        return false;
    }

    @Override
    public void applyOutputRectangle(int outputWidth, int outputHeight, EnhanceVideoEditor mc) {

        // The superclass runs first, then the child handles are set; a missing child is sent as 0.
        super.applyOutputRectangle(outputWidth, outputHeight, mc);
        // And finally, set the main input object is the simulated ImageObject object.
        native_setArrayData(2, 1, (mainPicture == null) ? 0L : mainPicture.
                m_lNativeHandle);


        native_setArrayData(2, 2, (timelineGroup == null) ? 0L : timelineGroup.
                m_lNativeHandle);
    }

    @Override
    public M clone() {
        return new BlendVisualM(this);
    }

    @Override
    public void addFilterType(int filterType, FilterParams filterParams, boolean autoRemovedAfterPlayback) {
        super.addFilterType(filterType, filterParams, autoRemovedAfterPlayback);
    }

    public int getBlendType() {
        return (int) getExternalProperty(6);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // A flag byte of 1 means a child follows. With 0 the field keeps its current value, which
        // is null for objects made by CREATOR.
        if (in.readByte() == 1) {
            this.mainPicture = in.readParcelable(ImageObject.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.timelineGroup = in.readParcelable(MGroup.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order, main picture then group, must match readFromParcel.
        if (mainPicture != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mainPicture, flags);
        } else
            dest.writeByte((byte) 0);
        if (timelineGroup != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(timelineGroup, flags);
        } else
            dest.writeByte((byte) 0);
    }
}
