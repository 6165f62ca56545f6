// Stand-in for ExoPlayer's Timeline (ExoPlayer is not served here).
package com.google.android.exoplayer2;

/**
 * Empty here; the real timeline describes windows and periods.
 */
public abstract class Timeline {
}
