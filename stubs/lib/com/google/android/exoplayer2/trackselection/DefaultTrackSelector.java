// Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served here): MediaPlayer picks the tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    /**
     * The factory is ignored here, unlike in the real selector.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
