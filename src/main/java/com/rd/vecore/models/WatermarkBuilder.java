package com.rd.vecore.models;

import android.graphics.RectF;
import android.view.View;

/**
 * 水印属性构造器
 */
public abstract class WatermarkBuilder {
    private String path;
    /**
     * Defaults to an empty rect. The getter returns this same instance, and setShowRect stores the
     * caller's rect by reference.
     */
    private RectF showRect = new RectF();
    /**
     * Both times default to 0, and nothing checks that the end time is not before the start time.
     */
    private float endTime = 0;
    private float startTime = 0;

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
     * 水印图显示位置和大小<br>
     *
     * @return 矩形
     */
    public RectF getShowRect() {
        return showRect;
    }

    /**
     * 获取水印显示View
     *
     * @return 水印View
     */
    public abstract View getView();

    /**
     * 获取水印开始显示时间<br>
     *
     * @return 开始时间
     */
    public float getStartTime() {
        return startTime;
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
     * 设置水印显示矩形(区域)<br>
     *
     * @param rect 矩形
     */
    public void setShowRect(RectF rect) {
        showRect = rect;
    }

    /**
     * 设置水印起始时间<br>
     *
     * @param startTime 开始时间
     */
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }


}
