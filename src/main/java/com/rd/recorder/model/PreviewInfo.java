/*
 * Keeps the sizes, frame rate and camera facing of a preview session and packs them for the
 * recorder through getParameters. All fields start at 0 or false, and the setters store values as
 * given. The surface size has only a setter and is read back only through getParameters.
 */
package com.rd.recorder.model;

/**
 * 预览信息: camera preview size, output size, surface size, frame rate and facing.
 */
public class PreviewInfo {
    private int previewWidth;
    private int previewHeight;
    private int outputWidth;
    private int outputHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameRate;
    private boolean facingFront;

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean isFacingFront() {
        return facingFront;
    }

    public void setFacingFront(boolean facingFront) {
        this.facingFront = facingFront;
    }

    /**
     * {surfaceWidth, surfaceHeight, previewWidth, previewHeight, facingFront, frameRate}
     */
    public int[] getParameters() {
        // Example: surface 1080x1920, preview 1280x720, front camera and 30 fps give {1080, 1920,
        // 1280, 720, 1, 30}. Readers of the array must follow this order, which differs from
        // VideoConfig.toParams.
        return new int[]{surfaceWidth, surfaceHeight, previewWidth, previewHeight, facingFront ? 1 : 0, frameRate};
    }
}
