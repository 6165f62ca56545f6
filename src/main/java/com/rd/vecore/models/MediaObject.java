/*
 * Describes one image or video file for the editing engine and keeps its editing settings. The
 * file is probed once when the object is built, and the engine object used for probing is recycled
 * straight away. Callers then set trim, timeline, speed, rotation, crop and display area, filters,
 * effects, masks, animation groups, blending and background through setters, most of which return
 * this for chaining. The engine later binds one ImageObject or a list of them; at that point
 * filters and effects are applied, and later filter, mix and music-filter changes are pushed to
 * the bound objects at once. State moves between components through the Parcelable form or through
 * clone().
 */
package com.rd.vecore.models;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.RdVECore;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.internal.EffectResourceManager;
import com.rd.vecore.utils.internal.CoreUtils;
import com.rd.vecore.utils.internal.ImageObjectHelper;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.AspectRatioProvider;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Media 对象
 */
public class MediaObject implements Parcelable, VisualFilterInterface, AspectRatioProvider {
    /**
     * Required by Parcelable; it hands each parcel to the protected Parcel constructor, so that
     * constructor and writeToParcel must agree field by field.
     */
    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    /**
     * 混合因子
     */
    public enum BlendFactorType {
        BLEND_GL_ZERO, BLEND_GL_ONE, BLEND_GL_SRC_ALPHA, BLEND_GL_ONE_MINUS_SRC_ALPHA
    }

    /**
     * 混合算法
     */
    public enum BlendEquationMode {
        EQUATION_GL_FUNC_ADD
    }

    /**
     * 内部图片对象
     */
    private ImageObject bindedImageObject;
    /**
     * Engine objects bound as a list. They are used in place of bindedImageObject: adding to this
     * list clears the single object, and binding a non-null single object clears the list.
     */
    private List<ImageObject> bindedImageObjects;
    /*
     * 是否混合
     */
    private boolean blendEnabled;
    /*
     * 渐变度
     */
    private int mixFactor = 50;
    /*
     * 是否单独控制渐变
     */
    private boolean independentMixFactor;
    /**
     * 播放速度
     */
    private float speed = 1f;
    /**
     * 旋转角度，以此角度为准
     */
    private int angle = 0;
    /**
     * 原始旋转角度，专给内部使用。内部角度取 angle+originalAngle
     */
    private int originalAngle = 0;
    /**
     * Read by getAspectRatioFitMode and stored in the parcel as an ordinal, with -1 standing for
     * null.
     */
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    /* 原始宽高 */
    private int widthInternal, heightInternal;
    /**
     * 显示区域，此值是百分比，{@link #setShowRectF(RectF)}
     */
    private RectF showRectF = new RectF();
    /**
     * Crop area. getDisAspectRatio uses it when the display rect is empty or is a 1x1 rect.
     */
    private RectF clipRectF = new RectF();
    private boolean audioMute = false;
    private int objectId = 0;
    /**
     * Length of the source as found when probing. setIntrinsicDuration, and for images
     * setTimelineRange, can change it later, and setTimeRange clamps trims against it.
     */
    private float intrinsicDuration = 0f;
    private Object tag = null;
    private float alpha = 1f;
    /**
     * The three blend settings default to src-alpha, one-minus-src-alpha and add.
     * setBlendParameters sets them; neither clone nor the parcel form carries them.
     */
    private BlendFactorType blendSrcFactor = BlendFactorType.BLEND_GL_SRC_ALPHA;
    private BlendFactorType blendDstFactor = BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA;
    private BlendEquationMode blendMode = BlendEquationMode.EQUATION_GL_FUNC_ADD;
    /**
     * 音乐类型滤镜
     */
    private MusicFilterType musicFilterType = null;
    /**
     * Created in every constructor with this object as owner; setEffectInfos sends effect lists
     * through it.
     */
    private final EffectResourceManager internalObj;
    private boolean showByRectF = true;// 默认使用RectF来决定显示区域
    /**
     * Null until setEffectInfos or a parcel with the marker header fills it. applyFilters reads it
     * only when it is non-null.
     */
    private ArrayList<EffectInfo> effectInfos = null;
    private boolean clearImageDefaultAnimation = false;
    private boolean backgroundVisible = true;
    /**
     * Must be one of the two ids that setBackgroundFilterType accepts; the default is one of them.
     */
    private int backgroundFilterType = 65548;
    private float backgroundFilterParam = 0.1f;
    /**
     * Zero until an engine object is bound. The bind methods set it from the layer aspect ratio,
     * and cleanBindedImageObjectInternal resets it to zero.
     */
    private float outputAspectRatio = 0f;// 输出比例
    private final String logTag = "MediaObject";

    private MaskObject maskObject;
    /**
     * Parcelled on its own, apart from animGroupList. setAnimationList wraps a list like this into
     * a single AnimationGroup and does not keep it here.
     */
    @Deprecated
    private List<AnimationObject> animationObjects;
    private List<AnimationGroup> animGroupList;
    /**
     * Four display corners set together by setShowPointFs. They are kept by reference, not copied,
     * and are used in place of showRectF when showByRectF is false.
     */
    private PointF lt;
    private PointF rt;
    private PointF lb;
    private PointF rb;

    /**
     * Used only by clone(). Every field keeps its default until clone copies values across.
     */
    private MediaObject() {
        internalObj = new EffectResourceManager(this);
    }

    /**
     * Probes the file through the engine and copies id, duration, type, audio flag, rotation and
     * size from the result. The mediaPath and internalObj assignments run only if no exception was
     * thrown.
     */
    public MediaObject(Context context, String mediaPath) throws InvalidArgumentException {
        M media = EnhanceVideoEditor.createMediaObject(context, mediaPath);
        try {
            if (media == null) {
                throw new InvalidArgumentException(mediaPath + " is not image or video");
            }
            // The suffix test is case-sensitive, so a path ending in "PNG" does not turn blending
            // on.
            if (mediaPath.endsWith("png")) {
                setBlendEnabled(true);
            }
            objectId = media.getId();
            // The engine's duration is divided by 1000 before it is stored. The trim range is then
            // set to cover the whole source, from 0 to that value.
            intrinsicDuration = media.getIntrinsicDuration() / 1000f;
            trimStart = 0f;
            trimEnd = intrinsicDuration;
            if (media instanceof VideoObject) {
                mediaType = MediaType.MEDIA_VIDEO_TYPE;
                hasAudio = ((VideoObject) media).isHasAudio();
            } else if (media instanceof ImageObject) {
                mediaType = MediaType.MEDIA_IMAGE_TYPE;
            } else {
                throw new InvalidArgumentException(mediaPath + " is not image or video");
            }
            // Rotation and size are read with an ImageObject cast for both image and video
            // results.
            originalAngle = ((ImageObject) media).getAngle();
            widthInternal = ((ImageObject) media).getIntrinsicWidth();
            heightInternal = ((ImageObject) media).getIntrinsicHeight();
        } finally {
            // Recycles the probed engine object whether probing succeeded or threw. Every value
            // needed from it has been copied before this point.
            if (media != null) {
                media.recycle();
            }
        }
        this.mediaPath = mediaPath;
        internalObj = new EffectResourceManager(this);
    }

    /**
     * Rebuilds an object from writeToParcel output and reads fields in exactly the order they were
     * written. A parcel may start with a marker string plus a version; without the marker, the
     * header fields keep their defaults and reading starts again from the saved position.
     */
    protected MediaObject(Parcel in) {

        int position = in.dataPosition();
        final String MARK = "181224mediaobj";
        if (MARK.equals(in.readString())) {//新版本有多读取
            int version = in.readInt();//版本号
            // Version 3 and later carry the clear-default-animation byte before the music filter
            // int, matching the order writeToParcel uses. Version 2 carries only the music filter.
            if (version >= 3) {
                clearImageDefaultAnimation = in.readByte() == 1;
            }
            if (version >= 2) {
                int temp = in.readInt();
                // Enum values travel as ordinals with -1 for null. Reordering MusicFilterType,
                // AspectRatioFitMode, FlipType or MediaType changes how existing parcels are read.
                musicFilterType = temp == -1 ? null : MusicFilterType.values()[temp];
            }
            effectInfos = in.createTypedArrayList(EffectInfo.CREATOR);
        } else {
            effectInfos = null;
            in.setDataPosition(position);//旧版本没有多写入，要重新定位索引
        }
        mediaPath = in.readString();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        hasAudio = in.readByte() != 0;
        mixFactor = in.readInt();
        speed = in.readFloat();
        int ration = in.readInt();
        // Goes through the setter, unlike the other fields, so any logic added to
        // setAspectRatioFitMode also runs when unparcelling.
        setAspectRatioFitMode(ration == -1 ? null : AspectRatioFitMode.values()[ration]);
        angle = in.readInt();
        originalAngle = in.readInt();
        ration = in.readInt();
        flipType = ration == -1 ? null : FlipType.values()[ration];
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        widthInternal = in.readInt();
        heightInternal = in.readInt();
        ration = in.readInt();
        mediaType = ration == -1 ? null : MediaType.values()[ration];
        audioMute = in.readByte() != 0;
        objectId = in.readInt();
        intrinsicDuration = in.readFloat();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        alpha = in.readFloat();
        filterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
        animationObjects = in.createTypedArrayList(AnimationObject.CREATOR);
        // Only Parcelable tags survive the round trip, because writeToParcel writes null for any
        // other tag.
        tag = in.readParcelable(getClass().getClassLoader());
        maskObject = in.readParcelable(MaskObject.class.getClassLoader());
        lt = (PointF) in.readParcelable(PointF.class.getClassLoader());
        rt = (PointF) in.readParcelable(PointF.class.getClassLoader());
        lb = (PointF) in.readParcelable(PointF.class.getClassLoader());
        rb = (PointF) in.readParcelable(PointF.class.getClassLoader());
        showByRectF = in.readByte() != 0;
        backgroundVisible = in.readByte() != 0;
        backgroundFilterType = in.readInt();
        backgroundFilterParam = in.readFloat();
        animGroupList = in.createTypedArrayList(AnimationGroup.CREATOR);
        // internalObj is created last so the new EffectResourceManager receives an object whose
        // fields are already filled.
        internalObj = new EffectResourceManager(this);
    }

    /**
     * Passes a null Context to the main constructor, which hands it on to
     * EnhanceVideoEditor.createMediaObject.
     */
    public MediaObject(String mediaPath) throws InvalidArgumentException {
        this(null, mediaPath);
    }


    /**
     * Keeps the same list instance when one exists and only empties it, creating a list on first
     * use.
     */
    private void clearFilterList() {
        if (filterList == null)
            filterList = new ArrayList<>();
        else
            filterList.clear();
    }

    /**
     * Static pass-through to the engine's M.getClipSrcRect, which writes its result into the
     * supplied rect.
     */
    public static void getClipSrcRect(int output_width, int output_height,
                                      float dis_aspectRatio, Rect rect) {
        M.getClipSrcRect(output_width, output_height, dis_aspectRatio,
                rect);
    }

    /**
     * Pushes the current filters and effects to whatever is bound. The single object goes through
     * CoreUtils.applyFilters, and each listed object receives the calls directly.
     */
    private void applyFilters() {
        // An empty or null filter list is replaced by a single config with id 0, so bound objects
        // always get at least one filter call.
        if (filterList == null || filterList.size() == 0) {
            filterList = new ArrayList<>();
            filterList.add(new VisualFilterConfig(0));
        }
        CoreUtils.applyFilters(bindedImageObject, this,
                outputAspectRatio);
        if (bindedImageObjects != null) {
            VisualM.FilterParams p = null;
            EffectInfo info = null;
            for (ImageObject surperObj : bindedImageObjects) {
                if (surperObj != null) {
                    // isFirst is true only for the first addFilterType call on each object;
                    // filters and effects share the flag. Example: filters [A, B] and one effect
                    // with id 5 give A(true), B(false), 5(false), then addFilterTypeFinished.
                    boolean isFirst = true;
                    for (int i = 0; i < filterList.size(); i++) {
                        VisualFilterConfig config = (VisualFilterConfig) filterList
                                .get(i);
                        surperObj.addFilterType(config.getId(), config.build(),
                                isFirst);
                        isFirst = false;
                    }
                    if (effectInfos != null) {
                        int count = effectInfos.size();
                        for (int i = 0; i < count; i++) {
                            info = effectInfos.get(i);
                            // Effects whose filter id is -1 are skipped.
                            if (info.getFilterId() != -1) {
                                // A timeline window is attached only when start is before end and
                                // end is above zero. Example: 1.0 to 2.0 gets a window; 2.0 to
                                // 1.0, or 0 to 0, gets default params that cover the whole clip.
                                if (info.getStartTime() < info.getEndTime()
                                        && info.getEndTime() > 0)
                                    p = new VisualM.FilterParams()
                                            .setTimelineRange(
                                                    ImageObjectHelper.toMillis(info
                                                            .getStartTime()),
                                                    ImageObjectHelper.toMillis(info
                                                            .getEndTime()));
                                else
                                    p = new VisualM.FilterParams();
                                surperObj.addFilterType(info.getFilterId(), p,
                                        isFirst);
                                isFirst = false;
                            }
                        }
                    }
                    // Sent once per object after all of its filter and effect calls.
                    surperObj.addFilterTypeFinished();
                }
            }
        }
    }

    /**
     * add AnimationGroup to MediaObject
     *
     * @param group AnimationGroup object
     * @return MediaObject Instance
     */
    public MediaObject addAnimationGroup(AnimationGroup group) {
        // Creates the list on first use; null groups and groups whose isValid() is false are
        // dropped without notice.
        if (animGroupList == null)
            animGroupList = new ArrayList<>();
        if (null != group && group.isValid())
            animGroupList.add(group);
        return this;
    }

    /**
     * Adds one engine object to the bound list and clears the single binding. Filters are not
     * applied here, unlike bindImageObjectInternal.
     */
    public void addBindedImageObjectInternal(
            ImageObject imageObject, float layerEditAspectRatio) {
        if (null == imageObject)
            return;
        if (null == bindedImageObjects) {
            bindedImageObjects = new ArrayList<>();
        }
        bindedImageObjects.add(imageObject);
        // The layer aspect ratio passes through CoreUtils.roundFloat with 2 before it is stored.
        // applyFilters and the filter calls read this stored value.
        outputAspectRatio = CoreUtils.roundFloat(layerEditAspectRatio, 2);
        bindedImageObject = null;
    }

    /**
     * Binds a single engine object and applies the current filters to it at once. Passing null
     * keeps any list binding and still runs applyFilters.
     */
    public void bindImageObjectInternal(ImageObject imageObject, float layerEditAspectRatio) {
        bindedImageObject = imageObject;
        outputAspectRatio = CoreUtils.roundFloat(layerEditAspectRatio, 2);
        if (bindedImageObject != null)
            bindedImageObjects = null;
        applyFilters();
    }

    /**
     * 改变单个滤镜
     *
     * @param filterId 滤镜id
     * @param params   滤镜参数
     */
    @Override
    public void changeFilter(int filterId, float... params) {
        // Replaces the whole filter list with one filter built from the id and params, then
        // reapplies.
        clearFilterList();
        filterList.add(new VisualFilterConfig(filterId, params));
        applyFilters();
    }

    /**
     * 改变单个滤镜
     *
     * @param filterConfig 滤镜
     */
    @Override
    public void changeFilter(VisualFilterConfig filterConfig) {
        // A null config leaves the list empty, so applyFilters falls back to the id 0 default.
        clearFilterList();
        if (null != filterConfig)
            filterList.add(filterConfig);
        applyFilters();
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> configs) {
        // Copies the non-null configs into this object's own list, so later edits to the caller's
        // list do not reach it. Passing null has the same effect as an empty list.
        clearFilterList();
        for (int i = 0; configs != null && i < configs.size(); i++) {
            VisualFilterConfig config = (VisualFilterConfig) configs.get(i);
            if (config != null)
                filterList.add(config);
        }
        applyFilters();
    }

    /**
     * 解除绑定的内部图片对象
     */
    public void cleanBindedImageObjectInternal() {
        // Drops both kinds of binding and zeroes outputAspectRatio. The engine objects themselves
        // are not touched.
        bindedImageObjects = null;
        bindedImageObject = null;
        outputAspectRatio = 0f;
    }

    /**
     * 清除动画组
     *
     * @return MediaObject Instance,for link call
     */
    public MediaObject clearAnimationGroup() {
        // Leaves an empty list, never null, so setAnimationList can add to it right after.
        if (null == animGroupList)
            animGroupList = new ArrayList<>();
        else
            animGroupList.clear();
        return this;
    }

    @Override
    public MediaObject clone() {
        // Builds a copy without any engine binding. Blend factors, independentMixFactor,
        // forceSWDecoder, outputAspectRatio and the deprecated animation list are not carried
        // over.
        MediaObject target = new MediaObject();
        target.setClipRectF(null != clipRectF ? new RectF(clipRectF) : null);
        target.setSpeed(speed);
        target.setAspectRatioFitMode(getAspectRatioFitMode());
        target.setShowRectF(null != showRectF ? new RectF(showRectF) : null);
        target.setMixFactor(mixFactor);
        target.setAngle(angle);
        target.originalAngle = originalAngle;
        target.setFlipType(flipType);
        target.setHasAudio(hasAudio);
        target.setAudioMute(audioMute);
        // The target's mediaType is still null at this point, so this only stores the duration and
        // does not reset trims.
        target.setIntrinsicDuration(intrinsicDuration);
        target.heightInternal = heightInternal;
        target.widthInternal = widthInternal;
        target.mediaPath = mediaPath;
        target.mediaType = mediaType;
        target.objectId = objectId;
        target.alpha = alpha;
        target.setTag(tag);
        // Runs after mediaType is copied. For an image with a positive timeline length, this
        // replaces the clone's intrinsic duration with that length, and the next line then clamps
        // the copied trims against it.
        target.setTimelineRange(timelineFrom, timelineTo);
        target.setTimeRange(trimStart, trimEnd);
        // The mask and rects are copied as new objects, while the four corner points are passed by
        // reference.
        target.setMaskObject(null != maskObject ? maskObject.clone() : null);
        // Goes through changeFilterList, so the clone gets its own list holding the same config
        // instances; an empty source list becomes the id 0 default.
        target.changeFilterList(getFilterList());
        target.setShowPointFs(lt, rt, lb, rb);
        target.showByRectF = showByRectF;
        target.backgroundVisible = backgroundVisible;
        target.setBackgroundFilterType(backgroundFilterType, backgroundFilterParam);
        target.blendEnabled = blendEnabled;
        //复制动画组
        if (null != animGroupList) {
            int size = animGroupList.size();
            for (int i = 0; i < size; i++) {
                target.addAnimationGroup(animGroupList.get(i).clone());
            }
        }
        // Sent through setEffectInfos, so the effects pass through the clone's own
        // EffectResourceManager.
        if (null != effectInfos)
            target.setEffectInfos(effectInfos);
        // Has no effect unless the copied mediaType is video.
        target.setMusicFilterType(musicFilterType);

        target.setClearImageDefaultAnimation(clearImageDefaultAnimation);
        return target;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * @return 获取设置的角度
     */
    public int getAngle() {
        return angle;
    }

    /**
     * 获取真实角度=angle+originalAngle
     *
     * @return 实际显示图像的角度
     */
    public int getAngleInternal() {
        // The sum is not normalised; for example, 270 plus 90 returns 360.
        return angle + originalAngle;
    }

    /**
     * @return MediaObject 动画组列表
     */
    public List<AnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * @return 背景滤镜参数
     */
    public float getBackgroundFilterParam() {
        return backgroundFilterParam;
    }

    public int getBackgroundFilterType() {
        return backgroundFilterType;
    }

    public BlendFactorType getBlendDstFactor() {
        return blendDstFactor;
    }

    public BlendEquationMode getBlendMode() {
        return blendMode;
    }

    public BlendFactorType getBlendSrcFactor() {
        return blendSrcFactor;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    /**
     * 获取显示比例值
     *
     * @param outAspectRatio 无法从显示区域、裁剪区域或宽高得出时使用的比例
     * @return 获取显示比例值
     */
    @Override
    public float getDisAspectRatio(float outAspectRatio) {
        // Picks the first usable source in order: display rect, then crop rect, then pixel size.
        // The result always goes through CoreUtils.roundFloat with 2.
        float ar = outAspectRatio;
        // A 1x1 display rect counts as full-frame and is skipped. Example: a rect from 0.1,0.1 to
        // 0.6,0.35 gives 0.5/0.25 = 2.0.
        if (!showRectF.isEmpty() && !(showRectF.width() == showRectF.height() && showRectF.width() == 1))
            ar = showRectF.width() / showRectF.height();
        else if (clipRectF.isEmpty()) {
            // With no size known, the caller's ratio is returned rounded.
            if (getWidth() == 0 || getHeight() == 0)
                return CoreUtils.roundFloat(outAspectRatio, 2);
            // getWidth and getHeight already allow for originalAngle, and this test also swaps
            // them for the user angle. Example: 1920x1080 with originalAngle 90 gives 1080x1920,
            // and with angle 90 the ratio is 1920/1080, about 1.78.
            if (getAngle() % 180 != 0)
                ar = (float) getHeight() / getWidth();
            else
                ar = (float) getWidth() / getHeight();
        } else
            ar = clipRectF.width() / clipRectF.height();
        return CoreUtils.roundFloat(ar, 2);
    }

    public float getDuration() {
        // Length after trim and speed. Example: trim 2 to 8 at speed 2 gives 3. Equal trim points
        // fall back to the full intrinsic duration.
        float duration = trimEnd - trimStart;
        if (duration == 0)
            duration = getIntrinsicDuration();
        return duration / speed;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        // Returns a new list each time, empty when no effects are set. The EffectInfo elements are
        // shared, not copied.
        ArrayList<EffectInfo> list = new ArrayList<>();
        if (null != effectInfos)
            list.addAll(effectInfos);
        return list;
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    public FlipType getFlipType() {
        return flipType;
    }

    /**
     * @return 按原始旋转角度换算后的高度
     */
    public int getHeight() {
        // Swaps in the stored width when the probed rotation is 90 or 270. The user-set angle is
        // not considered here.
        return originalAngle % 180 == 0 ? heightInternal : widthInternal;
    }

    /**
     * 内部使用的
     */
    public int getHeightInternal() {
        return heightInternal;
    }

    public int getId() {
        return objectId;
    }

    public EffectResourceManager getInternalObj() {
        return internalObj;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public PointF getLb() {
        return lb;
    }

    public float getLineDuration() {
        float v = timelineTo - timelineFrom;
        // Rounds the timeline length half-up to 3 decimals. Example: 1.0 to 3.5 gives 2.5.
        return new BigDecimal(v).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public PointF getLt() {
        return lt;
    }

    public MaskObject getMaskObject() {
        return maskObject;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * 获取媒体类型
     */
    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * 获取渐变度
     *
     * @return 渐变度
     */
    public int getMixFactor() {
        return mixFactor;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    /**
     * 获取原始的旋转角度，请勿调用此方法
     */
    public int getOriginalAngle() {
        return originalAngle;
    }

    public float getOutputAspectRatio() {
        return outputAspectRatio;
    }

    public PointF getRb() {
        return rb;
    }

    public PointF getRt() {
        return rt;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public float getSpeed() {
        return speed;
    }

    public Object getTag() {
        return tag;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /**
     * @return shown width
     */
    public int getWidth() {
        // Example: 1920x1080 stored with originalAngle 90 reports width 1080.
        return originalAngle % 180 == 0 ? widthInternal : heightInternal;
    }

    public int getWidthInternal() {
        return widthInternal;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isBackgroundVisiable() {
        return backgroundVisible;
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    /**
     * 是否清除默认动画
     */
    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    public boolean isForceSWDecoder() {
        // True when either the global RdVECore setting or this object's own flag is set.
        return RdVECore.isForceSWDecoder() || forceSWDecoder;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    /**
     * 是否独立控制渐变度
     */
    public boolean isIndependentMixFactor() {
        return independentMixFactor;
    }

    public boolean isShowByRectF() {
        return showByRectF;
    }

    /**
     * 把媒体文件复制到草稿目录
     *
     * @param dir 草稿目录
     * @return 指向草稿目录中文件的副本；目录不存在时返回 null
     */
    public MediaObject moveToDraft(String dir) {
        // Returns null when the draft directory does not exist. Otherwise it returns a clone,
        // never this object.
        if (FileUtils.isExist(dir)) {
            // A plain substring test: a path that already contains dir is treated as being inside
            // the draft and is not copied.
            if (!mediaPath.contains(dir)) {
                File file = new File(mediaPath);
                File dstFile = new File(dir, file.getName());
                // Copies into dir under the same file name. Only the clone points at the copy;
                // this object keeps its old path.
                FileUtils.syncCopyFile(file, dstFile, null);
                MediaObject target = clone();
                target.mediaPath = dstFile.getAbsolutePath();
                return target;
            } else {
                return clone();
            }
        }
        return null;
    }

    public MediaObject setAlpha(float alpha) {
        // Clamps to 0..1. Example: 1.4 is stored as 1, and -0.2 as 0.
        this.alpha = Math.min(1f, Math.max(0f, alpha));
        return this;
    }

    public MediaObject setAngle(int angle) {
        // Maps angles from -360 upward into 0..359. Example: -90 becomes 270 and 450 becomes 90,
        // but -450 stays -90.
        this.angle = (angle + 360) % 360;
        return this;
    }

    public MediaObject setAnimationList(List<AnimationObject> animationObjects) {
        clearAnimationGroup();
        // Clears any existing groups first. A non-empty list becomes one AnimationGroup; a null or
        // empty list leaves no groups.
        if (null != animationObjects && 0 < animationObjects.size())
            animGroupList.add(new AnimationGroup(animationObjects));
        return this;
    }

    public void setAspectRatioFitMode(
            AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
    }

    /**
     * 静音
     *
     * @param audioMute 是否静音
     */
    public MediaObject setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
        return this;
    }

    /**
     * 设置背景滤镜，参数不变
     *
     * @param filterId 背景滤镜id
     */
    public MediaObject setBackgroundFilterType(int filterId) {
        return setBackgroundFilterType(filterId, Float.NaN);
    }

    /**
     * 设置背景滤镜，只支持 FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK
     *
     * @param filterId 背景滤镜id
     * @param param    滤镜参数，限制在0~1；NaN 表示不设置
     */
    public MediaObject setBackgroundFilterType(int filterId, float param) {
        // Only these two ids are accepted. Any other id leaves both stored values as they were and
        // writes an error log.
        if (filterId == 65548
                || filterId == 65547) {
            backgroundFilterType = filterId;
            // NaN is stored as is; other values are clamped to 0..1. Example: 1.5 is stored as 1.
            backgroundFilterParam = Float.isNaN(param) ? Float.NaN : Math
                    .min(1f, Math.max(param, 0));
        } else {
            Log.e(logTag,
                    "setBackgroundFilterType failed,only support FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK");
        }
        return this;
    }

    /**
     * 需要配合
     * {@link #setAspectRatioFitMode(AspectRatioFitMode)} 使用
     *
     * @param backgroundVisiable 是否显示背景，默认显示
     * @see #setBackgroundFilterType(int)
     */
    public MediaObject setBackgroundVisiable(boolean backgroundVisiable) {
        this.backgroundVisible = backgroundVisiable;
        return this;
    }

    public void setBlendEnabled(boolean blend) {
        blendEnabled = blend;
    }

    public boolean setBlendParameters(
            BlendFactorType src) {
        return setBlendParameters(src, BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA);
    }

    public boolean setBlendParameters(BlendFactorType src,
                                      BlendFactorType dst) {
        return setBlendParameters(src, dst, BlendEquationMode.EQUATION_GL_FUNC_ADD);
    }

    /**
     * 设置混合参数
     *
     * @param src
     * @param dst
     * @param mode
     */
    public boolean setBlendParameters(BlendFactorType src,
                                      BlendFactorType dst, BlendEquationMode mode) {
        blendSrcFactor = src;
        blendDstFactor = dst;
        blendMode = mode;
        return true;
    }

    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }

    /**
     * 设置裁剪区域
     *
     * @param clip 裁剪区域
     */
    public MediaObject setClipRect(Rect clip) {
        // Stores a copy, so later changes to the caller's rect do not alter the crop.
        clipRectF = new RectF(clip);
        return this;
    }

    /**
     * @see MediaObject#setShowRectF
     * @see MediaObject#setClipRect
     */
    public MediaObject setClipRectF(RectF clip) {
        clipRectF = new RectF(clip);
        return this;
    }

    /**
     * 设置画面特效
     *
     * @param effectInfos
     */
    public void setEffectInfos(ArrayList<EffectInfo> effectInfos) {
        if (this.effectInfos == null)
            this.effectInfos = new ArrayList<>();
        else
            this.effectInfos.clear();
        // Clears the stored list first, then lets EffectResourceManager fill it from the given
        // list together with the single bound object.
        internalObj.collectEffects(effectInfos, this.effectInfos, bindedImageObject);
    }

    public MediaObject setFlipType(FlipType flipType) {
        this.flipType = flipType;
        return this;
    }

    public MediaObject setForceSWDecoder(boolean forceSWDecoder) {
        this.forceSWDecoder = forceSWDecoder;
        return this;
    }

    /**
     * 设置是否有音频
     *
     * @param hasAudio 是否有音频
     */
    public MediaObject setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
        return this;
    }

    /**
     * 是否单独控制渐变度
     *
     * @param independentMixFactor 是否单独控制渐变度，默认否
     */
    public MediaObject setIndependentMixFactor(boolean independentMixFactor) {
        this.independentMixFactor = independentMixFactor;
        return this;
    }

    /**
     * 设置时长，图片类型时同时重置裁剪区间
     *
     * @param intrinsicDuration 时长
     */
    public MediaObject setIntrinsicDuration(float intrinsicDuration) {
        this.intrinsicDuration = intrinsicDuration;
        // Only images reset trims to cover the new duration; a video keeps its trims as they are.
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            trimStart = 0f;
            trimEnd = this.intrinsicDuration;
        }
        return this;
    }

    /**
     * Set Mask Object
     *
     * @param maskObject MaskObject
     * @return MediaObject itself, support for linked functions
     * @see MaskObject
     */
    public MediaObject setMaskObject(MaskObject maskObject) {
        this.maskObject = maskObject;
        return this;
    }

    /**
     * 设置渐变度，并同步到已绑定的视频对象
     *
     * @param mixFactor 渐变度
     */
    public MediaObject setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        // Pushes the new value to the single bound object and to every bound object in the list,
        // but only to those that are VideoObjects.
        if (null != bindedImageObject
                && bindedImageObject instanceof VideoObject) {
            final VideoObject v = (VideoObject) bindedImageObject;
            v.setMixFactor(mixFactor);
        }
        if (null != bindedImageObjects && bindedImageObjects.size() > 0) {
            for (ImageObject surper : bindedImageObjects) {
                if (null == surper)
                    continue;
                if (null != surper && surper instanceof VideoObject) {
                    ((VideoObject) surper).setMixFactor(mixFactor);
                }
            }
        }
        return this;
    }

    /**
     * 设置音乐类型滤镜，仅对视频有效
     *
     * @param musicFilterType
     */
    public void setMusicFilterType(MusicFilterType musicFilterType) {
        // Calls are ignored for anything that is not a video, so an image keeps null here.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            this.musicFilterType = musicFilterType;
            if (null != this.bindedImageObject) {
                // A null type is stored as null, but the bound engine object receives
                // MUSIC_FILTER_NORMAL. Only the single bound object is updated, not the list.
                if (null == musicFilterType)
                    musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
                ((VideoObject) bindedImageObject).setAudioFilterType(musicFilterType
                        .ordinal());
            }
        }
    }

    /**
     * @see #setShowRectF
     * @param lt
     * @param rt
     * @param lb
     * @param rb
     * @return MediaObject Instance,for link call
     */
    public MediaObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        // Corner points and showRectF exclude each other through this flag; setShowRectF sets it
        // back to true.
        this.showByRectF = false;
        return this;
    }

    /**
     * 设置显示区域，此值是百分比
     *
     * @param rect 显示区域
     * @see MediaObject#setClipRect
     */
    public MediaObject setShowRectF(RectF rect) {
        // Keeps a copy of the rect and switches display back to rect mode.
        showRectF = new RectF(rect);
        showByRectF = true;
        return this;
    }

    public MediaObject setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    /**
     * You can set anything as tag
     *
     * @param tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * set trim area (0~intrinsic duration)
     *
     * @param trimStart
     * @param trimEnd
     */
    public MediaObject setTimeRange(float trimStart, float trimEnd) {
        // Both ends are capped at the intrinsic duration, with no lower bound and no ordering
        // check. Example: with duration 10, a range of 2 to 12 becomes 2 to 10.
        this.trimStart = Math.min(getIntrinsicDuration(), trimStart);
        this.trimEnd = Math.min(getIntrinsicDuration(), trimEnd);
        return this;
    }

    /**
     * 设置时间线；图片据此更新时长，视频据此调整裁剪结束时间
     *
     * @param timelineFrom
     * @param timelineTo
     */
    public MediaObject setTimelineRange(float timelineFrom, float timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        // Only a positive length changes duration or trims; a zero or reversed range just stores
        // the two values.
        float duration = this.timelineTo - this.timelineFrom;
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (duration > 0) {
                setIntrinsicDuration(duration);
            }
        } else if (mediaType == MediaType.MEDIA_VIDEO_TYPE) {
            if (duration > 0) {
                // For video, the trim end moves to match the timeline length. Example: duration
                // 10, trimStart 3 and timeline 0 to 5 give trimEnd 8, while timeline 0 to 9 gives
                // 10.
                trimEnd = Math.min(getIntrinsicDuration(), trimStart + duration);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return "MediaObject{" +
                "mMediaPath='" + mediaPath + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The marker and version must stay the same as the ones the Parcel constructor checks. The
        // version controls which optional header fields it reads.
        final String MARK = "181224mediaobj";
        parcel.writeString(MARK);
        parcel.writeInt(3);
        parcel.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        parcel.writeInt(musicFilterType == null ? -1 : musicFilterType
                .ordinal());
        // The header ends with effectInfos; everything after it follows the order the Parcel
        // constructor reads.
        parcel.writeTypedList(effectInfos);
        parcel.writeString(mediaPath);
        parcel.writeFloat(trimStart);
        parcel.writeFloat(trimEnd);
        parcel.writeByte((byte) (hasAudio ? 1 : 0));
        parcel.writeInt(mixFactor);
        parcel.writeFloat(speed);
        // Nullable enums are written as ordinals with -1 for null, which the reader turns back
        // into null.
        parcel.writeInt(aspectRatioFitMode == null ? -1
                : aspectRatioFitMode.ordinal());
        parcel.writeInt(angle);
        parcel.writeInt(originalAngle);
        parcel.writeInt(flipType == null ? -1 : flipType.ordinal());
        parcel.writeParcelable(showRectF, i);
        parcel.writeParcelable(clipRectF, i);
        parcel.writeInt(widthInternal);
        parcel.writeInt(heightInternal);
        parcel.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        parcel.writeByte((byte) (audioMute ? 1 : 0));
        parcel.writeInt(objectId);
        parcel.writeFloat(intrinsicDuration);
        parcel.writeFloat(timelineFrom);
        parcel.writeFloat(timelineTo);
        parcel.writeFloat(alpha);
        parcel.writeTypedList(getFilterList());
        parcel.writeTypedList(animationObjects);
        // Any tag that is not Parcelable is written as null and is lost on the other side.
        parcel.writeParcelable(tag instanceof Parcelable ? (Parcelable) tag : null, i);
        parcel.writeParcelable(maskObject, i);
        parcel.writeParcelable(lt, i);
        parcel.writeParcelable(rt, i);
        parcel.writeParcelable(lb, i);
        parcel.writeParcelable(rb, i);
        parcel.writeByte((byte) (showByRectF ? 1 : 0));
        parcel.writeByte((byte) (backgroundVisible ? 1 : 0));
        parcel.writeInt(backgroundFilterType);
        parcel.writeFloat(backgroundFilterParam);
        parcel.writeTypedList(animGroupList);
    }
    /** 滤镜列表 */
    private List<VisualFilterConfig> filterList;
    /**
     * Both timeline ends start at 0 and are set only through setTimelineRange or the parcel.
     */
    private float timelineFrom = 0;
    private float timelineTo = 0;
    /*
     * 指定视音频文件路径
     */
    private String mediaPath;
    /**
     * Set when probing or unparcelling, and null on a clone until copied. Trim and timeline
     * updates check it to choose between image and video rules.
     */
    private MediaType mediaType;
    private boolean hasAudio;
    /*
     * 开始时间
     */
    private float trimStart;
    /* 结束时间  */
    private float trimEnd;
    /**
     * Per-object flag; isForceSWDecoder also returns true when the global setting is on.
     */
    private boolean forceSWDecoder = false;
}
