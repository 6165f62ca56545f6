/*
 * Contract between the editor's host activity and its fragments. It covers transport calls on the
 * preview player, PlaybackListener registration, and access to the VirtualVideoView and the
 * VirtualVideo. refresh, rebuild and reload differ in how much is redone: refresh only redraws,
 * rebuild rebuilds the composition, and reload rebuilds and can restart playback from the
 * beginning. Fragments that only need the current state should prefer refresh, since it leaves the
 * composition untouched.
 */
package com.rd.veuisdk;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;

/**
 * What the editing fragments need from the activity that hosts them: the preview player's
 * transport, its playback events, and the composition being edited. Times are in ms.
 * The host activity implements it; the fragments cast their activity to it.
 */
public interface VideoEditorHandler {
    /**
     * Playback events of the preview player.
     */
    interface PlaybackListener {
        void onPrepared();

        void onProgress(int progressMs, int durationMs);

        void onCompleted();
    }

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(int ms);

    int getCurrentPosition();

    int getDuration();

    void setAutoRepeat(boolean autoRepeat);

    void addPlaybackListener(PlaybackListener listener);

    void removePlaybackListener(PlaybackListener listener);

    /**
     * The preview player; null before it exists.
     */
    VirtualVideoView getPlayer();

    /**
     * The composition being edited; null before it is built.
     */
    VirtualVideo getVirtualVideo();

    /**
     * Redraws the preview without rebuilding the composition.
     */
    void refresh();

    /**
     * Rebuilds the composition from the edited data.
     */
    void rebuild();

    /**
     * Rebuilds the composition; with true, playback restarts from the beginning.
     */
    void reload(boolean fromStart);
}
