// Stand-in for ExoPlayer's DefaultBandwidthMeter (ExoPlayer is not served here).
package com.google.android.exoplayer2.upstream;

/**
 * Empty here; the real meter estimates bandwidth from transfers.
 */
public final class DefaultBandwidthMeter {
}
