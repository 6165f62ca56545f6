// Stand-in for Google Mobile Ads' NativeAd and its Image (no native ad is ever delivered here).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        /**
         * Only getDrawable here; the real Image also has getUri and getScale.
         */
        public abstract Drawable getDrawable();
    }
}
