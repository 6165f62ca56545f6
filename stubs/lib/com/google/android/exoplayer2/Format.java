// Stand-in for ExoPlayer's Format (ExoPlayer is not served here): only the track's metadata.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Only metadata here; the real Format also has sampleMimeType, width, height and more.
 */
public final class Format {

    public final Metadata metadata;

    Format(Metadata metadata) {
        this.metadata = metadata;
    }
}
