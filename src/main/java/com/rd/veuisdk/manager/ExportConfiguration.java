/*
 * Holds export settings as public fields filled in through a fluent Builder. The builder owns one
 * configuration from its creation; every setter writes into it and returns the builder so calls
 * chain, and get hands back that same object. Fields never set keep Java defaults: 0, false or
 * null. Nothing here checks values or links related fields, such as enableTextWatermark and the
 * text fields.
 */
package com.rd.veuisdk.manager;

import android.graphics.RectF;

/**
 * The export settings, made with {@link Builder}. Values are read from the public fields.
 */
public class ExportConfiguration {
    /**
     * Where exported videos go; null means the default folder.
     */
    public String savePath;
    /**
     * Left unset these stay 0; no range is enforced here.
     */
    public int videoMaxWH, videoFrameRate;
    public double videoBitRate;
    public String trailerPath;
    public float trailerDuration, videoDuration, importVideoDuration;
    /**
     * A null path means no image watermark.
     */
    public String watermarkPath;
    public int watermarkShowMode;
    /**
     * Stored by reference, so changing the rectangle afterward changes this configuration too.
     */
    public RectF watermarkPosition;
    public boolean enableTextWatermark;
    public String textWatermarkContent;
    public int textWatermarkSize, textWatermarkColor, textWatermarkShadowColor;

    /**
     * Private so instances come only from Builder.
     */
    private ExportConfiguration() {
    }

    public static class Builder {
        /**
         * Made once per builder, so get called twice returns the same object and setters called
         * after get still change it.
         */
        private final ExportConfiguration config = new ExportConfiguration();

        public Builder setSavePath(String path) {
            config.savePath = path;
            return this;
        }

        public Builder setVideoMaxWH(int maxWH) {
            config.videoMaxWH = maxWH;
            return this;
        }

        public Builder setVideoBitRate(double bitRate) {
            config.videoBitRate = bitRate;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            config.videoFrameRate = frameRate;
            return this;
        }

        public Builder setTrailerPath(String path) {
            config.trailerPath = path;
            return this;
        }

        public Builder setTrailerDuration(float duration) {
            config.trailerDuration = duration;
            return this;
        }

        public Builder setVideoDuration(float duration) {
            config.videoDuration = duration;
            return this;
        }

        public Builder setImportVideoDuration(float duration) {
            config.importVideoDuration = duration;
            return this;
        }

        public Builder setWatermarkPath(String path) {
            config.watermarkPath = path;
            return this;
        }

        public Builder setWatermarkShowMode(int mode) {
            config.watermarkShowMode = mode;
            return this;
        }

        public Builder setWatermarkPosition(RectF position) {
            config.watermarkPosition = position;
            return this;
        }

        public Builder enableTextWatermark(boolean enable) {
            config.enableTextWatermark = enable;
            return this;
        }

        public Builder setTextWatermarkContent(String content) {
            config.textWatermarkContent = content;
            return this;
        }

        public Builder setTextWatermarkSize(int size) {
            config.textWatermarkSize = size;
            return this;
        }

        public Builder setTextWatermarkColor(int color) {
            config.textWatermarkColor = color;
            return this;
        }

        public Builder setTextWatermarkShadowColor(int color) {
            config.textWatermarkShadowColor = color;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public ExportConfiguration get() {
            return config;
        }
    }
}
