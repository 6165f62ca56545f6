/*
 * Builds the preview and encoding settings from VideoParams and packs them into the int array the
 * recorder takes. The constructor uses the params' preview size as both the preview size and the
 * video size, and the params' width and height as the output size. setVideoSize later moves the
 * video size, and by default the output size with it. getWidth and getHeight report the preview
 * size, not the video size.
 */
package com.rd.recorder.config;

import com.rd.recorder.model.PreviewInfo;

/**
 * 预览与编码的视频配置: the preview info (camera preview size as width/height, output size, frame
 * rate, facing) plus the encoded video size.
 */
public class VideoConfig extends PreviewInfo {
    private int videoWidth;
    private int videoHeight;

    public VideoConfig(VideoParams params) {
        setPreviewSize(params.getPreviewWidth(), params.getPreviewHeight());
        videoWidth = params.getPreviewWidth();
        videoHeight = params.getPreviewHeight();
        setOutputSize(params.getWidth(), params.getHeight());
        setFrameRate(params.getFrameRate());
    }

    public int getWidth() {
        return getPreviewWidth();
    }

    public int getHeight() {
        return getPreviewHeight();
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

    public boolean isFrontCamera() {
        return isFacingFront();
    }

    public void setFrontCamera(boolean frontCamera) {
        setFacingFront(frontCamera);
    }

    /**
     * {videoWidth, videoHeight, outputWidth, outputHeight, frameRate, front}
     */
    public int[] toParams() {
        // Example: video 640x480, output 480x360, 15 fps and a front camera give {640, 480, 480,
        // 360, 15, 1}. Here frameRate comes before the facing flag, the reverse of
        // PreviewInfo.getParameters.
        return new int[]{videoWidth, videoHeight, getOutputWidth(), getOutputHeight(), getFrameRate(), isFacingFront() ? 1 : 0};
    }
}
