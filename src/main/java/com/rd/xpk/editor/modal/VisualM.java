/*
 * Base for visual media items whose settings live in native data slots and flags of M: rotation,
 * show and clip rectangles, quad corners with timing, show angle and anchor, animation type,
 * transitions and background filter. Filters form a chain: addFilterType passes a FilterParams
 * through writeFilterParams and writeFilterEntry into the byte buffer in slot 201, and
 * filterTypeIds mirrors the ids in buffer order. The first entry's id is kept out of the buffer,
 * and addFilterTypeFinished copies it into the low 32 bits of slot 4. A run of addFilterType calls
 * therefore needs to end with that call, which setFilterType and applyOutputRectangle both make.
 * The layout mode is held both in a field and in external property 1, and is written to the parcel
 * after M's data.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.effect.shader.ParcelWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements AspectRatioProvider, OutputRectangleTarget {

    public static final long EP_FLAG_BLEND_ENABLED = 512L;
    /**
     * Indices passed to setExternalProperty; setLayoutMode uses the literal 1 for the layout mode
     * index.
     */
    protected static final int EP_INDEX_LAYOUT_MODE = 1;
    protected static final int EP_INDEX_GRAY_COLOR_RANGE = 2;
    protected static final int EP_INDEX_GRAY_CLIP = 3;
    protected static final int EP_INDEX_BACKGROUND_FILTER_CONFIG = 4;
    protected static final int EP_INDEX_BLEND_PARAMETERS = 5;
    protected static final int EP_INDEX_MAX = 5;
    /**
     * Ids below FILTER_TYPE_CUSTOM_START keep their adjustment keys and may gain a 65555 entry.
     * Ids above it lose those keys. On reset, ids at or above it get a normal entry first when
     * needAppendNormalFilter is set.
     */
    public static final int FILTER_TYPE_NORMAL = 0;
    public static final int FILTER_TYPE_GRAY = 1;
    public static final int FILTER_TYPE_SEPIA = 2;
    public static final int FILTER_TYPE_COLD = 3;
    public static final int FILTER_TYPE_WARM = 4;
    public static final int FILTER_TYPE_CUSTOM_START = 512;
    public static final int FILTER_TYPE_LOOKUP = 65537;
    public static final int FILTER_TYPE_DARK = 65547;
    public static final int FILTER_TYPE_GAUSSIAN_BLUR = 65548;
    public static final int FILTER_TYPE_COLOR_SEPARATION = 65551;
    public static final int FILTER_TYPE_SPOT_LIGHTS = 65552;
    public static final int FILTER_TYPE_VIGNETTE = 65553;
    public static final int FILTER_TYPE_PIXELATION = 65554;
    public static final int FILTER_TYPE_ECHO = 65557;
    public static final int FILTER_TYPE_DEWATERMARK = 65558;
    public static final int FILTER_TYPE_PENCIL_SKETCH = 65559;
    public static final int FILTER_TYPE_BEAUTIFY = 65549;
    protected static final int FILTER_TYPE_SKIN_BEAUTIFY = 65550;
    protected static final int FILTER_ID_EXTRA_BASE = 0x00010000;
    protected static final long EP_FLAG_FILTER_DISABLE = 1L;
    protected static final long EP_FLAG_AUDIO_MUTE = 4L;
    protected static final long EP_FLAG_REPEAT = 8L;
    protected static final long EP_FLAG_FORCE_SW = 16L;
    protected static final int EP_FLAG_SHIFT_VISUALM = 10;
    protected static final long EP_FLAG_PRELOADING = 32L;
    protected static final long EP_FLAG_VISIBILITY = 64L;
    protected static final long EP_FLAG_BLEND_ONE_MODE = 128L;
    protected static final long EP_FLAG_BACKGROUND_VISIABLE = 256L;
    protected static final long EP_FLAG_MERGE_MEDIA_LOAD = 1024L;
    public static final int CUSTOM_ACV_FILTER_ID_START = 256;
    /**
     * Java copy of external property 1, kept equal by setLayoutMode; it starts at 1 and is the
     * value the parcel carries.
     */
    private int layoutMode = 1;
    private MGroup parentGroup;
    /**
     * Read only when a chain is reset, in writeFilterEntry.
     */
    private boolean needAppendNormalFilter = true;
    /**
     * Ids of the filter chain in slot 201 order; index 0 is the head, whose id is not in the
     * buffer and reaches native code only through slot 4.
     */
    private List<Integer> filterTypeIds = new ArrayList<Integer>();

    public VisualM() {
        setMediaFilePath(null);
        setVisibility(true);
        // Pushes the field default of 1 into external property 1.
        setLayoutMode(getLayoutMode());
        setShowAngle(0, 0);
        setFilterDisable(false);
        this.setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE, 0);
        this.setExternalProperty(EP_INDEX_GRAY_CLIP, 0);
        this.setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, 0);
        this.setExternalProperty(EP_INDEX_BLEND_PARAMETERS, 0);
        // Must come before setBackgroundFilterType, which returns false without this flag; the
        // call below then stores dark with alpha 0.45, kept as 45 in the high word.
        setBackgroundVisiable(true);
        this.setBackgroundFilterType(FILTER_TYPE_DARK, 0.45f);
    }

    public VisualM(M m) {
        super(m);
        // Field initializers run after super(m), so layoutMode is still its default of 1 here. The
        // source's layout mode is taken when the source is a VisualM.
        setLayoutMode(m instanceof VisualM ? ((VisualM) m).getLayoutMode() : getLayoutMode());
    }

    /**
     * Appends one entry to the writer: an optional int id, then the FilterParams block. Returns
     * the id that belongs at the head of filterTypeIds when reset is true.
     */
    private int writeFilterEntry(int filterId, FilterParams filterParams, ParcelWriter parcelWriter, boolean reset,
                                 boolean disableDefault) {
        int retFilterId = filterId;
        boolean writeFilterId = true;
        if (reset) {
            filterTypeIds.clear();
            // On reset the list is cleared. Ids at or above 512 get a normal entry first when
            // enabled; it is built from a copy that keeps only the adjustment keys, so the
            // caller's object is not trimmed at this step.
            if (needAppendNormalFilter && filterId >= FILTER_TYPE_CUSTOM_START) {
                FilterParams tmpFilterParams = null;
                if (filterParams != null) {
                    tmpFilterParams = filterParams.copy();
                    tmpFilterParams.keepOnlyAdjustmentValues();
                }
                // The nested call clears the list again and, since 0 is below 512, writes the
                // normal entry's params without an id. disableDefault is true for ids above 512,
                // so no 65555 entry follows then.
                writeFilterEntry(FILTER_TYPE_NORMAL, tmpFilterParams, parcelWriter, true, filterId > FILTER_TYPE_CUSTOM_START);
                retFilterId = FILTER_TYPE_NORMAL;
            } else {
                // the first filter id is not written here, addFilterTypeFinished() stores it in native data slot 4
                writeFilterId = false;
            }
        }
        if (writeFilterId) {
            // A negative id is written and recorded as NORMAL; retFilterId still holds the value
            // passed in.
            if (filterId < 0) {
                filterId = FILTER_TYPE_NORMAL;
            }
            parcelWriter.write(filterId);
            filterTypeIds.add(filterId);
        }

        if (filterParams == null) {
            filterParams = new FilterParams();
        }

        // This changes the caller's object: ids above 512 (not 512 itself) lose brightness,
        // contrast, exposure, saturation, white balance and feather, and keep that loss after the
        // call.
        if (filterId > FILTER_TYPE_CUSTOM_START) {
            filterParams.removeAdjustmentValues();
        }

        filterParams.writeToParcel(parcelWriter);

        // For ids below 512 with a positive default value, a 65555 entry is appended with the same
        // params. That nested call strips the adjustment keys, since 65555 is above 512, and the
        // default key is removed afterwards, so both changes remain in the caller's object. A
        // missing key gives NaN, which fails the test.
        if (filterId < FILTER_TYPE_CUSTOM_START && !disableDefault) {
            float defaultValue = filterParams.getFloatValue(FilterParams.KEY_DEFAULT_OR_SHARPEN);
            if (defaultValue > 0.0f) {
                writeFilterEntry(65555, filterParams, parcelWriter, false, true);
                filterParams.remove(FilterParams.KEY_DEFAULT_OR_SHARPEN);
            }
        }

        // Example: setFilterType(65537) with prepending writes a normal block with no id, then
        // 65537 and its block. It returns 0, so the list becomes [0, 65537].
        return retFilterId;
    }

    /**
     * Opens a writer on the chain in slot 201, starting empty when reset is true or holding the
     * stored bytes otherwise.
     */
    private int writeFilterParams(int filterId, FilterParams filterParams, boolean reset) {
        ParcelWriter parcelWriter = ParcelWriter.obtain();
        try {
            if (reset) {
                native_setData(201, null);
            } else {
                // Append mode: the stored bytes are copied first so the new entry follows them.
                byte[] data = native_getByteArray(201);
                if (data != null && data.length > 0) {
                    parcelWriter.write(data, 0, data.length);
                }
            }

            return writeFilterEntry(filterId, filterParams, parcelWriter, reset, false);
        } finally {
            // Runs in finally, so slot 201 is rewritten and the writer recycled even when writing
            // an entry throws.
            native_setData(201, parcelWriter.marshall());
            parcelWriter.recycle();
        }

    }

    /**
     * Slot 11 holds the incoming transition id and slot 12 the outgoing one.
     */
    int getInTransitionId() {
        return native_getInteger(11);
    }

    void setInTransition(Transition2 mTrans) {
        native_setData(11, mTrans.getId());
    }

    public void addFilterType(int filterType) {
        addFilterType(filterType, (FilterParams) null);
    }

    public void addFilterType(int filterType, FilterParams filterParams) {
        addFilterType(filterType, filterParams, false);
    }

    /**
     * When the filter-disabled flag is set, every added filter becomes FILTER_TYPE_NORMAL, though
     * its params are still written.
     */
    public void addFilterType(int filterType, FilterParams filterParams, boolean reset) {
        if (isFitlerDisabled()) {
            filterType = FILTER_TYPE_NORMAL;
        }
        int finalFilterId = writeFilterParams(filterType, filterParams, reset);
        if (reset) {
            // The head id goes to index 0; without prepending it is the id passed in.
            filterTypeIds.add(0, finalFilterId);
        }
    }

    public void addFilterType(int filterType, boolean reset) {
        addFilterType(filterType, (FilterParams) null, reset);
    }

    /**
     * Closes the chain and publishes its head id; call it after the last addFilterType.
     */
    public void addFilterTypeFinished() {
        boolean originalFilterNeedAdd = false;
        long lColorAdjustCount = native_getArrayDataSize(5);
        if (lColorAdjustCount > 0) {
            byte[] paramBuffer = native_getByteArray(201);
            // Applies only when array 5 holds quad data. A 65556 entry is appended if there is no
            // buffer yet, or if the list is non-empty and its last id is not already 65556, so
            // repeated calls add it once. A buffer with an empty list adds nothing.
            if (null == paramBuffer || (filterTypeIds.size() > 0
                    && filterTypeIds.get(filterTypeIds.size() - 1) != 65556)) {
                originalFilterNeedAdd = true;
            }
        }
        if (originalFilterNeedAdd) {
            // With an empty list the entry is added as a reset, making 65556 the head.
            addFilterType(65556, null, filterTypeIds.size() == 0);
        }

        // Only the low 32 bits of slot 4 change; an empty list stores 0, which is
        // FILTER_TYPE_NORMAL.
        native_setData(4, (native_getLong(4) & 0xFFFFFFFF00000000l) | (filterTypeIds.size() > 0 ? filterTypeIds.get(0) : 0));
    }

    public void addShowQuad2AndTime(PointQuad showQuad, int timelinePosition) {
        addShowQuad2AndTime(showQuad, timelinePosition, 0);
    }

    public void addShowQuad2AndTime(PointQuad showQuad, int timelinePosition, int interpolation) {
        long value1 = 0l, value2 = 0l, value3 = 0l, value4 = 0l;
        // A null quad writes four zero corners.
        if (showQuad != null) {
            value1 = showQuad.getTopLeftRange();
            value2 = showQuad.getTopRightRange();
            value3 = showQuad.getButtomLeftRange();
            value4 = showQuad.getButtomRightRange();
        }

        // Corners go in the order top-left, top-right, bottom-left, bottom-right;
        // addFilterTypeFinished reads the size of array 5.
        native_setArrayData(5, -1, value1);
        native_setArrayData(5, -1, value2);
        native_setArrayData(5, -1, value3);
        native_setArrayData(5, -1, value4);

        if (timelinePosition >= 0) {
            // Position goes in the low 32 bits and interpolation in the high 32: position 1000
            // with interpolation 2 gives (2 << 32) | 1000. A negative position adds corners
            // without a time entry.
            long value = timelinePosition | ((long) interpolation << 32);
            native_setArrayData(6, -1, value);
        }
    }

    @Override
    public void applyOutputRectangle(int targetWidth, int targetHeight, EnhanceVideoEditor editor) {
        // Closes the filter chain first, then writes the parent handle again at array 2, index 0.
        addFilterTypeFinished();
        native_setArrayData(2, 0, this.parentGroup == null ? 0 : parentGroup.m_lNativeHandle);
    }

    public int getAngle() {
        return native_getInteger(20);
    }

    /**
     * Easing ordinal from the high 32 bits of slot 13, as packed by setAnimationType.
     */
    public Easing getAnimationInterpolation() {
        return Easing.valueOf((int) (native_getLong(13) >> 32));
    }

    /**
     * Animation type from the low 16 bits of slot 13.
     */
    public AnimationType getAnimationType() {
        return AnimationType.valueOf(native_getInteger(13) & 0xFFFF);
    }

    /**
     * Without a clip this uses the rotation-aware size: a 1920x1080 source at angle 90 gives
     * 1080/1920 = 0.5625. With a clip it uses the clip as stored, unrotated. Float division turns
     * a zero height into Infinity or NaN, not an exception.
     */
    public float getClipAspectRatio() {
        Rect rect = getValidClipRectangleStart();
        if (rect.isEmpty()) {
            return (float) getWidth() / getHeight();
        } else {
            return (float) rect.width() / rect.height();
        }
    }

    public Rect getClipRectangeEnd() {
        return longToRect(native_getLong(17));
    }

    public Rect getClipRectangleStart() {
        return longToRect(native_getLong(16));
    }

    /**
     * Layout mode 0 with a non-empty start show rectangle uses that rectangle's ratio, e.g.
     * 400x300 gives 1.333. Every other case falls back to getClipAspectRatio.
     */
    @Override
    public float getDisAspectRatio(float defaultRatio) {
        Rect showRectangle = getShowRectangleStart();
        if (getLayoutMode() == 0
                && !showRectangle.isEmpty()) {
            return (float) showRectangle.width() / showRectangle.height();
        }
        return getClipAspectRatio();
    }

    /**
     * Low 32 bits of slot 4, the head id stored by addFilterTypeFinished.
     */
    protected int getFilterType() {
        return (int) (native_getLong(4) & 0xFFFFFFFF);
    }

    protected String getGrayOrAPNGMediaFilePath() {
        return getMediaSourcePath(1);
    }

    @Override
    public int getHeight() {
        // At angles whose remainder by 180 is not 0, such as 90, 270 or -90, width and height
        // swap.
        return (getAngle() % 180 == 0) ? getIntrinsicHeight() : getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return super.getHeight();
    }

    public int getIntrinsicWidth() {
        return super.getWidth();
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public MGroup getParentGroup() {
        return parentGroup;
    }

    public PointF getShowAnchorPoint() {
        PointF pointF = new PointF();
        long value = native_getLong(22);
        value = (value >> 32);
        pointF.x = Float.valueOf((value >> 16) & 0x0000FFFF);
        pointF.y = Float.valueOf(value & 0x0000FFFF);
        // Decodes the anchor that setShowAngle stores in the high 32 bits. If either coordinate is
        // 5000 or more, both are divided by 10000, so the center 5000,5000 reads as 0.5,0.5.
        // Smaller values come back as stored.
        if (pointF.x >= 5000.0f || pointF.y >= 5000.0f) {
            pointF.x /= 10000.0f;
            pointF.y /= 10000.0f;
        }
        return pointF;
    }

    public int getShowAngleEnd() {
        int angle = (int) (native_getLong(22) & 0xFFFF);
        // The setter stores a negative angle as angle + 65535, and this reverses it: -30 is stored
        // as 65505 and read as 65505 - 65535 = -30.
        if (angle > 32767) {
            angle = angle - 65535;
        }
        return angle;
    }

    public int getShowAngleStart() {
        int angle = (int) ((native_getLong(22) >> 16) & 0xFFFF);
        if (angle > 32767) {
            angle = angle - 65535;
        }
        return angle;
    }

    public Rect getShowRectangleEnd() {
        return longToRect(native_getLong(15));
    }

    public Rect getShowRectangleStart() {
        return longToRect(native_getLong(14));
    }

    /**
     * Overridable; getClipAspectRatio goes through this rather than through getClipRectangleStart.
     */
    protected Rect getValidClipRectangleStart() {
        return getClipRectangleStart();
    }

    @Override
    public int getWidth() {
        return (getAngle() % 180 == 0) ? getIntrinsicWidth() : getIntrinsicHeight();
    }

    public boolean isBlendEnabled() {
        return existsFlag(EP_FLAG_BLEND_ENABLED);
    }

    public boolean isFitlerDisabled() {
        return existsFlag(EP_FLAG_FILTER_DISABLE);
    }

    public boolean isNeedAppendNormalFilter() {
        return this.needAppendNormalFilter;
    }

    public boolean isVisibility() {
        return existsFlag(EP_FLAG_VISIBILITY);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Reads in the order writeToParcel wrote, M's data then the layout mode; setLayoutMode
        // also refreshes external property 1.
        setLayoutMode(parcel.readInt());
    }

    @Override
    public void recycle() {
        // Detaches from the parent group before M's recycle runs.
        if (parentGroup != null) {
            parentGroup.removeChild(this);
        }
        super.recycle();
    }

    public boolean removeShowQuad2List() {
        // Both removals run; the result is true only if each returns a non-negative value.
        boolean isRemove1 = native_removeArrayData(5) >= 0;
        boolean isRemove2 = native_removeArrayData(6) >= 0;
        return isRemove1 && isRemove2;
    }

    public void setAPNGMediaFilePath(String value) {
        setMediaSourcePath(1, 0L, value);
    }

    public void setAngle(int value) {
        // Rounds toward zero to a multiple of 90 (135 becomes 90, -100 becomes -90); only the low
        // 32 bits of slot 20 are replaced.
        value = ((value / 90) * 90);
        native_setData(20, (native_getLong(20) & 0xFFFFFFFF00000000l) | (value & 0xFFFFFFFFL));
    }

    public void setAnimationType(AnimationType animationType) {
        setAnimationType(animationType, Easing.LINER);
    }

    public void setAnimationType(AnimationType animationType, Easing easing) {
        // Type ordinal in the low bits and easing ordinal in the high 32 bits of slot 13, the same
        // split the getters decode.
        long b = ((long) easing.ordinal()) << 32;
        native_setData(13, (animationType.ordinal() | b));
    }

    public boolean setBackgroundFilterType(int backgroundFilterId, float filterAlpha) {
        // Returns false with nothing changed unless the background-visible flag is set, and for
        // any id other than dark or Gaussian blur.
        if (!existsFlag(EP_FLAG_BACKGROUND_VISIABLE)) {
            return false;
        }
        if (backgroundFilterId == FILTER_TYPE_DARK ||
                backgroundFilterId == FILTER_TYPE_GAUSSIAN_BLUR) {
            long v1 = (backgroundFilterId & 0xFFFFFFFF);
            if (Float.isNaN(filterAlpha)) {
                filterAlpha = 0.45f;
            }
            // Alpha is stored as a whole percent in the high 32 bits with the id in the low 32;
            // 0.45 gives 45, and fractions of a percent are truncated. NaN falls back to 0.45.
            long v2 = ((((long) (filterAlpha * 100)) << 32) & 0xFFFFFFFF00000000l);
            setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, v1 | v2);
            // Slot 4 is written again from its current filter type.
            native_setData(4, (native_getLong(4) & 0xFFFFFFFF00000000l) | getFilterType());
            return true;
        }
        return false;
    }

    public void setBackgroundVisiable(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_BACKGROUND_VISIABLE);
        } else {
            removeFlag(EP_FLAG_BACKGROUND_VISIABLE);
        }

    }

    public void setBlendEnabled(boolean isEnable) {
        if (isEnable) {
            appendFlag(EP_FLAG_BLEND_ENABLED);
        } else {
            removeFlag(EP_FLAG_BLEND_ENABLED);
        }
    }

    public void setBlendOneMode(boolean isEnable) {
        if (isEnable) {
            appendFlag(EP_FLAG_BLEND_ONE_MODE);
        } else {
            removeFlag(EP_FLAG_BLEND_ONE_MODE);
        }
    }

    public void setClipRectangle(Rect clipRect, Rect animationClipRect) {
        native_setData(16, clipRect == null ? 0 : rectToLong(clipRect));
        // Reads the current animation type, so setAnimationType must come first for the end clip
        // to default. For any type past static, a null or empty end clip becomes a copy of a
        // non-empty start clip.
        if (getAnimationType().ordinal() > AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()
                && clipRect != null && !clipRect.isEmpty()) {
            if (animationClipRect == null || animationClipRect.isEmpty()) {
                animationClipRect = new Rect(clipRect);
            }
        }
        native_setData(17, animationClipRect == null ? 0 : rectToLong(animationClipRect));
    }

    public void setFilterDisable(boolean disable) {
        if (disable) {
            appendFlag(EP_FLAG_FILTER_DISABLE);
        } else {
            removeFlag(EP_FLAG_FILTER_DISABLE);
        }
    }

    public void setFilterType(int filterType) {
        setFilterType(filterType, (FilterParams) null);
    }

    public void setFilterType(int filterType, FilterParams filterParams) {
        addFilterType(filterType, filterParams, true);
        addFilterTypeFinished();
    }

    public void setGrayMediaFilePath(String mediaFilePath, int color1, int color2, Rect clipRect) {
        setMediaSourcePath(1, 0L, mediaFilePath);
        // Bit 32 is set; the low byte of color1 goes in bits 8-15 and the low byte of color2 in
        // bits 0-7. Colors 0x12 and 0x34 give 0x100001234.
        setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE, 0x100000000L | ((color1 << 8) & 0xff00) | (color2 & 0xff));
        setExternalProperty(EP_INDEX_GRAY_CLIP, rectToLong(clipRect));
    }

    public void setLayoutMode(int value) {
        layoutMode = value;
        // The field and the property must stay equal, because writeToParcel writes the field.
        setExternalProperty(1, value);
    }

    public VisualM setNeedAppendNormalFilter(boolean needAppendNormalFilter) {
        // Matters only if set before setFilterType or a reset addFilterType.
        this.needAppendNormalFilter = needAppendNormalFilter;
        return this;
    }

    protected VisualM setParentGroup(MGroup group) {
        this.parentGroup = group;
        // Writes the parent's native handle at array 2, index 0, or 0 for no parent.
        native_setArrayData(2, 0, this.parentGroup == null ? 0 : parentGroup.m_lNativeHandle);
        return this;
    }

    public void setShowAngle(int angle) {
        setShowAngle(angle, new PointF(0.5f, 0.5f));
    }

    public void setShowAngle(int startAngle, int endAngle) {
        setShowAngle(startAngle, endAngle, new PointF(0.5f, 0.5f));
    }

    public void setShowAngle(int startAngle, int endAngle, PointF anchorPoint) {
        long value = 0;
        // Angles take 16-bit fields, with negatives stored as angle + 65535: end in bits 0-15,
        // start in bits 16-31.
        value |= endAngle < 0 ? endAngle + 65535 : endAngle;
        value |= ((long) (startAngle < 0 ? startAngle + 65535 : startAngle)) << 16;
        long anchor;
        if (anchorPoint.x >= 0 && anchorPoint.x <= 1.0f
                && anchorPoint.y >= 0 && anchorPoint.y <= 1.0f) {
            // Coordinates in 0..1 are scaled by 10000, with x in bits 48-63 and y in bits 32-47 of
            // the final value; 0.25 becomes 2500.
            anchor = (((long) (anchorPoint.x * 10000)) << 16) | ((long) (anchorPoint.y * 10000));
        } else if (anchorPoint.x <= 4999 && anchorPoint.y <= 4999 && anchorPoint.x >= 0 && anchorPoint.y >= 0) {
            // Otherwise coordinates from 0 to 4999 are stored truncated, so (0.5, 3) stores (0,
            // 3). Anything else, including negatives, falls back to the center.
            anchor = (((long) anchorPoint.x) << 16) | ((long) anchorPoint.y);
        } else {
            // center (0.5, 0.5) scaled by 10000
            anchor = (5000L << 16) | 5000L;
        }
        value |= anchor << 32;

        native_setData(22, value);
    }

    public void setShowAngle(int angle, PointF anchorPoint) {
        setShowAngle(angle, angle, anchorPoint);
    }

    /**
     * Replaces rather than appends: both quad arrays are cleared, and -1 skips the time entry.
     */
    public void setShowQuad2(PointQuad showQuad) {
        this.removeShowQuad2List();
        addShowQuad2AndTime(showQuad, -1, 0);
    }

    @Override
    public void setShowRectangle(Rect start, Rect end) {
        super.setShowRectangle(start, end);
    }

    /**
     * Offsets are dropped; behaves as the two-argument form.
     */
    @Deprecated
    public void setShowRectangle(Rect start, Rect end, int offsetX, int offsetY) {
        setShowRectangle(start, end);
    }

    @Override
    public void setShowRectangle(RectF start, RectF end) {
        super.setShowRectangle(start, end);
    }

    @Deprecated
    public void setShowRectangle(RectF start, RectF end, int offsetX, int offsetY) {
        setShowRectangle(start, end);
    }

    public VisualM setVisibility(boolean visibility) {
        if (visibility) {
            appendFlag(EP_FLAG_VISIBILITY);
        } else {
            removeFlag(EP_FLAG_VISIBILITY);
        }
        return this;
    }

    int getOutTransitionId() {
        return native_getInteger(12);
    }

    void setOutTransition(Transition2 mTrans) {
        native_setData(12, mTrans.getId());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after M's data, where readFromParcel reads it back.
        dest.writeInt(layoutMode);
    }

    /**
     * Start, end and easing of one parameter; getValue returns only the start, which is what
     * getFloatValue reads.
     */
    static class FilterValue<T> {
        private T start;
        private T end;
        private Easing interpolation;

        FilterValue(T start, T end, Easing easing) {
            this.interpolation = easing;
            this.start = start;
            this.end = end;
        }

        public T getValue() {
            return this.start;
        }

        public void writeToParcel(ParcelWriter parcelWriter) {
            parcelWriter.write(start);
            parcelWriter.write(end);
            // A null easing is written as ordinal 0.
            parcelWriter.write(interpolation != null ? interpolation.ordinal() : 0);
        }
    }

    static class PointFilterValue extends FilterValue<Point> {
        PointFilterValue(Point start, Point end, Easing easing) {
            super(start, end, easing);
        }
    }

    static class PointFFilterValue extends FilterValue<PointF> {
        PointFFilterValue(PointF start, PointF end, Easing easing) {
            super(start, end, easing);
        }
    }

    static class RectFilterValue extends FilterValue<Rect> {
        RectFilterValue(Rect start, Rect end, Easing easing) {
            super(start, end, easing);
        }
    }

    static class RectFFilterValue extends FilterValue<RectF> {
        RectFFilterValue(RectF start, RectF end, Easing easing) {
            super(start, end, easing);
        }
    }

    static class FloatFilterValue extends FilterValue<Float> {
        FloatFilterValue(float start, float end, Easing easing) {
            super(start, end, easing);
        }
    }

    static class IntFilterValue extends FilterValue<Integer> {
        IntFilterValue(int start, int end, Easing easing) {
            super(start, end, easing);
        }
    }

    /**
     * Builds the block for one filter entry: keyed values with start, end and easing, string
     * paths, and a timeline range. writeToParcel emits the block that writeFilterEntry places
     * after each id.
     */
    public static final class FilterParams {
        public static final String KEY_BRIGHTNESS = "brightness";
        public static final String KEY_EXPOSURE = "exposure";
        public static final String KEY_CONTRAST = "contrast";
        public static final String KEY_DEFAULT_OR_SHARPEN = "default";
        public static final String KEY_SATURATION = "saturation";
        public static final String KEY_WHITEBLANCE = "whiteblance";
        public static final String KEY_FEATHER_X = "feather";
        public static final String KEY_PENCIL_TYPE = "pencilType";
        public static final String KEY_PENCIL_CHROMA = "chroma";
        public static final String KEY_PENCIL_LINESIZE = "lineSize";
        public static final String KEY_PENCIL_HATCHINGSIZE = "hatchingSize";
        public static final String KEY_STRING_SHADER = "stringshader";
        public static final String KEY_PATH_RESOURCE = "path_resource";
        public static final String KEY_PATH_LOOKUP = "lookupfilterpath";
        public static final String KEY_PATH_ACV = "acvfitlerpath";
        public static final float DEFAULT_BRIGHTNESS_VALUE = 0.0f;
        public static final float DEFAULT_EXPOSURE_VALUE = 0.0f;
        public static final float DEFAULT_CONTRAST_VALUE = 1.0f;
        public static final float DEFAULT_SHARPEN_VALUE = 0.0f;
        public static final float DEFAULT_SATURATION_VALUE = 1.0f;
        public static final float DEFAULT_WHITEBLANCE_VALUE = 0.0f;
        private HashMap<String, FilterValue> values = new HashMap<>();
        /**
         * String entries; only the one chosen by getPathValue reaches the parcel.
         */
        private HashMap<String, String> strings = new HashMap<>();
        private int timelineStart;
        private int timelineEnd;

        public FilterParams() {
            // -1 means no default value, since the three-argument constructor needs start >= 0.
            this(-1.0f);
        }

        public FilterParams(float defaultValue) {
            this(defaultValue, defaultValue, Easing.LINER);
        }

        public FilterParams(float start, float end, Easing easing) {
            if (start >= 0) {
                setDefaultValue(start, end, easing);
            }
        }

        public FilterParams(Point point) {
            put(KEY_DEFAULT_OR_SHARPEN, point);
        }

        public FilterParams(PointF point) {
            put(KEY_DEFAULT_OR_SHARPEN, point);
        }

        public FilterParams(Rect rect) {
            put(KEY_DEFAULT_OR_SHARPEN, rect);
        }

        public FilterParams(RectF rect) {
            put(KEY_DEFAULT_OR_SHARPEN, rect);
        }

        /**
         * Copies map entries only; FilterValue objects are shared, not cloned, and the timeline
         * range stays 0.
         */
        public FilterParams(FilterParams filterParams) {
            this();
            values.putAll(filterParams.values);
            strings.putAll(filterParams.strings);
        }

        /**
         * NaN when the key is missing or holds a non-float value, so a > 0 test rejects it.
         */
        private float getFloatValue(String key) {
            return (values.containsKey(key) && values.get(key) instanceof FloatFilterValue) ?
                    ((FloatFilterValue) values.get(key)).getValue() : Float.NaN;
        }

        /**
         * Order of priority: ACV path, lookup path, resource path, shader string; null when none
         * is set.
         */
        private String getPathValue() {
            if (strings.containsKey(KEY_PATH_ACV)) {
                return strings.get(KEY_PATH_ACV);
            } else if (strings.containsKey(KEY_PATH_LOOKUP)) {
                return strings.get(KEY_PATH_LOOKUP);
            } else if (strings.containsKey(KEY_PATH_RESOURCE)) {
                return strings.get(KEY_PATH_RESOURCE);
            } else if (strings.containsKey(KEY_STRING_SHADER)) {
                return strings.get(KEY_STRING_SHADER);
            }
            return null;
        }

        /**
         * remove the adjustment values [brightness/contrast/exposure/saturation/whiteblance/feather]
         */
        void removeAdjustmentValues() {
            // Builds a new map instead of removing during iteration over the key set, which would
            // throw ConcurrentModificationException.
            HashMap<String, FilterValue> tmpValues = new HashMap<>();
            for (String key : values.keySet()) {
                if (key.equals(KEY_BRIGHTNESS)
                        || key.equals(KEY_CONTRAST)
                        || key.equals(KEY_EXPOSURE)
                        || key.equals(KEY_SATURATION)
                        || key.equals(KEY_WHITEBLANCE)
                        || key.equals(KEY_FEATHER_X)) {
                    continue;
                }
                tmpValues.put(key, values.get(key));
            }
            values = tmpValues;
        }

        FilterParams copy() {
            FilterParams params = new FilterParams(this);
            return params;
        }

        public FilterParams put(String key, float value) {
            return put(key, value, value, Easing.LINER);
        }

        public FilterParams put(String key, float value, float range) {
            return put(key, value, range, Easing.LINER);
        }

        public FilterParams put(String key, float value, float range, Easing easing) {
            // A NaN value is ignored and leaves any earlier entry in place; a NaN range falls back
            // to the value, so start and end are equal.
            if (!Float.isNaN(value)) {
                range = Float.isNaN(range) ? value : range;
                values.put(key, new FloatFilterValue(value, range, easing));
            }
            return this;
        }

        public FilterParams put(String key, int value) {
            return put(key, value, value, Easing.LINER);
        }

        public FilterParams put(String key, int value, int range) {
            return put(key, value, range, Easing.LINER);
        }

        public FilterParams put(String key, int value, int range, Easing easing) {
            values.put(key, new IntFilterValue(value, range, easing));
            return this;
        }

        public FilterParams put(String key, Point point) {
            return put(key, point, null, Easing.LINER);
        }

        public FilterParams put(String key, Point point, Point endPoint) {
            return put(key, point, endPoint, Easing.LINER);
        }

        public FilterParams put(String key, Point startPoint, Point endPoint, Easing easing) {
            values.put(key, new PointFilterValue(startPoint, endPoint, easing));
            return this;
        }

        public FilterParams put(String key, PointF point) {
            return put(key, point, null, Easing.LINER);
        }

        public FilterParams put(String key, PointF point, PointF endPoint) {
            return put(key, point, endPoint, Easing.LINER);
        }

        public FilterParams put(String key, PointF startPoint, PointF endPoint, Easing easing) {
            values.put(key, new PointFFilterValue(startPoint, endPoint, easing));
            return this;
        }

        public FilterParams put(String key, Rect rect) {
            return put(key, rect, null, Easing.LINER);
        }

        public FilterParams put(String key, Rect rect, Rect endRect) {
            return put(key, rect, endRect, Easing.LINER);
        }

        public FilterParams put(String key, Rect startRect, Rect endRect, Easing easing) {
            values.put(key, new RectFilterValue(startRect, endRect, easing));
            return this;
        }

        public FilterParams put(String key, RectF rect) {
            return put(key, rect, null, Easing.LINER);
        }

        public FilterParams put(String key, RectF rect, RectF endRect) {
            return put(key, rect, endRect, Easing.LINER);
        }

        public FilterParams put(String key, RectF rect, RectF endRect, Easing easing) {
            values.put(key, new RectFFilterValue(rect, endRect, easing));
            return this;
        }

        public FilterParams put(String key, String value) {
            strings.put(key, value);
            return this;
        }

        public FilterParams remove(String key) {
            values.remove(key);
            strings.remove(key);
            return this;
        }

        /**
         * Also zeroes the timeline range, unlike remove.
         */
        public FilterParams reset() {
            values.clear();
            strings.clear();
            timelineStart = 0;
            timelineEnd = 0;
            return this;
        }

        public FilterParams setDefaultValue(float value) {
            return setDefaultValue(value, value, Easing.LINER);
        }

        public FilterParams setDefaultValue(float startValue, float endValue, Easing easing) {
            return put(KEY_DEFAULT_OR_SHARPEN, startValue, endValue, easing);
        }

        public FilterParams setTimelineRange(int timelineStart, int timelineEnd) {
            this.timelineStart = timelineStart;
            this.timelineEnd = timelineEnd;
            return this;
        }

        /**
         * Opposite of removeAdjustmentValues, and it also clears strings, so the prepended normal
         * entry carries neither a path nor the default key.
         */
        void keepOnlyAdjustmentValues() {
            HashMap<String, FilterValue> tmpValues = new HashMap<>();
            for (String key : values.keySet()) {
                if (key.equals(KEY_BRIGHTNESS)
                        || key.equals(KEY_CONTRAST)
                        || key.equals(KEY_EXPOSURE)
                        || key.equals(KEY_SATURATION)
                        || key.equals(KEY_WHITEBLANCE)
                        || key.equals(KEY_FEATHER_X)) {
                    tmpValues.put(key, values.get(key));
                }
            }
            values = tmpValues;
            strings.clear();
        }

        /**
         * Layout: timelineStart, timelineEnd, entry count, then a key and its value (start, end,
         * easing ordinal) for each entry, then one path string. HashMap iteration order decides
         * the entry order.
         */
        public void writeToParcel(ParcelWriter parcelWriter) {
            parcelWriter.write(timelineStart);
            parcelWriter.write(timelineEnd);
            parcelWriter.write(values.size());

            FilterValue value;
            for (String key : values.keySet()) {
                if ((value = values.get(key)) != null) {
                    parcelWriter.write(key);
                    value.writeToParcel(parcelWriter);
                } else {
                    parcelWriter.write((String) null);
                    new FloatFilterValue(0.0f, 0.0f, Easing.LINER).writeToParcel(parcelWriter);
                }
            }
            // One string or null, picked by the priority in getPathValue.
            parcelWriter.write(getPathValue());
        }
    }


}
