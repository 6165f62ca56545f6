/*
 * Carries one Lottie thumbnail request: a start and end time and a key, plus a source that is
 * either a MediaObject or a file path depending on the constructor. The other source field stays
 * null.
 */
package com.rd.vecore.utils.internal;

import com.rd.vecore.models.MediaObject;

public class LottieThumb {
    private float start;
    private float end;
    private String lottieKey;
    private MediaObject mediaObject;
    private String file;

    /**
     * Leaves file null, so getFile returns null for thumbnails built from a media object.
     */
    public LottieThumb(float start, float end, String key, MediaObject mediaObject) {
        this.start = start;
        this.end = end;
        this.lottieKey = key;
        this.mediaObject = mediaObject;
    }

    //mStart, mEnd, mLottieKey, file
    public LottieThumb(float start, float end, String key, String file) {
        // Leaves mediaObject null for file-based thumbnails.
        this.start = start;
        this.end = end;
        this.lottieKey = key;
        this.file = file;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public float getStart() {
        return start;
    }

    public String getFile() {
        return file;
    }

    public String getLottieKey() {
        return lottieKey;
    }

    public float getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return "LottieThumb{" +
                "mStart=" + start +
                ", mEnd=" + end +
                ", mLottieKey='" + lottieKey + '\'' +
                ", mMediaObject=" + mediaObject +
                ", mFile='" + file + '\'' +
                '}';
    }
}
