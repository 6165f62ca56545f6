/*
 * Plain holder for an ending clip: its path, how long it plays and a fade duration. None of the
 * values is checked.
 */
package com.rd.vecore.models;

public class Trailer {

    public Trailer(String path, float duration) {
        // Delegates with a fade duration of 0, so there is no fade unless one is set later.
        this(path, duration, 0);

    }

    public Trailer(String path, float duration, float fadeDuration) {
        this.path = path;
        this.trailerDuration = duration;
        this.fadeDuration = fadeDuration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public float getTrailerDuration() {
        return trailerDuration;
    }

    /**
     * 设置淡入淡出时间
     *
     * @param fadeDuration 淡入淡出时间
     */
    public void setFadeDuration(float fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTrailerDuration(float trailerDuration) {
        this.trailerDuration = trailerDuration;
    }

    private String path;
    private float trailerDuration;
    private float fadeDuration;

}
