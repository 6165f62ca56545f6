/*
 * Holds every video parameter in one 13-slot int array, which getConfiguration hands out so native
 * code can read and fill it in place. Each getter and setter reads or writes one fixed index. A
 * value written through a setter is seen by any holder of that array, and a value written into the
 * array is seen by the getters.
 */
package com.rd.xpk.editor.modal;

/**
 * Video parameters exchanged with the engine, both the probed media info and the export settings.
 */
public class VideoConfiguration {

    /**
     * Index layout: 0 width, 1 height, 2 rotation, 3 duration (ms), 4 has audio (0/1), 5 frame
     * rate, 6 encoding bit rate (-1 unset), 7 key frame time, 8 hardware decoder (0/1), 9 hardware
     * encoder (0/1), 10 background colour, 11 max input buffer size, 12 optimize for net (0/1).
     * getConfiguration returns this live array, which native code reads and fills.
     */
    private int[] configuration = new int[13];

    public VideoConfiguration() {
        // The bit rate starts at -1 and the background at opaque black, alpha FF; every other slot
        // starts at 0.
        configuration[6] = -1;
        configuration[10] = 0xFF000000;
    }

    public int[] getConfiguration() {
        return configuration;
    }

    public int getVideoWidth() {
        return configuration[0];
    }

    public int getVideoHeight() {
        return configuration[1];
    }

    public void setVideoSize(int width, int height) {
        configuration[0] = width;
        configuration[1] = height;
    }

    public int getVideoRotate() {
        return configuration[2];
    }

    public void setVideoRotate(int rotate) {
        configuration[2] = rotate;
    }

    public void setDuration(int duration) {
        configuration[3] = duration;
    }

    public boolean hasAudio() {
        return configuration[4] != 0;
    }

    public void setHasAudio(boolean hasAudio) {
        // Stored as 0 or 1; hasAudio treats any non-zero value, including one written natively, as
        // true.
        configuration[4] = hasAudio ? 1 : 0;
    }

    public int getVideoFrameRate() {
        return configuration[5];
    }

    public void setVideoFrameRate(int frameRate) {
        configuration[5] = frameRate;
    }

    public int getVideoEncodingBitRate() {
        return configuration[6];
    }

    public void setVideoEncodingBitRate(int bitRate) {
        configuration[6] = bitRate;
    }

    public int getKeyFrameTime() {
        return configuration[7];
    }

    public void setKeyFrameTime(int time) {
        configuration[7] = time;
    }

    public void enableHWDecoder(boolean enable) {
        configuration[8] = enable ? 1 : 0;
    }

    public boolean HWDecoderEnabled() {
        return configuration[8] != 0;
    }

    public void enableHWEncoder(boolean enable) {
        configuration[9] = enable ? 1 : 0;
    }

    public boolean HWEncoderEnabled() {
        return configuration[9] != 0;
    }

    public void setBackgroundColor(int color) {
        configuration[10] = color;
    }

    /**
     * The decoder input buffer holds at least one YUV 4:2:0 frame of the current size, and never
     * less than minSize bytes.
     */
    public void calcMaxInputBufferSize(int minSize) {
        // Uses the current width and height, so setVideoSize should come first. Example: 1280 ×
        // 720 gives 921 600 × 3 / 2 = 1 382 400 bytes, raised to minSize when that is larger.
        configuration[11] = Math.max(minSize, getVideoWidth() * getVideoHeight() * 3 / 2);
    }

    public boolean isOptimizeForNet() {
        return configuration[12] != 0;
    }

    public void setOptimizeForNet(boolean optimizeForNet) {
        configuration[12] = optimizeForNet ? 1 : 0;
    }
}
