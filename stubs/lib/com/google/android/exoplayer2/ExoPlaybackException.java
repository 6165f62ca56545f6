// Stand-in for ExoPlayer's ExoPlaybackException (ExoPlayer is not served here).
package com.google.android.exoplayer2;

/**
 * No type or cause here; the real exception carries both.
 */
public final class ExoPlaybackException extends Exception {
}
