// Stand-in for Google Mobile Ads' NativeAppInstallAdView: a frame that remembers its asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class NativeAppInstallAdView extends NativeAdView {
    private NativeAppInstallAd nativeAd;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the ad; the real view binds it to the registered asset views.
     */
    public void setNativeAd(NativeAppInstallAd ad) {
        nativeAd = ad;
    }
}
