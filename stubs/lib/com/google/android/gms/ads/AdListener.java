// Stand-in for Google Mobile Ads' AdListener (the ad service is not served here): callbacks with no-op defaults.
package com.google.android.gms.ads;

/**
 * The real class also has onAdClicked and onAdImpression.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
