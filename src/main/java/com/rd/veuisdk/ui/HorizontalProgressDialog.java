/*
 * Shows a full-screen dialog with a horizontal progress bar, a percentage label, an optional
 * message and a cancel icon, and loads a native ad into the same layout while it is open. The
 * setters only store values in fields until onCreate has looked up the views. onCreate then
 * replays the stored message, indeterminate flag and progress, so the setters may be called before
 * or after show(). Both the cancel icon and the back key report to the CancelCallback. The ad is
 * requested in onCreate and drawn by populateUnifiedNativeAdView when it arrives.
 */
package com.rd.veuisdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.math.BigDecimal;
import java.util.List;

import status.deovi.statusvideo.maker.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoController;
import unnamed.VideoStore;

public class HorizontalProgressDialog extends Dialog {

    public interface CancelCallback {

        void onCancel();
    }

    private CancelCallback cancelCallback = null;
    private TextView progressText;
    private TextView messageView;
    private ProgressBar progressBar;
    private boolean indeterminate;
    private String message;
    private ImageView cancelView;
    private int progress = 0;
    private RelativeLayout backbanner;


    /**
     * Uses a full-screen light theme without an action bar, so the dialog covers the whole window.
     */
    public HorizontalProgressDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }


    private LinearLayout fbadView;
    private NativeAdLayout nativeAdLayout;


    /**
     * Binds a loaded native ad to the inflated ad layout. Video ads use the media view and hide
     * the static image; other ads show their first image and hide the media view. A missing icon
     * is removed with GONE, while a missing price or store uses INVISIBLE so its space stays.
     * setNativeAd is called last, after every asset view has been registered and filled.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController mediaContent = nativeAd.getVideoController();
        mediaContent.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();

            }
        });
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView dimg = adView.findViewById(R.id.ad_image);
        if (mediaContent.hasVideoContent()) {
            adView.setMediaView(mediaView);
            dimg.setVisibility(View.GONE);
        } else {
            adView.setImageView(dimg);
            mediaView.setVisibility(View.GONE);
            List<com.google.android.gms.ads.formats.NativeAd.Image> clist = nativeAd.getImages();
            // An empty image list makes get(0) throw; the exception is swallowed and the image
            // stays empty.
            try {
                dimg.setImageDrawable(clist.get(0).getDrawable());
            } catch (Exception e) {

            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStoreView(adView.findViewById(R.id.ad_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());

        }
        adView.setNativeAd(nativeAd);

    }

    private NativeAd fbnativeAd;

    /**
     * Upper bound for setProgress, 100 by default; the percentage label is computed against it.
     */
    private int max = 100;

    /**
     * Re-applies the stored progress so it is clamped to the new bound and the label is
     * recomputed. A progress above the new max is lowered to it and is not restored if max grows
     * again.
     */
    public void setMax(int max) {
        this.max = max;
        setProgress(progress);
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * An empty or null message hides the message view entirely rather than leaving a blank line.
     */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * When a callback is set, the back key only notifies it and does not close the dialog, so the
     * callback is responsible for dismissing. Without one, the default back behaviour dismisses
     * the dialog.
     */
    @Override
    public void onBackPressed() {
        if (cancelCallback != null) {
            cancelCallback.onCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View contents = LayoutInflater.from(getContext())
                .inflate(R.layout.rdveuisdk_horizontal_progress_dialog, null);
        messageView = contents.findViewById(R.id.tvMessage);
        progressBar = contents.findViewById(R.id.horiProgress);
        progressText = contents.findViewById(R.id.tvExportProgress);
        cancelView = contents.findViewById(R.id.ivCancelExport);
        backbanner = contents.findViewById(R.id.backbanner);
        // Any exception while building or starting the ad request is caught, so the progress
        // dialog keeps working without an ad.
        try {
            AdLoader.Builder adLoader = new AdLoader.Builder(getContext(), VideoStore.adIdNative);
            adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // This lookup goes through the dialog rather than through contents. It depends
                    // on setContentView having run, which onCreate does before the asynchronous
                    // load can deliver its result.
                    FrameLayout frameLayout =
                            HorizontalProgressDialog.this.findViewById(R.id.fl_adplaceholder);
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) HorizontalProgressDialog.this.getLayoutInflater()
                            .inflate(R.layout.ad_unified_large, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // Clearing the placeholder first keeps only the newest ad view in it.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            });
            AdLoader adLoader1 = adLoader.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Once an ad has loaded, the backbanner view is hidden.
                    backbanner.setVisibility(View.GONE);
                }


            }).build();
            adLoader1.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {

        }
        // The cancel icon only notifies the callback; with no callback set, tapping it does
        // nothing and the dialog stays open.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
            }
        });

        // Values stored by the setters before the views existed are applied here. Progress is
        // skipped in indeterminate mode, since the bar shows no value then.
        setMessage(message);
        setContentView(contents);
        setIndeterminate(indeterminate);
        if (!indeterminate) {
            setProgress(progress);
        }
        super.onCreate(savedInstanceState);
        // Centers the window after the base onCreate has run.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);

    }

    /**
     * Clamps to 0..max, stores the value for a later onCreate, and updates the bar and a label
     * rounded half up to one decimal. For example, progress 1 with max 3 gives 33.333…, shown as
     * 33.3%, and 50 of 100 shows 50.0%. max must be above zero: with 0 the division yields NaN,
     * which BigDecimal rejects with NumberFormatException.
     */
    public void setProgress(int progress) {
        progress = Math.max(0, Math.min(max, progress));
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(progress);
            progressText.setText(
                    new BigDecimal(((double) progress / max * 100D)).setScale(1, BigDecimal.ROUND_HALF_UP).
                            doubleValue() + "%");
        }
    }

}
