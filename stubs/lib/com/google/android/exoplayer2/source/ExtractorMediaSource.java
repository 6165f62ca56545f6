// Stand-in for ExoPlayer's ExtractorMediaSource (ExoPlayer is not served here): it keeps the Uri;
// android.media.MediaPlayer does the loading and extracting.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        // Only the Uri is kept; the real source uses the factories to load and the handler to
        // report events.
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
