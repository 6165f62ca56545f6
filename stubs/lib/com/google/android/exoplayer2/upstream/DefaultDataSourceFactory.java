// Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served here): MediaPlayer opens the Uri itself.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    /**
     * All arguments are ignored here; the real factory builds data sources that use this user
     * agent.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
    }
}
