// Stand-in for Google Mobile Ads' NativeAppInstallAd (no native ad is ever delivered here).
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * The real ad also has getStarRating, getStore, getPrice and getVideoController.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
