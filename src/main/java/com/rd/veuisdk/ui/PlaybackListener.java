/*
 * Callback contract for clicks, player state changes and position progress updates.
 */
package com.rd.veuisdk.ui;

public interface PlaybackListener {
    void onClick();

    void onStateChanged(boolean playWhenReady, int playbackState);

    void onProgress(int position, int duration, int percent);


}
