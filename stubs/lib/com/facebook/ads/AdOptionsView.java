// Stand-in for Facebook Audience Network's AdOptionsView: a plain view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    /**
     * The ad and layout are ignored here; the real view shows the AdChoices icon for that ad.
     */
    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
    }
}
