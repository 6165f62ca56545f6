// Stand-in for ExoPlayer's ApicFrame, an ID3 attached picture (ExoPlayer is not served here).
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class ApicFrame implements Metadata.Entry {

    public final byte[] pictureData;

    /**
     * Only pictureData here; the real frame also has mimeType, description and pictureType.
     */
    public ApicFrame(byte[] pictureData) {
        this.pictureData = pictureData;
    }
}
