package com.rd.vecore.models;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionLiteObject;

import java.io.File;

/**
 * 此类已废，请使用{@link CaptionLiteObject}
 */
@Deprecated
public class SubtitleObject extends CaptionLiteObject {

    /**
     * @param context 上下文
     * @param path    字幕文件路径
     */
    public SubtitleObject(Context context, String path) {
        super(context, path);
    }

    /**
     * 拷贝构造函数
     *
     * @param source 源对象
     */
    public SubtitleObject(SubtitleObject source) {
        super(source);
    }

    public SubtitleObject(String path, int iVideoW, int iVideoH) {
        super(path, iVideoW, iVideoH);
    }

    /**
     * 构造函数 <br>
     * fontScale和x参数不被使用
     *
     * @param path      字幕xml文件路径
     * @param iVideoW   视频展示宽
     * @param iVideoH   视频展示高
     * @param fontScale 模板文字缩放比
     * @param x         模板x坐标
     */
    @Deprecated
    public SubtitleObject(String path, int iVideoW, int iVideoH, int fontScale, int x) {
        this(path, iVideoW, iVideoH);
    }

    /**
     * 构造函数
     *
     * @param path        字幕xml文件路径
     * @param iVideoW     视频展示宽
     * @param iVideoH     视频展示高
     * @param realTime    true表示xml文件内的节点都被识别
     * @param realReslolu 模板来源视频真实分辨率
     */
    public SubtitleObject(String path, int iVideoW, int iVideoH, boolean realTime, int realReslolu) {
        super(path, iVideoW, iVideoH, realTime, realReslolu);
    }

    @SuppressWarnings("unused")
    protected SubtitleObject(Parcel in) {
        super(in);
    }

    @Override
    public SubtitleObject moveToDraft(String draftPath) {
        if (FileUtils.isExist(draftPath)) {
            // A substring test. A path that already contains draftPath is treated as already in
            // the draft folder and is not moved.
            if (!(getPath()).contains(draftPath)) {
                File sourceFile = new File(getPath());
                File _file = new File(draftPath, sourceFile.getName());
                // The file is moved by rename. When the rename succeeds, the source path no longer
                // names it and the copy points at the new location.
                if (sourceFile.renameTo(_file)) {
                    SubtitleObject newObj = new SubtitleObject(this);
                    newObj.path = _file.getAbsolutePath();
                    return newObj;
                }
            }
            return new SubtitleObject(this);
        }
        return null;
    }

    @Override
    public SubtitleObject setAppliedByMask(boolean isAppliedByMask) {
        super.setAppliedByMask(isAppliedByMask);
        return this;
    }

    /**
     * 设置字幕动画
     *
     * @param captionAnimation {@link CaptionAnimation}
     * @return 自己
     * @see CaptionAnimation
     */
    @Override
    public SubtitleObject setCaptionAnimation(CaptionAnimation captionAnimation) {
        super.setCaptionAnimation(captionAnimation);
        return this;
    }

    /**
     * 设置动画入场和离场持续时长
     *
     * @param inTime  入场
     * @param outTime 离场
     * @return 自己
     */
    @Override
    public SubtitleObject setFadeInOut(float inTime, float outTime) {
        super.setFadeInOut(inTime, outTime);
        return this;
    }

    /**
     * 设置字幕在编辑框中的位置，是一个倾斜矩形
     *
     * @param upperLeft  左上
     * @param upperRight 右上
     * @param lowerLeft  左下
     * @param lowerRight 右下
     * @return 自己
     */
    @Override
    public SubtitleObject setShowPointFs(PointF upperLeft, PointF upperRight, PointF lowerLeft, PointF lowerRight) {
        super.setShowPointFs(upperLeft, upperRight, lowerLeft, lowerRight);
        return this;
    }

    /**
     * 设置字幕在编辑框中的位置
     *
     * @param rectF 字幕矩形
     * @return 自己
     * @see #setShowPointFs(PointF, PointF, PointF, PointF)
     */
    @Override
    public SubtitleObject setShowRectangle(RectF rectF) {
        super.setShowRectangle(rectF);
        return this;
    }

    /**
     * 设置字幕出场和退场时间
     *
     * @param timelineFrom 出场时间(秒)
     * @param timelineTo   退场时间(秒)
     * @return 自己
     */
    @Override
    public SubtitleObject setTimelineRange(float timelineFrom, float timelineTo) {
        super.setTimelineRange(timelineFrom, timelineTo);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only what CaptionLiteObject writes, so this type adds no fields to the parcel.
        super.writeToParcel(dest, flags);
    }

    /**
     * Rebuilds as SubtitleObject rather than the parent type, so overrides like moveToDraft still
     * return SubtitleObject.
     */
    public static final Creator<SubtitleObject> CREATOR = new Creator<SubtitleObject>() {
        @Override
        public SubtitleObject createFromParcel(Parcel source) {
            return new SubtitleObject(source);
        }

        @Override
        public SubtitleObject[] newArray(int size) {
            return new SubtitleObject[size];
        }
    };
}
