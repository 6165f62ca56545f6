// Stand-in for Google Mobile Ads' VideoController of a native ad's video asset.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract boolean hasVideoContent();

    public abstract static class VideoLifecycleCallbacks {
        /**
         * Only onVideoEnd of the real callbacks.
         */
        public void onVideoEnd() {
        }
    }
}
