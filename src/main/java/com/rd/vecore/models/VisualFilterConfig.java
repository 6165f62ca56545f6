/*
 * Holds one visual filter choice: an integer id plus optional brightness, exposure, contrast,
 * saturation, white balance, sharpen and X-feather values, where NaN means the value was never
 * set. The id constants fall into two bands: small ids from 0 up, and lookup-style ids counted
 * from FILTER_ID_LOOKUP (65537). Setters check or clamp ranges before storing. build() turns the
 * current values into a VisualM.FilterParams key map for the editor. The class is Parcelable:
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.rd.vecore.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.VisualM;

/**
 * 视觉滤镜配置参数
 */
@SuppressWarnings("all")
public class VisualFilterConfig implements Parcelable {
    /**
     * 普通
     */
    public static final int FILTER_ID_NORMAL = 0;
    /**
     * 黑白
     */
    public static final int FILTER_ID_GRAY = FILTER_ID_NORMAL + 1;
    /**
     * 怀旧
     */
    public static final int FILTER_ID_SEPIA = FILTER_ID_GRAY + 1;

    /**
     * 起始id
     */
    public static final int FILTER_ID_ACV_START = FILTER_ID_SEPIA + 3;
    /**
     * 淡雅
     */
    public static final int FILTER_ID_COLD = FILTER_ID_SEPIA + 1;
    /**
     * 暖意
     */
    public static final int FILTER_ID_WARM = FILTER_ID_COLD + 1;

    /**
     * 起始id
     */
    public static final int FILTER_ID_LOOKUP = 65536 + 1;
    /**
     * 美妆滤镜
     */
    public static final int FILTER_ID_BEAUTIFY = FILTER_ID_LOOKUP + 12;


    /**
     * 暗角
     */
    public static final int FILTER_ID_VIGNETTE = FILTER_ID_BEAUTIFY + 4;
    /**
     * 像素化
     */
    public static final int FILTER_ID_PIXELATE = FILTER_ID_VIGNETTE + 1;

    /**
     * 采样纹理叠层效果
     */
    public static final int FILTER_ID_ECHO = FILTER_ID_PIXELATE + 3;

    /**
     * 变暗
     */
    public static final int FILTER_ID_DARK = FILTER_ID_LOOKUP + 10;
    /**
     * 高斯模糊
     */
    public static final int FILTER_ID_GAUSSIAN_BLUR = FILTER_ID_DARK + 1;


    /**
     * Returns NaN until setFeatherX or the Parcel constructor stores a value.
     */
    public float getFeatherX() {
        return featherX;
    }

    /**
     * 设置X方向羽化力度
     *
     * @param x [0.0-1.0]
     */
    public VisualFilterConfig setFeatherX(float x) {
        // Out-of-range input is clamped here, while the other setters ignore it: 1.5 is stored as
        // 1 and -0.2 as 0. A NaN argument passes through Math.min and Math.max unchanged, so it is
        // stored as NaN.
        this.featherX = Math.max(0, Math.min(1, x));
        return this;
    }

    private int id = FILTER_ID_NORMAL;
    /**
     * NaN is the "unset" marker that isValid checks for. Range checks against NaN are always
     * false, so passing NaN to the checked setters leaves the old value in place.
     */
    private float brightness = Float.NaN;
    private float exposure = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float whiteBalance = Float.NaN;
    private float sharpen = Float.NaN;
    private float featherX = Float.NaN;

    /**
     * build() forwards this path only when the id is exactly FILTER_ID_LOOKUP.
     */
    private String filterFilePath;


    /**
     * 构造函数
     *
     * @param id 滤镜id
     */
    public VisualFilterConfig(int id) {
        // Unlike setId, a negative id is stored unchanged.
        this.id = id;
    }

    /**
     * Values are assigned without the setters' range checks. Sharpen and featherX stay NaN.
     */
    public VisualFilterConfig(int id, float brightness, float exposure,
                              float contrast, float saturation, float whiteBalance) {
        this.id = id;
        this.brightness = brightness;
        this.exposure = exposure;
        this.contrast = contrast;
        this.saturation = saturation;
        this.whiteBalance = whiteBalance;
    }

    /**
     * 构造函数 （滤镜key对应值）
     */
    public VisualFilterConfig(int id, float[] floats) {
        // A null array leaves only the id set.
        this(id);
        if (floats == null) {
            return;
        }
        // Lookup-band ids read only the first element, as the sharpen/default value. For example,
        // id 65549 with {0.5, 0.3} sets sharpen to 0.5 and ignores 0.3.
        if (id >= FILTER_ID_LOOKUP) {
            if (floats.length > 0)
                setDefaultValue(floats[0]);
        } else {
            // Smaller ids map elements by position through the checked setters. For example, {0.2,
            // 11, 1} gives brightness 0.2 and contrast 1, but exposure 11 is rejected and stays
            // NaN.
            if (floats.length > 0)
                setBrightness(floats[0]);
            if (floats.length > 1)
                setExposure(floats[1]);
            if (floats.length > 2)
                setContrast(floats[2]);
            if (floats.length > 3)
                setSaturation(floats[3]);
            if (floats.length > 4)
                setWhiteBalance(floats[4]);
            if (floats.length > 5)
                setSharpen(floats[5]);
        }
    }

    /**
     * @param filterFilePath 对应key值
     */
    public VisualFilterConfig(String filterFilePath) {
        // A file path alone always implies the lookup id, so build() will emit the path.
        this.id = FILTER_ID_LOOKUP;
        this.filterFilePath = filterFilePath;
    }

    /**
     * @param filterFilePath 对应key值
     */
    @Deprecated
    public VisualFilterConfig(int id, String filterFilePath) {
        this.id = id;
        this.filterFilePath = filterFilePath;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them, with featherX last. Reordering
     * either side shifts every later value.
     */
    protected VisualFilterConfig(Parcel in) {
        id = in.readInt();
        brightness = in.readFloat();
        exposure = in.readFloat();
        contrast = in.readFloat();
        saturation = in.readFloat();
        whiteBalance = in.readFloat();
        sharpen = in.readFloat();
        filterFilePath = in.readString();
        featherX = in.readFloat();
    }

    /**
     * Unset values go into the map as NaN. The key strings are passed verbatim and must match what
     * the editor reads, and the "default" key carries the sharpen field.
     */
    public VisualM.FilterParams build() {
        VisualM.FilterParams filterParams = new VisualM.FilterParams();
        filterParams.put("brightness", getBrightness());
        filterParams.put("contrast", getContrast());
        filterParams.put("exposure", getExposure());
        filterParams.put("saturation", getSaturation());
        filterParams.put("whiteblance", getWhiteBalance());
        filterParams.put("default", getSharpen());
        filterParams.put("feather", getFeatherX());
        // The path is added only when it is non-empty and the id equals FILTER_ID_LOOKUP. Any
        // other id leaves the path out, including one given to the deprecated constructor.
        if (!TextUtils.isEmpty(filterFilePath)) {
            if (getId() == FILTER_ID_LOOKUP) {
                filterParams.put("lookupfilterpath", filterFilePath);
            }
        }
        return filterParams;
    }

    public static final Creator<VisualFilterConfig> CREATOR = new Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel in) {
            return new VisualFilterConfig(in);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 亮度值 <br>
     * 赋值为：亮度值（-1~1），
     */
    public float getBrightness() {
        return brightness;
    }


    /**
     * 饱和度值（0~2）
     */
    public float getSaturation() {
        return saturation;
    }

    /**
     * 白平衡值（0~1）
     */
    public float getWhiteBalance() {
        return whiteBalance;
    }

    /**
     * 曝光值（-10~10）
     */
    public float getExposure() {
        return exposure;
    }

    /**
     * 对比度值（0~4）
     */
    public float getContrast() {
        return contrast;
    }

    /**
     * 锐化值（0~1）
     */
    public float getSharpen() {
        return sharpen;
    }


    /**
     * 获取滤镜配置文件的路径<br>
     * 说明:仅当id为{@link VisualFilterConfig#FILTER_ID_LOOKUP}时有效
     */
    public String getFilterFilePath() {
        return filterFilePath;
    }

    /**
     * 视觉滤镜id
     */
    public int getId() {
        return id;
    }

    /**
     * 判断当前参数是否为有效值
     *
     * @return 返回true有效，false无效
     */
    public boolean isValid() {
        // Any id other than FILTER_ID_NORMAL counts as valid. FILTER_ID_NORMAL is valid only if at
        // least one of the seven values is not NaN. For example, id 0 with only contrast 1 set is
        // valid, and id 0 with nothing set is not.
        return this.getId() != FILTER_ID_NORMAL ? true : !(
                Float.isNaN(getBrightness()) &&
                        Float.isNaN(getExposure()) &&
                        Float.isNaN(getContrast()) &&
                        Float.isNaN(getSaturation()) &&
                        Float.isNaN(getWhiteBalance()) &&
                        Float.isNaN(getSharpen()) && Float.isNaN(getFeatherX()));

    }

    /**
     * 设置亮度<br>
     *
     * @param brightness [-1,1] 超出范围不设置
     */
    public VisualFilterConfig setBrightness(float brightness) {
        // Out-of-range input keeps the previous value: after setBrightness(0.5), a call to
        // setBrightness(1.2) leaves 0.5.
        if (brightness >= -1 && brightness <= 1) {
            this.brightness = brightness;
        }
        return this;
    }

    /**
     * 设置对比度<br>
     *
     * @param contrast [0,4] 超出范围不设置
     */
    public VisualFilterConfig setContrast(float contrast) {
        if (contrast >= 0 && contrast <= 4)
            this.contrast = contrast;
        return this;
    }


    /**
     * 设置滤镜id默认参数，与{@link #setSharpen(float)}相同
     */
    public VisualFilterConfig setDefaultValue(float defaultValue) {
        // Writes the same field as setSharpen, so the last of the two calls wins.
        return setSharpen(defaultValue);
    }

    /**
     * 设置曝光<br>
     *
     * @param exposure [-10,10] 超出范围不设置
     */
    public VisualFilterConfig setExposure(float exposure) {
        if (exposure >= -10 && exposure <= 10)
            this.exposure = exposure;
        return this;
    }

    /**
     * 设置滤镜（lookup）对应的key值
     */
    public VisualFilterConfig setFilterFilePath(String filterFilePath) {
        this.filterFilePath = filterFilePath;
        return this;
    }

    /**
     * @param id 滤镜id，小于0时按0处理
     */
    public VisualFilterConfig setId(int id) {
        // A negative id becomes 0, which is FILTER_ID_NORMAL.
        this.id = id < 0 ? 0 : id;
        return this;
    }

    /**
     * 设置饱和度<br>
     *
     * @param saturation [0,2] 超出范围不设置
     */
    public VisualFilterConfig setSaturation(float saturation) {
        if (saturation >= 0 && saturation <= 2)
            this.saturation = saturation;
        return this;
    }

    /**
     * 设置默认无需进行变换时的值<br>
     *
     * @param sharpen 0-1
     */
    public VisualFilterConfig setSharpen(float sharpen) {
        if (sharpen >= 0 && sharpen <= 1)
            this.sharpen = sharpen;
        return this;
    }

    /**
     * 设置白平衡<br>
     *
     * @param whiteBalance [0,1] 超出范围不设置
     */
    public VisualFilterConfig setWhiteBalance(float whiteBalance) {
        if (whiteBalance >= 0 && whiteBalance <= 1)
            this.whiteBalance = whiteBalance;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the order of the reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeFloat(brightness);
        dest.writeFloat(exposure);
        dest.writeFloat(contrast);
        dest.writeFloat(saturation);
        dest.writeFloat(whiteBalance);
        dest.writeFloat(sharpen);
        dest.writeString(filterFilePath);
        dest.writeFloat(featherX);
    }
}
