// Stand-in for ExoPlayer's MediaSource (ExoPlayer is not served here): the Uri the stand-in player plays.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /**
     * The real MediaSource interface has no getUri.
     */
    Uri getUri();
}
