/*
 * Describes a caption drawn from an image file: its path and pixel size, a timeline range, where
 * it is shown (a rectangle or four corner points), fade times, an optional CaptionAnimation, a
 * filter list and further animation objects. Instances come from a file path, from a media object
 * opened through EnhanceVideoEditor, by copying, or from a Parcel. writeToParcel emits a marker
 * string and a version ahead of the fields, and the Parcel constructor checks for that marker to
 * choose between the current layout and an older, shorter one. moveToDraft relocates the image
 * file into a directory and returns a copy that points at it.
 */
package com.rd.vecore.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AnimationObject;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.vecore.models.VisualFilterInterface;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 字幕
 *
 * <ul>
 * <b>特点</b>
 * <li>{@link #setShowRectangle(RectF)} </li>
 * <li>{@link #setCaptionAnimation(CaptionAnimation)} }特殊动画设置</li>
 * <li>{@link #setFadeInOut(float, float)} }设置轨道淡入淡出</li>
 * <li>支持滤镜{@link #changeFilter(int, float...)}  {@link #changeFilterList(java.util.List)}</li>
 * </ul>
 */
public class CaptionLiteObject implements Parcelable, VisualFilterInterface {
    /**
     * Image file path. The constructors accept either an existing file or a path starting with
     * "asset".
     */
    protected String path;
    /**
     * 字幕宽
     */
    private int width;
    /**
     * 字幕高
     */
    private int height;
    /**
     * Timeline bounds are stored exactly as setTimelineRange receives them; no order between start
     * and end is enforced.
     */
    private float timelineStart, timelineEnd;
    private RectF showRectF;
    /**
     * 淡入时长 ; 默认0.f
     */
    private float fadeInTime = 0;
    /**
     * 淡出时长; 默认0.f
     */
    private float fadeOutTime = 0;
    private CaptionAnimation captionAnimation;
    private List<VisualFilterConfig> filterList;
    /**
     * 标记对象
     */
    private Object tag = null;
    /**
     * 内部对象新增绑定
     */
    private Object internalObject = null;
    /**
     * 是否应用于遮罩,默认为false
     */
    private boolean appliedByMask = false;
    /**
     * 区别于{@link #showRectF}
     */
    private boolean showByRectF = true;
    /**
     * Corner points used when showByRectF is false. setShowPointFs stores the caller's objects,
     * while the copy constructor copies them into new PointF instances.
     */
    private PointF lt, rt, lb, rb;
    private List<AnimationObject> animationList;

    /**
     * Saves the start position and reads a string. When it equals the marker written by
     * writeToParcel, the rest follows the current layout; otherwise the position is rewound so
     * readLegacyParcel reads that first value again as the path.
     */
    protected CaptionLiteObject(Parcel in) {
        int sign = in.dataPosition();
        String txtSign = in.readString();
        if (TextUtils.equals(txtSign, "180724SubObj")) {
            // version
            in.readInt();
            String txt_path = in.readString();
            path = txt_path;
            width = in.readInt();
            height = in.readInt();
            timelineStart = in.readFloat();
            timelineEnd = in.readFloat();
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            fadeInTime = in.readFloat();
            fadeOutTime = in.readFloat();
            captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            filterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            appliedByMask = in.readByte() != 0;
            showByRectF = in.readByte() != 0;
            lt = in.readParcelable(PointF.class.getClassLoader());
            rt = in.readParcelable(PointF.class.getClassLoader());
            lb = in.readParcelable(PointF.class.getClassLoader());
            rb = in.readParcelable(PointF.class.getClassLoader());
            // A null list written by writeTypedList comes back as null here, so filterList and
            // animationList may stay null.
            animationList = in.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            // Legacy data carries no filters, mask flag, corner points or animation list, so those
            // keep their defaults: null filters, appliedByMask false, showByRectF true, null
            // points and a null animation list.
            in.setDataPosition(sign);
            readLegacyParcel(in);
        }
    }

    /**
     * 字幕
     *
     * @param context 上下文
     * @param path    路径
     */
    public CaptionLiteObject(Context context, String path) {
        // Opens the file as a media object only to read its size. Anything that is not a VisualM
        // is rejected, and the entry is recycled once width and height are taken.
        M entry = EnhanceVideoEditor.createMediaObject(context, path);
        if (entry == null || !(entry instanceof VisualM))
            throw new IllegalArgumentException("Invalid subtitle.");
        this.path = path;
        VisualM temp = (VisualM) entry;
        width = temp.getWidth();
        height = temp.getHeight();
        entry.recycle();
    }

    /**
     * 图片转为字幕对象
     *
     * @param path   path
     * @param width  宽
     * @param height 高
     */
    public CaptionLiteObject(String path, int width, int height, boolean appliedMask,
                             int colorType) {
        // changeFilter replaces any filter list with a single config built from colorType and the
        // parameter 0.2f.
        this(path, width, height);
        appliedByMask = appliedMask;
        changeFilter(colorType, 0.2f);
    }

    /**
     * 图片转为字幕对象
     *
     * @param path   path
     * @param width  宽
     * @param height 高
     */
    public CaptionLiteObject(String path, int width, int height) {
        // Rejects an empty path, and any path that neither starts with "asset" nor names an
        // existing file. Width and height are taken as given, not read from the file.
        if (TextUtils.isEmpty(path) || (!path.startsWith("asset") && !new File(path).exists()))
            throw new IllegalArgumentException("Invalid subtitle path.");
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /**
     * 拷贝构造
     *
     * @param src
     */
    public CaptionLiteObject(CaptionLiteObject src) {
        // Path, sizes, timeline and fade values are copied. showRectF, captionAnimation and
        // animationList are the same objects as in src, so changing one through either caption
        // affects both. Tag and the bound internal object are not carried over and stay null.
        this.path = src.getPath();
        this.width = src.getWidth();
        this.height = src.getHeight();
        this.timelineStart = src.getTimelineStart();
        this.timelineEnd = src.getTimelineEnd();
        this.showRectF = src.getShowRectF();
        this.fadeInTime = src.getFadeInTime();
        this.fadeOutTime = src.getFadeOutTime();
        this.captionAnimation = src.getCaptionAnimation();
        this.animationList = src.getAnimationList();
        this.showByRectF = src.isShowByRectF();
        if (src.lt != null)
            this.lt = new PointF(src.lt.x, src.lt.y);
        if (src.rt != null)
            this.rt = new PointF(src.rt.x, src.rt.y);
        if (src.lb != null)
            this.lb = new PointF(src.lb.x, src.lb.y);
        if (src.rb != null)
            this.rb = new PointF(src.rb.x, src.rb.y);
        appliedByMask = src.isAppliedByMask();
        try {
            // changeFilterList builds a fresh list, so the two captions hold separate lists that
            // share the same VisualFilterConfig elements. A null source list yields an empty list
            // here.
            changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示区域
     *
     * @param rectF ...
     */
    public CaptionLiteObject setShowRectangle(RectF rectF) {
        // Stores the caller's RectF as is and does not touch showByRectF, so after setShowPointFs
        // the corner points remain the chosen display mode.
        this.showRectF = rectF;
        return this;
    }

    /**
     * 四顶点。
     *
     * @param lt Left Top
     * @param rt Right Top
     * @param lb Left Bottom
     * @param rb Right Bottom
     */
    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        // Switches display to the four corner points, which are stored by reference rather than
        // copied.
        showByRectF = false;
        return this;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * 设置时间范围。
     *
     * @param begin ......
     * @param end   ......
     * @return 当前对象 ， 方便链式编程
     */
    public CaptionLiteObject setTimelineRange(float begin, float end) {
        this.timelineStart = begin;
        this.timelineEnd = end;
        return this;
    }


    /**
     * 设置淡入淡出
     *
     * @param fadein  时长
     * @param fadeout 时长
     * @return 当前对象 ， 方便链式编程
     */
    public CaptionLiteObject setFadeInOut(float fadein, float fadeout) {
        this.fadeInTime = fadein;
        this.fadeOutTime = fadeout;
        return this;
    }


    /**
     * 特殊动画设置，只允许一种
     *
     * @param animation CaptionAnimation
     * @return 当前对象 ， 方便链式编程
     */
    public CaptionLiteObject setCaptionAnimation(CaptionAnimation animation) {
        captionAnimation = animation;
        return this;
    }


    /**
     * @return the lt
     */
    public PointF getLt() {
        return lt;
    }

    /**
     * @return the rt
     */
    public PointF getRt() {
        return rt;
    }

    /**
     * @return the lb
     */
    public PointF getLb() {
        return lb;
    }

    /**
     * @return the rb
     */
    public PointF getRb() {
        return rb;
    }

    /**
     * 内部对象新增绑定
     */
    public void bindInternalObject(Object object) {
        this.internalObject = object;
    }

    /**
     * 内部绑定对象
     */
    public Object getBindInternalObject() {
        return internalObject;
    }

    @Deprecated
    private void readLegacyParcel(Parcel in) {
        // Reads the leading fields of the current layout, starting directly with the path and with
        // no marker or version. After the fade times, two ints must be consumed so that
        // captionAnimation is read from the right position.
        String txt_path = in.readString();
        path = txt_path;
        width = in.readInt();
        height = in.readInt();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        fadeInTime = in.readFloat();
        fadeOutTime = in.readFloat();
        // two legacy int fields, no longer used
        in.readInt();
        in.readInt();
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "CaptionLiteObject{" + "mCaptionAnimation=" + captionAnimation +
                ", mPath='" + path + '\'' + ", width=" + width + ", height=" + height + ", mStartTimeline=" + timelineStart +
                ", mEndTimeline=" + timelineEnd + ", showRectF=" + showRectF + ", mFadeIn=" + fadeInTime + ", mFadeOut=" + fadeOutTime +
                ", mFilterList=" + filterList + ", mTagObject=" +
                tag + ", mBindInternalObject=" + internalObject + ", mAppliedByMask=" + appliedByMask + ", mShowByRectF=" + showByRectF +
                ", mLt=" + lt + ", mRt=" + rt + ", mLb=" + lb + ", mRb=" + rb +
                ", mAnimationObjectList=" + animationList + '}';
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public float getFadeInTime() {
        return fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    public boolean isAppliedByMask() {
        return appliedByMask;
    }

    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        this.appliedByMask = appliedByMask;
        return this;
    }

    public boolean isShowByRectF() {
        return showByRectF;
    }


    /**
     * 设置标签
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 获取标签
     */
    public Object getTag() {
        return tag;
    }

    //region .............................扩展功能
    @Override
    public void changeFilter(int type, float... params) {
        // Each changeFilter variant replaces the whole list. An existing list is cleared and
        // reused, so a list previously returned by getFilterList sees the change.
        if (this.filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
        filterList.add(new VisualFilterConfig(type, params));
    }

    @Override
    public void changeFilter(VisualFilterConfig config) {
        if (this.filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
        // A null config leaves an empty list rather than null.
        if (null != config)
            this.filterList.add(config);
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> list) {
        if (this.filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
        // Copies the elements, not the list object. Null or empty input leaves an empty list.
        if (list != null && list.size() > 0)
            this.filterList.addAll(list);
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the internal list itself, which is null until a filter has been set or a
        // current-layout Parcel carried one.
        return filterList;
    }
    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker and version must come before the fields so the Parcel constructor can tell
        // this layout from the legacy one. The version is written here but ignored when read.
        dest.writeString("180724SubObj");
        final int version = 1;
        dest.writeInt(version);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(fadeInTime);
        dest.writeFloat(fadeOutTime);
        dest.writeParcelable(captionAnimation, flags);
        // Field order from here on must match the Parcel constructor exactly.
        dest.writeTypedList(filterList);
        dest.writeByte((byte) (appliedByMask ? 1 : 0));
        dest.writeByte((byte) (showByRectF ? 1 : 0));
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeTypedList(animationList);
    }


    public CaptionLiteObject moveToDraft(String dir) {
        // Returns null when dir does not exist.
        if (!FileUtils.isExist(dir))
            return null;

        // This is a plain substring test. A path such as /draft/a.png with dir /draft counts as
        // already inside, so only a copy is returned and the file is not touched.
        if (getPath().contains(dir))
            return new CaptionLiteObject(this);

        File in = new File(getPath());

        // The file keeps its name inside dir. This object's path is left as it was, and only the
        // returned copy points to the new location, or to the original path if the move fails.
        File temp = new File(dir, in.getName());
        // On success the file no longer exists at this object's path. For example, /sd/a.png moved
        // into /draft becomes /draft/a.png on the returned copy.
        if (!in.renameTo(temp))
            return new CaptionLiteObject(this);

        CaptionLiteObject md = new CaptionLiteObject(this);
        md.path = temp.getAbsolutePath();
        return md;
    }


    public List<AnimationObject> getAnimationList() {
        return animationList;
    }

    public void setAnimationList(List<AnimationObject> list) {
        this.animationList = list;
    }


    /**
     * Used by Parcel readers to rebuild instances through the Parcel constructor, which handles
     * both layouts.
     */
    public static final Creator<CaptionLiteObject> CREATOR = new Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel in) {
            return new CaptionLiteObject(in);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };
}
