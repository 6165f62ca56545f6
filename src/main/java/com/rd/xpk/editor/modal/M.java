/*
 * Abstract base for media objects whose state lives in a native object reached through
 * m_lNativeHandle. The static block sets up the natives, each constructor creates or copies the
 * native object, and nearly every getter and setter reads or writes a numbered slot in it. Scalar
 * slots (MO_INDEX_*) hold ints or longs, and several of them pack more than one field. Array slots
 * (MO_ARRAY_INDEX_*) hold growable lists such as media source times and external properties, and
 * byte slots hold media paths. Only sortWeight and tag live in Java fields. Parcelling writes the
 * scalar slots, path list, property list and tag in a fixed order that readFromParcel replays.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * video object in the composition
 */
public abstract class M implements Parcelable {
    public static final int MEDIA_LAYOUT_MODE_NONE = 0;
    public static final int MEDIA_LAYOUT_MODE_KEEP = 1;
    public static final int MEDIA_LAYOUT_MODE_EXPANDING = 2;
    /**
     * Path slot 0 is the main media file, read by getMediaFilePath and written by
     * setMediaFilePath.
     */
    protected static final int DEFAULT_MEDIA_SOURCE_PATH_INDEX = 0;
    /**
     * Slot 0 of the external property array holds the bit flags managed by appendFlag, existsFlag
     * and removeFlag.
     */
    protected final int EP_INDEX_FLAG = 0;
    /**
     * media object type
     */
    protected static final int MO_INDEX_TYPE = 0;
    protected static final int MO_INDEX_ID = 1;
    /**
     * width in the high 32 bits, height in the low 32 bits.
     */
    protected static final int MO_INDEX_WIDTH_HEIGHT = 2;
    protected static final int MO_INDEX_INTRINSIC_DURATION = 3;
    protected static final int MO_INDEX_FILTER_TYPE = 4;
    /**
     * Clip range inside the source; a stored end of 0 is reported by getTimeEnd as the intrinsic
     * duration.
     */
    protected static final int MO_INDEX_TIME_START = 5;
    protected static final int MO_INDEX_TIME_END = 6;
    /**
     * Position of the clip on the editor timeline, set by setTimelineRange or by MGroup layout.
     */
    protected static final int MO_INDEX_TIMELINE_FROM = 7;
    protected static final int MO_INDEX_TIMELINE_TO = 8;
    /**
     * The fade-in word has three parts: the fade-in value from setFadeInOut in the low 16 bits,
     * the fade-in limit in bits 16 to 23, and the audio fade percent in the bits from 24 up. The
     * fade-out word keeps its value in the low 16 bits and its limit from bit 16.
     */
    protected static final int MO_INDEX_FADE_IN = 9;
    protected static final int MO_INDEX_FADE_OUT = 10;
    protected static final int MO_INDEX_TRANSITION_IN = 11;
    protected static final int MO_INDEX_TRANSITION_OUT = 12;
    protected static final int MO_INDEX_MOVE_CLASS = 13;
    /**
     * Packed rectangles produced by rectToLong, 16 bits per edge.
     */
    protected static final int MO_INDEX_RC_START = 14;
    protected static final int MO_INDEX_RC_END = 15;
    protected static final int MO_INDEX_RC_CLIP_START = 16;
    protected static final int MO_INDEX_RC_CLIP_END = 17;
    protected static final int MO_INDEX_MIX_FACTOR = 18;
    protected static final int MO_INDEX_SPEED = 19;
    protected static final int MO_INDEX_ANGLE_OR_AUDIO_TYPE = 20;
    protected static final int MO_INDEX_FLIP = 21;
    /**
     * Last scalar slot: the parcel loops copy slots 0 through this one, so a scalar slot added
     * after it is not parcelled unless those loops change.
     */
    protected static final int MO_INDEX_SHOW_ANGLE_PARAMS = 22;

    protected static final int MO_ARRAY_INDEX_CLIP_LIST = 0;
    protected static final int MO_ARRAY_INDEX_CLIP_TIME_LIST = 1;
    protected static final int MO_ARRAY_INDEX_BIND_DATA = 2;
    /**
     * Per-path start times, stored as milliseconds times 1000; the size of this array also gives
     * the number of media source paths.
     */
    protected static final int MO_ARRAY_INDEX_MEDIA_SOURCE_TIME = 3;
    protected static final int MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY = 4;
    protected static final int MO_ARRAY_INDEX_MULTI_QUAD2_LIST = 5;
    protected static final int MO_ARRAY_INDEX_MULTI_QUAD2_TIME_PARAMS_LIST = 6;
    protected static final int MO_ARRAY_INDEX_MAX = 6;
    protected static final int BYTES_INDEX_MEDIA_SOURCE_BYTES = 0;
    /**
     * Path i uses byte slot 100 + i, the path range ends at 200, and filter parameters use slot
     * 201.
     */
    protected static final int BYTES_INDEX_MEDIA_SOURCE_PATH0 = 100;
    protected static final int BYTES_INDEX_MEDIA_SOURCE_PATH_MAX = BYTES_INDEX_MEDIA_SOURCE_PATH0 + 100;
    protected static final int BYTES_INDEX_FILTER_PARAMETERS = BYTES_INDEX_MEDIA_SOURCE_PATH_MAX + 1;
    public static final String TAG = "MediaObject";
    protected static final int MO_TYPE_TRANSITION = 0;
    protected static final int MO_TYPE_AUDIO = 1;
    protected static final int MO_TYPE_IMAGE = 2;
    protected static final int MO_TYPE_VIDEO = 3;
    protected static final int MO_TYPE_GROUP = 4;
    protected static final int MO_TYPE_SUBTITLES_EFFECTS = 5;
    protected static final int MO_TYPE_BLEND_VIDEO_OBJECT = 6;
    protected static final int MO_TYPE_ANIMATION_EFFECTS = 7;
    protected static final int MO_TYPE_CUSTOM_DRAW = 8;
    protected static final int MO_TYPE_PARTICLE_EFFECT = 9;
    protected static final int RESULT_OK = 0;
    protected static Matrix matrix = new Matrix();
    protected long m_lNativeHandle;
    /**
     * Integer.MIN_VALUE marks that no weight was set. The value is kept only on the Java side, so
     * parcelling carries it but the copy constructor leaves it at the default.
     */
    private int sortWeight = Integer.MIN_VALUE;
    private Object tag;
    static {
        // Runs once when the class loads, before any constructor reaches native_setup.
        native_init();
    }


    /**
     * time clip range ,default is total-duration.
     *
     * @param timeStart clip start
     * @param timeEnd   clip end
     * @return true is succeed, or false is failed.
     */
    public boolean setTimeRange(final int timeStart, final int timeEnd) {
        // Accepts an increasing range, or 0,0, which stores zeros so that getTimeEnd falls back to
        // the full intrinsic duration. Both ends are clamped to the intrinsic duration: with 5000
        // intrinsic, (1000, 8000) stores 1000 and 5000. Equal nonzero values, or a start after the
        // end, return false and change nothing.
        if (timeStart < timeEnd || (timeStart == timeEnd && timeStart == 0)) {
            native_setData(MO_INDEX_TIME_START, Math.min(timeStart, getIntrinsicDuration()));
            native_setData(MO_INDEX_TIME_END, Math.min(timeEnd, getIntrinsicDuration()));
            return true;
        }
        return false;
    }

    /**
     * specify video in the editor time range.
     *
     * @param timelineFrom show start
     * @param timelineTo   show end
     * @return always true.
     */
    public boolean setTimelineRange(final int timelineFrom, final int timelineTo) {
        // Values are stored as given; MGroup.layoutChildren treats any nonzero pair as a fixed
        // placement.
        native_setData(MO_INDEX_TIMELINE_FROM, timelineFrom);
        native_setData(MO_INDEX_TIMELINE_TO, timelineTo);
        return true;
    }

    /**
     * clip duration, never negative.
     */
    protected int getDuration(boolean keepSpeed) {
        // Goes through getTimeEnd, so an unset end counts as the intrinsic duration. Start 1000,
        // stored end 0 and intrinsic 4000 give 3000; an end before the start gives 0.
        return Math.max(getTimeEnd() - getTimeStart(), 0);
    }

    /**
     * get clip time duration
     *
     * @return duration
     */
    public int getDuration() {
        return getDuration(false);
    }

    public String getMediaFilePath() {
        return getMediaSourcePath(DEFAULT_MEDIA_SOURCE_PATH_INDEX);
    }

    protected String getMediaSourcePath(int index) {
        // Decodes with the platform default charset, matching String.getBytes in
        // setMediaSourcePath; returns null when the slot holds no bytes.
        byte[] value = native_getByteArray(BYTES_INDEX_MEDIA_SOURCE_PATH0 + index);
        return value != null ? new String(value) : null;
    }

    /**
     * default is 0.
     *
     * @return start time
     */
    protected long getMediaSourceTime(int index) {
        // Stored values are milliseconds times 1000, so 2500000 returns 2500; a negative stored
        // value reads as 0.
        final long stamp = native_getArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index);
        return stamp >= 0 ? stamp / 1000 : 0;
    }

    /**
     * timeline start.
     */
    public int getTimelineFrom() {
        return native_getInteger(MO_INDEX_TIMELINE_FROM);
    }

    /**
     * get sort weight.
     */
    public int getSortWeight() {
        return sortWeight;
    }

    /**
     * set sort weight .
     */
    public void setSortWeight(int w) {
        sortWeight = w;
    }

    /**
     * @return true if the sort weight is the default value
     */
    public boolean isDefaultSortWeight() {
        return sortWeight == Integer.MIN_VALUE;
    }

    /**
     * reset default value
     */
    public void resetSortWeight() {
        sortWeight = Integer.MIN_VALUE;
    }

    /**
     * timeline end.
     */
    public int getTimelineTo() {
        return native_getInteger(MO_INDEX_TIMELINE_TO);
    }

    /**
     * set fade in out limits; values outside 0..100 are ignored.
     *
     * @param fadeIn  fade in value {0..100}
     * @param fadeOut fade out value {0..100}
     * @param volumeF audio fade in percent [%]{0..100}
     */
    public void setFadeInOutMax(final int fadeIn, final int fadeOut, final int volumeF) {
        // Rebuilds the packed fade-in word. An out-of-range fadeIn or volumeF keeps its previous
        // bits from dv, and the low 16 bits holding the setFadeInOut value are always kept.
        // Example: dv 500, fadeIn 100 and volumeF 0 give (100 << 16) | 500 = 0x6401F4.
        final int dv = native_getInteger(MO_INDEX_FADE_IN);
        native_setData(MO_INDEX_FADE_IN, ((fadeIn < 0 || fadeIn > 100) ? (dv >> 16) & 0xff : fadeIn) << 16
                | ((volumeF < 0 || volumeF > 100) ? (dv >> 24) : volumeF) << 24 | dv & 0xffff);

        // Only the limit from bit 16 up is replaced; the fade-out value in the low 16 bits stays.
        if (fadeOut >= 0 && fadeOut <= 100) {
            native_setData(MO_INDEX_FADE_OUT, fadeOut << 16 | native_getInteger(MO_INDEX_FADE_OUT) & 0xffff);
        }
    }

    /**
     * set fade in and fade out in the low 16 bits.
     *
     * @return this object.
     */
    public M setFadeInOut(int fadeIn, int fadeOut) {
        // Accepts 0 to 0xfffe and replaces only the low 16 bits, keeping the limits written by
        // setFadeInOutMax; an out-of-range value leaves that word unchanged.
        if (fadeIn >= 0 && fadeIn < 0xffff) {
            final int dv = native_getInteger(MO_INDEX_FADE_IN);
            native_setData(MO_INDEX_FADE_IN, fadeIn | ((dv >> 16) << 16));
        }
        if (fadeOut >= 0 && fadeOut < 0xffff) {
            final int dv = native_getInteger(MO_INDEX_FADE_OUT);
            native_setData(MO_INDEX_FADE_OUT, fadeOut | (dv >> 16) << 16);
        }
        return this;
    }

    /**
     * set intrinsic duration.
     */
    protected void setIntrinsicDuration(final int duration) {
        native_setData(MO_INDEX_INTRINSIC_DURATION, duration);
    }

    protected void setMediaFilePath(final String mediaFile) {
        setMediaSourcePath(0, 0, mediaFile);
    }

    /**
     * set a media source path and its start time; an out of range index appends.
     *
     */
    protected boolean setMediaSourcePath(int index, long time, final String mediaFile) {
        boolean ret = false;
        // Decided before native_setArrayData because that call can grow the array and change the
        // size being compared.
        boolean add = (index < 0) || (index >= native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME));
        native_setArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index, time * 1000);
        if (add) {
            // After an append the new entry is the last one, so the path goes to the matching byte
            // slot. For example, with two entries index -1 appends entry 2, and the path goes to
            // slot 102.
            index = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME) - 1;
        }
        // Returns true when the native store reports a non-negative result; a null path is passed
        // on as null bytes.
        ret = (native_setData(BYTES_INDEX_MEDIA_SOURCE_PATH0 + index,
                mediaFile == null ? null : mediaFile.getBytes()) >= 0);
        return ret;

    }

    /**
     * show animation end or editor output clip rectangle.
     *
     * @param show left 16bit,top 16bit,right 16bit,bottom 16bit.
     *             null or empty is 0.
     * @param end  left 16bit,top 16bit,right 16bit,bottom 16bit.
     */
    protected void setShowRectangle(Rect show, Rect end) {
        // Null or empty rectangles store 0 instead of a packed value.
        native_setData(MO_INDEX_RC_START, show != null && !show.isEmpty() ? rectToLong(show) : 0);
        native_setData(MO_INDEX_RC_END, end != null && !end.isEmpty() ? rectToLong(end) : 0);
    }

    /**
     * set show animation end or editor output clip rectangle.
     *
     * @param show left 16bit,top 16bit,right 16bit,bottom 16bit.
     * @param end  left 16bit,top 16bit,right 16bit,bottom 16bit.
     */
    protected void setShowRectangle(RectF show, RectF end) {
        // Unlike the Rect overload, an empty RectF is still packed; only null stores 0.
        native_setData(MO_INDEX_RC_START, show != null ? rectToLong(show) : 0);
        native_setData(MO_INDEX_RC_END, end != null ? rectToLong(end) : 0);
    }

    /**
     * backing video output width in pixel .
     *
     * @param w width
     */
    protected void setWidth(int w) {
        if (w >= 0) {
            native_getLong(MO_INDEX_WIDTH_HEIGHT);
            // Width goes in the high 32 bits and the current height stays in the low 32; a
            // negative width is ignored.
            native_setData(MO_INDEX_WIDTH_HEIGHT, ((long) w << 32) | getHeight());
        }
    }

    /**
     * backing video output height in pixel .
     *
     * @param h height
     */
    protected void setHeight(int h) {
        if (h >= 0) {
            // >> 32 << 32 clears the low half before the new height is ORed in; a negative height
            // is ignored.
            native_setData(MO_INDEX_WIDTH_HEIGHT, (native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32 << 32) | h);
        }
    }

    /**
     * @return intrinsic duration
     */
    public int getIntrinsicDuration() {
        return native_getInteger(MO_INDEX_INTRINSIC_DURATION);
    }

    /**
     * clip range start.
     */
    public int getTimeStart() {
        return native_getInteger(MO_INDEX_TIME_START);
    }

    /**
     * clip range end; 0 means the intrinsic duration.
     */
    public int getTimeEnd() {
        int it = native_getInteger(MO_INDEX_TIME_END);
        return it == 0 ? getIntrinsicDuration() : it;
    }

    /**
     * set id.
     */
    protected void setId(int id) {
        native_setData(MO_INDEX_ID, id);
    }

    public int getId() {
        return native_getInteger(MO_INDEX_ID);
    }

    /**
     * Reverses rectToLong. It reads four 16-bit fields, from low to high left, top, right and
     * bottom, and turns any field above 32767 back into a negative by subtracting 0xffff. For
     * example, 65525 becomes -10.
     */
    protected Rect longToRect(long ivalue) {
        final Rect rect = new Rect();
        rect.left = (int) (ivalue & 0xffff);
        rect.left = rect.left > (0xffff / 2) ? (rect.left - 0xffff) : rect.left;
        rect.top = (int) ((ivalue >> 16) & 0xffff);
        rect.top = rect.top > (0xffff / 2) ? (rect.top - 0xffff) : rect.top;
        rect.right = (int) ((ivalue >> 32) & 0xffff);
        rect.right = rect.right > (0xffff / 2) ? (rect.right - 0xffff) : rect.right;
        rect.bottom = (int) ((ivalue >> 48) & 0xffff);
        rect.bottom = rect.bottom > (0xffff / 2) ? (rect.bottom - 0xffff) : rect.bottom;
        return rect;
    }

    /**
     * Packs each edge into 16 bits, with left lowest and bottom highest. A negative edge is stored
     * as edge + 0xffff, so -10 becomes 65525. Edges from -32767 to 32767 survive a round trip
     * through longToRect, and a null rectangle packs to 0.
     */
    protected long rectToLong(Rect rect) {
        if (rect == null) {
            return 0;
        }
        long ivalue = 0;
        ivalue |= rect.left < 0 ? ((rect.left) + (long) 0xffff) : rect.left;
        ivalue |= (rect.top < 0 ? ((rect.top) + (long) 0xffff) : rect.top) << 16;
        ivalue |= (rect.right < 0 ? ((rect.right) + (long) 0xffff) : rect.right) << 32;
        ivalue |= (rect.bottom < 0 ? ((rect.bottom) + (long) 0xffff) : rect.bottom) << 48;
        return ivalue;
    }

    /**
     * Rounds each edge to the nearest integer before packing; rect must not be null, unlike in the
     * Rect overload.
     */
    protected long rectToLong(final RectF rect) {
        return rectToLong(new Rect(
                Math.round(rect.left),
                Math.round(rect.top),
                Math.round(rect.right),
                Math.round(rect.bottom)));
    }

    /**
     * floor to one decimal place
     */
    protected static float floor1(final float value) {
        // Works on the exact binary value of the float, and ROUND_FLOOR goes toward negative
        // infinity, so -2.31f gives -2.4. NaN is returned unchanged; an infinite value makes the
        // BigDecimal constructor throw NumberFormatException.
        return (!Float.isNaN(value))
                ? new BigDecimal(value).setScale(1, BigDecimal.ROUND_FLOOR)
                .floatValue() : value;
    }

    /**
     * centered rectangle of the given aspect ratio for a width x height output.
     */
    public static void getClipDstRect(float aspectRatio, int width, int height, Rect rect) {
        // Builds a rectangle of the target ratio that covers the whole width x height area,
        // centered and possibly reaching past it. Example: 1920x1080 with ratio 1.0 keeps width
        // 1920, gets height 1920, and yields top -420 and bottom 1500.
        float sourceRatio = (float) width / height;
        int clipWidth = sourceRatio > aspectRatio ? width : Math.round(height * aspectRatio);
        int clipHeight = sourceRatio < aspectRatio ? height : Math.round(width / aspectRatio);
        rect.left = (width - clipWidth) / 2;
        rect.right = rect.left + clipWidth;
        rect.top = (height - clipHeight) / 2;
        rect.bottom = rect.top + clipHeight;
    }

    /**
     * centered rectangle of the given aspect ratio inside a width x height source.
     */
    public static void getClipSrcRect(int width, int height, float aspectRatio, Rect rect) {
        // Builds the largest centered rectangle of the target ratio that fits inside the source.
        // Example: 1920x1080 with ratio 1.0 gives a 1080x1080 rectangle with left 420, right 1500
        // and top 0.
        float sourceRatio = (float) width / height;
        int clipWidth = aspectRatio > sourceRatio ? width : Math.round(height * aspectRatio);
        int clipHeight = aspectRatio < sourceRatio ? height : Math.round(width / aspectRatio);
        rect.left = (width - clipWidth) / 2;
        rect.right = rect.left + clipWidth;
        rect.top = (height - clipHeight) / 2;
        rect.bottom = rect.top + clipHeight;
    }

    public static void getClipSrcRect(int width, int height, int ratioWidth, int ratioHeight, Rect rect) {
        // Uses float division so a ratio such as 4:3 keeps its fraction.
        getClipSrcRect(width, height, (float) ratioWidth / ratioHeight, rect);
    }

    /**
     * @return backing video output width in pixel.
     */
    protected int getWidth() {
        return (int) (native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32);
    }

    /**
     * @return backing video output height in pixel.
     */
    protected int getHeight() {
        // The mask keeps only the low 32 bits, dropping the width.
        return (int) (native_getLong(MO_INDEX_WIDTH_HEIGHT) & 0xffffffffL);
    }

    /**
     * Both constructors call this before subclass field initializers have run, so overrides must
     * not rely on subclass fields. The result is stored in MO_INDEX_TYPE.
     */
    protected abstract int getMediaObjectType();

    /**
     * set external param.
     *
     * @param id id {@link #EP_INDEX_FLAG}
     */
    protected void setExternalProperty(final int id, final long v) {
        // A negative id appends a new entry; readFromParcel relies on this to rebuild the list in
        // order.
        native_setArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, id, v);
    }

    /**
     * get external param.
     *
     * @param id id {@link #EP_INDEX_FLAG}
     */
    protected long getExternalProperty(final int id) {
        return native_getArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, id);
    }

    /**
     * append a flag in the object.
     */
    protected void appendFlag(final long flag) {
        // ORs the bits in. Math.max turns a negative stored value into 0, so a fresh object starts
        // from an empty flag set.
        setExternalProperty(EP_INDEX_FLAG, flag | Math.max(0, getExternalProperty(EP_INDEX_FLAG)));
    }

    /**
     * exists a flag in the object
     *
     * @return true is exists,or false is other.
     */
    protected boolean existsFlag(final long flag) {
        // True only when every bit of flag is set; a flag of 0 is always reported as present.
        return (flag & Math.max(0, getExternalProperty(EP_INDEX_FLAG))) == flag;
    }

    /**
     * remove a flag in the object.
     */
    protected void removeFlag(final long flag) {
        // Clears only the given bits and keeps the rest.
        setExternalProperty(EP_INDEX_FLAG, ~flag & Math.max(0, getExternalProperty(EP_INDEX_FLAG)));
    }


    /**
     * default construct.
     */
    protected M() {
        super();
        // Creates the native object, which must exist before any native_setData call below.
        native_setup(null);
        native_setData(MO_INDEX_TYPE, getMediaObjectType());
        // New objects start with fade-in and fade-out limits of 100 and an audio fade of 0; the
        // copy constructor takes these from the source instead.
        setFadeInOutMax(100, 100, 0);

    }


    /**
     * copied construct.
     */
    public M(final M source) {
        super();
        // The native object is built from source's, and the id is then replaced by this instance's
        // hashCode, so a copy gets its own id. sortWeight and tag are not copied.
        native_setup(source);
        setId(hashCode());
        native_setData(MO_INDEX_TYPE, getMediaObjectType());
    }

    @Override
    public abstract M clone();

    public void recycle() {
        // The guard lets recycle run again, for example explicitly and later from finalize.
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    public boolean isRecycled() {
        return m_lNativeHandle == 0;
    }

    protected native final void native_setData(int index, int value);

    protected native final void native_setData(int index, long value);

    protected native final int native_setData(int index, byte[] value);

    protected native final long native_getLong(int index);

    protected native final int native_getInteger(int index);

    protected native final byte[] native_getByteArray(int index);

    protected native final void native_setArrayData(int index, int type, long value);

    protected native final long native_getArrayData(int index, int type);

    protected native final int native_getArrayDataSize(int index);

    protected native final int native_removeArrayData(int index);

    private native final static void native_init();

    private native final void native_setup(M source);

    private native final void native_finalize();

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases the native object when the owner never called recycle.
            recycle();
        } finally {
            super.finalize();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * read obj from parcel.
     */
    protected void readFromParcel(final Parcel parcel) {
        // Must read exactly what writeToParcel writes, in the same order: sort weight, scalar
        // slots, path list, property list, then tag.
        sortWeight = parcel.readInt();
        for (int i = 0; i <= MO_INDEX_SHOW_ANGLE_PARAMS; i++) {
            native_setData(i, parcel.readLong());
        }
        int count = parcel.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Times were written in milliseconds, and setMediaSourcePath multiplies them back
                // by 1000.
                setMediaSourcePath(i, parcel.readLong(), parcel.readString());
            }
        }
        count = parcel.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Index -1 appends, so the properties return in the order they were written, with
                // the flag word first.
                setExternalProperty(-1, parcel.readLong());
            }
        }
        // Marker byte: 1 means a Serializable tag and 2 a Parcelable tag; any other value leaves
        // tag as it was.
        byte what = parcel.readByte();
        if (what == 1) {
            tag = parcel.readSerializable();
        } else if (what == 2) {
            tag = parcel.readParcelable(getClass().getClassLoader());
        }
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        parcel.writeInt(sortWeight);
        for (int i = 0; i <= MO_INDEX_SHOW_ANGLE_PARAMS; i++) {
            // Each scalar slot is written as a long, including slots that are read elsewhere as
            // ints.
            parcel.writeLong(native_getLong(i));
        }
        int count = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME);
        parcel.writeInt(count);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // getMediaSourceTime yields milliseconds and turns negative times into 0.
                parcel.writeLong(getMediaSourceTime(i));
                parcel.writeString(getMediaSourcePath(i));
            }
        }
        count = native_getArrayDataSize(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY);
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            parcel.writeLong(getExternalProperty(i));
        }
        // Serializable is checked first, so a tag that is both is written with writeSerializable.
        // Any other tag, or null, writes marker 0 and is not carried.
        if (tag instanceof Serializable) {
            parcel.writeByte((byte) 1);
            parcel.writeSerializable((Serializable) tag);

        } else if (tag instanceof Parcelable) {
            parcel.writeByte((byte) 2);
            parcel.writeParcelable((Parcelable) tag, flags);
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    @Override
    public java.lang.String toString() {
        return String.format(Locale.getDefault(), "Media path:%s,sort weight:%d,clip time(%d,%d),"
                        + "timeline(%d,%d),duration(%d,#%d),%s", getMediaFilePath(),
                getSortWeight(),
                getTimeStart(),
                getTimeEnd(),
                getTimelineFrom(),
                getTimelineTo(),
                getDuration(),
                getIntrinsicDuration(),
                super.toString());
    }

    /**
     * Supported animation types.
     */
    public enum AnimationType {
        MO_ANIMATION_TYPE_STATIC,
        MO_ANIMATION_TYPE_MOVE,
        MO_ANIMATION_TYPE_ZOOM_IN,
        MO_ANIMATION_TYPE_ZOOM_OUT,
        MO_ANIMATION_TYPE_FADE_IN,
        MO_ANIMATION_TYPE_FADE_OUT,
        MO_ANIMATION_TYPE_EXPAND,
        MO_ANIMATION_TYPE_SCROLL,
        MO_ANIMATION_TYPE_SHAKE,
        MO_ANIMATION_TYPE_STRETCH,
        MO_ANIMATION_TYPE_USER;

        public static AnimationType valueOf(int type) {
            // Maps an ordinal to a constant and falls back to MO_ANIMATION_TYPE_STATIC for
            // out-of-range values instead of throwing; this overloads the generated
            // valueOf(String).
            return (type < 0 || type >= AnimationType.values().length) ? MO_ANIMATION_TYPE_STATIC
                    : AnimationType.values()[type];
        }
    }

    public enum Easing {
        LINER,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE;

        public static Easing valueOf(int integer) {
            // Out-of-range ordinals give LINER instead of throwing.
            return (integer < 0 || integer >= Easing.values().length) ? LINER : Easing
                    .values()[integer];
        }
    }

}
