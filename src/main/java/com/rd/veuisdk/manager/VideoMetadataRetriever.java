/*
 * Wraps Android's MediaMetadataRetriever behind small integer keys. setDataSource only records the
 * path; each extractMetadata call opens a new retriever on it, reads one value and releases it. So
 * nothing stays open between calls, and each call opens the file again.
 */
package com.rd.veuisdk.manager;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video file's metadata by key: 0 whether the file carries the anti-change mark
 * ("yes"), 1 bit rate, 2 width, 3 height, 4 frame rate, 5 duration in ms.
 * Android's retriever has no anti-change key, so key 0 answers null (no mark known) here.
 */
public class VideoMetadataRetriever {
    /**
     * The caller's key is the array index and -1 marks a key with no Android counterpart. Example:
     * key 2 maps to the video width.
     */
    private static final int[] KEYS = {-1, MediaMetadataRetriever.METADATA_KEY_BITRATE,
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, MediaMetadataRetriever.METADATA_KEY_DURATION};
    private String path;

    public void setDataSource(String path) {
        this.path = path;
    }

    /**
     * Null for an unknown key, a file that cannot be read, or a value the file does not hold.
     */
    public String extractMetadata(int key) {
        // Example: key 6 or -1 fails the bounds check, key 0 hits its -1 entry, and a missing path
        // also returns null before any file is opened.
        if (key < 0 || key >= KEYS.length || KEYS[key] < 0 || path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(KEYS[key]);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Runs on both success and failure; its own exception is swallowed so it cannot
                // replace the value being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
