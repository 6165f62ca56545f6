// Stand-in for ExoPlayer's DefaultLoadControl (ExoPlayer is not served here): MediaPlayer buffers by itself.
package com.google.android.exoplayer2;

/**
 * Empty here; the real class sets how much media is buffered.
 */
public class DefaultLoadControl {
}
