// Stand-in for Google Mobile Ads' AdRequest: carries nothing, the stand-in service never fills a request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that no ad fills. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        /**
         * Only build here; the real builder also takes keywords, test devices and other targeting.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Tells the listener, on the main thread, that no ad is available. */
    static void failLater(final AdListenerSource source) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Reads the listener when the answer is delivered, so one set after loadAd is still told. */
    interface AdListenerSource {
        AdListener listener();
    }
}
