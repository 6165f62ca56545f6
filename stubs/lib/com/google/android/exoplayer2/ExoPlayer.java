// Stand-in for ExoPlayer's ExoPlayer interface (ExoPlayer is not served here).
package com.google.android.exoplayer2;

/**
 * No methods of its own here; the real interface declares prepare and others.
 */
public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}
