// Stand-in for ExoPlayer's TrackSelection (ExoPlayer is not served here).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

/**
 * Only length and getFormat of the real interface's many methods.
 */
public interface TrackSelection {

    int length();

    Format getFormat(int index);
}
