/*
 * Holds video encoder settings: an encoder format, a default-encoder flag and the inherited video
 * parameters under encoder-style names. isSameAs compares only the format, not sizes or rates.
 */
package com.rd.recorder.encoder;

import com.rd.recorder.config.VideoParams;

/**
 * 视频编码器配置; the requested size is the camera preview size of the recording.
 */
public class VideoEncoderConfig extends VideoParams {
    private int format;
    private boolean defaultEncoder;

    public VideoEncoderConfig() {
        this(0);
    }

    public VideoEncoderConfig(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public boolean isSameAs(VideoEncoderConfig other) {
        return other != null && other.format == format;
    }

    public void setDefaultEncoder(boolean defaultEncoder) {
        this.defaultEncoder = defaultEncoder;
    }

    public int getKeyFrameTime() {
        return keyFrameInterval;
    }

    public void setKeyFrameTime(int keyFrameTime) {
        setKeyFrameInterval(keyFrameTime);
    }

    public void setBitRate(int bitRate) {
        setBitrate(bitRate);
    }

    /**
     * This sets the preview size of VideoParams, not its width and height, so getWidth and
     * getHeight keep their earlier values.
     */
    public void setVideoSize(int width, int height) {
        setPreviewSize(width, height);
    }
}
