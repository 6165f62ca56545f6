// Stand-in for ExoPlayer's TrackGroupArray (ExoPlayer is not served here).
package com.google.android.exoplayer2.source;

/**
 * Empty here; the real array holds the available track groups.
 */
public final class TrackGroupArray {
}
