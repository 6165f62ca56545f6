// Stand-in for ExoPlayer's PlaybackParameters (ExoPlayer is not served here).
package com.google.android.exoplayer2;

/**
 * Empty here; the real class holds speed and pitch.
 */
public final class PlaybackParameters {
}
