/*
 * Row holder for a native ad in a RecyclerView. The constructor finds the UnifiedNativeAdView in
 * the row and registers each asset child (media, headline, body, call to action, icon, price,
 * stars, store, advertiser) with it, so the ad SDK knows which view shows which asset. getAdView
 * returns this prepared view for filling with ad content.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import status.deovi.statusvideo.maker.R;

public class NativeAdViewHolder extends RecyclerView.ViewHolder  {

    private UnifiedNativeAdView adView;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        // The row layout must contain ad_view; otherwise adView is null and the next line throws.
        adView = (UnifiedNativeAdView) itemView.findViewById(R.id.ad_view);
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
