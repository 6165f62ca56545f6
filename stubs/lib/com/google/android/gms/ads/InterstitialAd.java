// Stand-in for Google Mobile Ads' InterstitialAd: never loaded, each load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(new AdRequest.AdListenerSource() {
            @Override
            public AdListener listener() {
                return listener;
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here; the real ad, once loaded, opens full-screen.
     */
    public void show() {
    }
}
