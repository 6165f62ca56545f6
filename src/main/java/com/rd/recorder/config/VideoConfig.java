package com.rd.recorder.config;

/**
 * 预览与编码的视频配置: camera preview size (width/height), video size, output size, frame rate
 * and camera facing.
 */
public class VideoConfig {
    private int width;
    private int height;
    private int videoWidth;
    private int videoHeight;
    private int outputWidth;
    private int outputHeight;
    private int frameRate;
    private boolean frontCamera;

    public VideoConfig(VideoParams params) {
        width = params.getPreviewWidth();
        height = params.getPreviewHeight();
        videoWidth = width;
        videoHeight = height;
        outputWidth = params.getWidth();
        outputHeight = params.getHeight();
        frameRate = params.getFrameRate();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPreviewWidth() {
        return width;
    }

    public int getPreviewHeight() {
        return height;
    }

    public void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoSize(int width, int height) {
        setVideoSize(width, height, true);
    }

    /**
     * @param output also take the size as the output size
     */
    public void setVideoSize(int width, int height, boolean output) {
        videoWidth = width;
        videoHeight = height;
        if (output) {
            setOutputSize(width, height);
        }
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * {videoWidth, videoHeight, outputWidth, outputHeight, frameRate, front}
     */
    public int[] toParams() {
        return new int[]{videoWidth, videoHeight, outputWidth, outputHeight, frameRate, frontCamera ? 1 : 0};
    }
}
