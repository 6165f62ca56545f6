// Stand-in for Google Mobile Ads' banner AdView: an empty frame (no height), no banner is ever available.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Size and unit id are ignored here; the real view requires both before loadAd.
     */
    public void setAdSize(AdSize size) {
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
}
