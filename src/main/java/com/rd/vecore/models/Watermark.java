package com.rd.vecore.models;

import android.graphics.RectF;

/**
 * 水印属性<br>
 * 说明：水印属性主要控制 <b>{@link #setStartTime(float)},
 * {@link #setEndTime(float)}, {@link #setShowRect(RectF)}
 * {@link #setUseLayoutRect(boolean)}</b>四个属性配合完成水印呈现。
 * <p>
 * 其中：<b>{@link #setStartTime(float)}与{@link #setEndTime(float)}</b>为水印的开始、结束时间<br>
 * <b>{@link #setShowRect(RectF)}</b>为水印显示大小及位置控制<br>
 * <b>{@link #setUseLayoutRect(boolean)}</b>为是否以布局矩形显示水印<br>
 */
public class Watermark {
    /**
     * 默认模式
     */
    public static int MODE_DEFAULT = 0;
    /**
     * 扩展为纯矩形
     */
    public static int MODE_CUSTOM_RECT_EXPANDING = 1;
    /**
     * 自定义矩形只占视频区域布局
     */
    public static int MODE_CUSTOM_RECT_KEEP = 2;
    /**
     * 自定义矩形，不处理显示位置
     */
    public static int MODE_CUSTOM_RECT_NONE = 3;

    private String path;
    /**
     * Defaults to an empty rect (all zero).
     */
    private RectF showRect = new RectF();
    private boolean useLayoutRect = false;
    private int showMode = MODE_DEFAULT;
    /**
     * Both times default to 0, and no setter checks that the end time is not before the start
     * time.
     */
    private float endTime = 0;
    private float startTime = 0;

    public Watermark(String path) {
        super();
        this.path = path;
    }

    /**
     * 获取水印结束显示时间
     *
     * @return 结束时间
     */
    public float getEndTime() {
        return endTime;
    }

    /**
     * 获取水印图路径
     *
     * @return 路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 显示模式<br>
     *
     * @return 模式
     * @see #MODE_CUSTOM_RECT_NONE
     */
    public int getShowMode() {
        return showMode;
    }

    /**
     * 显示矩形
     *
     * @return 矩形
     */
    public RectF getShowRect() {
        // Returns the stored instance, so edits to it change this watermark.
        return showRect;
    }

    /**
     * 获取水印开始显示时间
     *
     * @return 开始时间
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * 是否采用布局矩形显示
     *
     * @return true:启用
     */
    public boolean isUseLayoutRect() {
        return useLayoutRect;
    }

    /**
     * 设置水印结束时间<br>
     *
     * @param endTime 结束时间
     */
    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    /**
     * 设置水印图
     *
     * @param path 路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 设置水印显示模式<br>
     *
     * @param showMode 模式
     *                 <li>{@link #MODE_CUSTOM_RECT_EXPANDING}</li>
     * @see #MODE_CUSTOM_RECT_EXPANDING
     */
    public void setShowMode(int showMode) {
        // Any int is accepted; the value is not checked against the MODE_ constants.
        this.showMode = showMode;
    }

    /**
     * 设置水印显示矩形(区域)<br>
     *
     * @param rect 矩形
     */
    public void setShowRect(RectF rect) {
        // Stores the caller's rect by reference, so later edits to it are seen here; null is
        // accepted.
        this.showRect = rect;
    }

    /**
     * 设置水印起始时间<br>
     *
     * @param begtime 开始时间
     */
    public void setStartTime(float begtime) {
        this.startTime = begtime;
    }

    /**
     * 是否采用布局矩形显示
     *
     * @param useLayoutRect true:启用
     */
    public void setUseLayoutRect(boolean useLayoutRect) {
        this.useLayoutRect = useLayoutRect;
    }
}
