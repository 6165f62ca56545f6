package com.rd.vecore.customFilter;

import android.renderscript.Matrix4f;

import com.rd.xpk.editor.modal.M;

/**
 * 配值，带有区间特性，插值计算当前区间的值
 */
public final class UniformValue {

    private int timelineFrom;
    private int timelineTo;
    private M.Easing interpolation = M.Easing.LINER;

    /**
     * Holds either an Integer or a float array. The typed getters return 0 or null when the stored
     * type does not match.
     */
    private Object value;

    /**
     * 不带时间轴的值
     * 一般用于非时间轴特征的值
     *
     * @param intRes int value
     */
    public UniformValue(int intRes) {
        // Single-value constructors leave the timeline at 0..0 with linear easing.
        value = intRes;
    }

    /**
     * 参数未被使用，不设置时间轴与值
     *
     * @param tlFrom tl from
     * @param tlTo   tl to
     */
    public UniformValue(int tlFrom, int tlTo) {
    }


    /**
     * @param tlFrom        timeline form
     * @param tlTo          timeline to
     * @param intResValueTo int value
     */
    public UniformValue(int tlFrom, int tlTo, int intResValueTo) {
        this(tlFrom, tlTo, M.Easing.LINER, intResValueTo);
    }

    /**
     * @param tlFrom        timeline form
     * @param tlTo          timeline to
     * @param easing        插值效果 默认LINER
     * @param intResValueTo int value
     */
    public UniformValue(int tlFrom, int tlTo,
                        M.Easing easing, int intResValueTo) {
        timelineFrom = tlFrom;
        timelineTo = tlTo;
        interpolation = easing;
        value = intResValueTo;
    }

    /**
     * @param tlFrom          timeline form
     * @param tlTo            timeline to
     * @param easing          插值效果 默认LINER
     * @param floatResValueTo float array value
     */
    public UniformValue(int tlFrom, int tlTo,
                        M.Easing easing, float[] floatResValueTo) {
        timelineFrom = tlFrom;
        timelineTo = tlTo;
        interpolation = easing;
        value = floatResValueTo;
    }

    /**
     * @param tlFrom          timeline form
     * @param tlTo            timeline to
     * @param floatResValueTo float array value
     */
    public UniformValue(int tlFrom, int tlTo, float[] floatResValueTo) {
        this(tlFrom, tlTo, M.Easing.LINER, floatResValueTo);
    }

    /**
     * @param floatRes float array value
     */
    public UniformValue(float[] floatRes) {
        value = floatRes;
    }

    public float[] getFloatArrayValue() {
        return value instanceof float[] ? (float[]) value : null;
    }

    public int getIntegerValue() {
        // Also returns 0 when a float array is stored, so 0 does not prove an integer value was
        // set.
        return value instanceof Integer ? (int) value : 0;
    }

    public M.Easing getInterpolation() {
        // setInterpolation and the constructors accept null, which reads back as LINER.
        return interpolation == null ? M.Easing.LINER
                : interpolation;
    }

    public Matrix4f getMat4Value() {
        // Only a 16-element array, a 4x4 matrix, qualifies, and each call builds a new Matrix4f.
        return value instanceof float[] && ((float[]) value).length == 16
                ? new Matrix4f((float[]) value) : null;
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    /**
     * Integer  float[]
     *
     * @return 返回参数，注意格式Integer或float[]
     */
    public Object getValue() {
        return value;
    }

    /**
     * 时间差值计算方式，默认LINER
     *
     * @param Interpolation 自定义
     * @return vself
     */
    public UniformValue setInterpolation(M.Easing Interpolation) {
        interpolation = Interpolation;
        return this;
    }

    /**
     * 设置区间时间轴
     *
     * @param timelineFrom in点
     * @param timelineTo   out点
     * @return vself
     */
    public UniformValue setTimeline(int timelineFrom, int timelineTo) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        return this;
    }

    /**
     * 配置新的值。
     *
     * @param intResValue 值
     * @return vself
     */
    public UniformValue setValue(int intResValue) {
        value = intResValue;
        return this;
    }

    public UniformValue setValue(Matrix4f modelViewMatrix) {
        // Stores the array returned by getArray, so getMat4Value and getFloatArrayValue read it
        // back. A null matrix throws here.
        value = modelViewMatrix.getArray();
        return this;
    }

    /**
     * 配置新的值。
     *
     * @param floatArray 值
     * @return vself
     */
    public UniformValue setValue(float[] floatArray) {
        value = floatArray;
        return this;
    }
}
