/*
 * Lazily created singleton that holds the preview length in ms set through setDuration.
 */
package com.rd.veuisdk;

/**
 * Parameters of the video being edited that the screens share: the length of the current
 * preview, in milliseconds.
 */
public class VideoParams {
    private static VideoParams instance;
    private int duration;

    public static VideoParams getInstance() {
        // The first call creates the instance; every later call returns that same one.
        if (instance == null) {
            instance = new VideoParams();
        }
        return instance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
