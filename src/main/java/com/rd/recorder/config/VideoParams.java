/*
 * Holds video recording parameters. The defaults are a 640x480 encoded size and preview size, 15
 * fps, a bit rate of 800000 and a key-frame interval of 1. The setters only store values, so zero
 * or negative sizes pass through unchanged.
 */
package com.rd.recorder.config;

import java.io.Serializable;

/**
 * 录制视频参数: encoded size, camera preview size, frame rate, bit rate and key-frame interval.
 */
public class VideoParams implements Serializable {
    protected int width = 640;
    protected int height = 480;
    protected int previewWidth = 640;
    protected int previewHeight = 480;
    protected int frameRate = 15;
    protected int bitrate = 800 * 1000;
    protected int keyFrameInterval = 1;

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
        this.keyFrameInterval = keyFrameInterval;
    }

    /**
     * setSize and setPreviewSize are independent, so changing one leaves the other at its earlier
     * value or its default.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getKeyFrameInterval() {
        return keyFrameInterval;
    }
}
