/*
 * Drives a RecyclerView of effect templates mixed with native ads, all read from the object list
 * passed to setTemplates. Ad entries are filled through populateUnifiedNativeAdView. Template
 * cells show an icon, a title and an aspect ratio, plus a mark when the template's zip is already
 * cached. A tap on a template either shows an interstitial first or reports the position at once.
 * Every report goes through the static listener and selectedPosition, which all instances and the
 * static display method share. GoogleAdLoad is a separate path that keeps a loading dialog up
 * until an interstitial opens or fails.
 */
package com.rd.veuisdk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.rd.http.MD5;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.lib.utils.FileUtils;
import com.rd.veuisdk.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.bumptech.glide.Glide;
import unnamed.AdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import unnamed.NativeAdViewHolder;
import com.google.android.gms.ads.VideoController;
import unnamed.VideoStore;

/**
 * Shows one list that mixes templates and native ads. mRecyclerViewItems drives the count, view
 * types, binding and getTemplate.
 */
public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Last position reported to the listener. It is static, so every instance shares it.
     */
    public static int selectedPosition;

    /**
     * The view-type ids only need to differ from each other; onCreateViewHolder and
     * onBindViewHolder switch on them.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;
    private Context ctx;

    private LayoutInflater inflater;

    /**
     * Static, so setOnTemplateClickListener on any instance replaces the callback for all of them,
     * and display can use it without an instance.
     */
    public static OnTemplateClickListener listener;// 1P模板（点击）事件
    private List<AETemplateInfo> templateList = new ArrayList<>();
    private List<AETemplateInfo> templates;
    /**
     * Holds AETemplateInfo and UnifiedNativeAd objects in display order. It is null until
     * setTemplates runs, so the RecyclerView must not ask for the count before then.
     */
    private List<Object> mRecyclerViewItems;
    private Dialog AdLoadDialog;
    /**
     * Raw adapter position of the last tapped template, with ads counted.
     */
    public static int clickedPosition;

    /**
     * The name combines the MD5 of the URL with the update time, so a new version maps to a different
     * file. The downloaded mark checks this path.
     */
    static String getCachePath(AETemplateInfo f) {
        return PathUtils.getTemplateDir() + "/" + MD5.getMD5(f.getUrl())
                + f.getUpdateTime() + ".zip";
    }

    /**
     * Reports a position without any ad, the same way the direct click path does.
     */
    public static void display(int pos) {
        selectedPosition = pos;
        if (listener != null)
            listener.onTemplateClick(pos);
    }

    /**
     * Registers each asset view with the ad view and fills it from the ad. The ad itself is handed
     * over last, after all assets are set.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                                   UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        // The callback only calls the default behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
        if (vc.hasVideoContent()) {
            // With video, the MediaView renders the asset and the plain image view is hidden.
            // Otherwise the first image is shown and the MediaView is hidden.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            // An empty image list makes get(0) throw. The exception is swallowed and the image
            // view stays empty.
            try {
                NativeAd.Image image = images.get(0);
                Drawable d = image.getDrawable();
                mainImageView.setImageDrawable(d);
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

        // A missing icon is removed with GONE. A missing price or store uses INVISIBLE instead,
        // which keeps its space in the layout.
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

    public TemplateAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The dialog cannot be cancelled, so only the ad callbacks close it: on load, before the
     * interstitial is shown, or on failure. The listener receives pos when loading fails or after
     * the interstitial is closed, so the template opens only once the ad is finished.
     */
    public void GoogleAdLoad(int pos) {
        AdLoadDialog = new Dialog(ctx, R.style.UserDialog);
        AdLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdLoadDialog.setCancelable(false);
        AdLoadDialog.setContentView(R.layout.ad_load_dialog);

        ImageView iv = (ImageView) AdLoadDialog.findViewById(R.id.loadimage);
        // The cast requires the loadimage view's drawable to be an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
        anim.start();
        AdLoadDialog.show();

        final InterstitialAd mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(VideoStore.adIdBanner3);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd == null)
                    return;
                if (mInterstitialAd.isLoaded()) {// 广告加载
                    AdLoadDialog.dismiss();
                    mInterstitialAd.show();// 打开广告

                }
            }

                // On failure the dialog closes and the position is reported at once, just as after
                // a closed ad.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    AdLoadDialog.dismiss();
                    selectedPosition = pos;
                    if (listener != null)
                        listener.onTemplateClick(pos);
                }

                @Override
                public void onAdOpened () {
                }

                @Override
                public void onAdLeftApplication () {
                }

                @Override
                public void onAdClosed () {
                    selectedPosition = pos;
                    if (listener != null)
                        listener.onTemplateClick(pos);
                }
            });
    }

    /**
     * Returns null for positions outside the list and for ad entries. With 5 entries, position 5
     * or -1 gives null, and so does a position holding a UnifiedNativeAd.
     */
    public AETemplateInfo getTemplate(int position) {
        if (position < 0 || position > (getItemCount() - 1))
            return null;
        Object item = mRecyclerViewItems.get(position);
        return item instanceof AETemplateInfo ? (AETemplateInfo) item : null;

    }

    /**
     * 点击事件
     *
     * @param listener
     */
    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    /**
     * item监听，一P多模板，点中的回调
     */
    public interface OnTemplateClickListener {
        public void onTemplateClick(int position);
    }

    /**
     * 设置1P模板数据并显示
     *
     * @param templates
     */
    public void setTemplates(List<AETemplateInfo> templates, List<Object> items2) {
        this.templateList = new ArrayList<AETemplateInfo>();
        if (templates != null && templates.size() > 0)
            templateList.addAll(templates);
        this.mRecyclerViewItems = items2;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Logs the size on every call.
        Log.d("sizeeeeeeee", "" + mRecyclerViewItems.size());

        return mRecyclerViewItems.size();
    }

    /**
     * Only UnifiedNativeAd entries count as ads; anything else is bound as a template.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = mRecyclerViewItems.get(position);
        if (item instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }
        return MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // The view type decides which cast applies, and it matches the holder onCreateViewHolder
        // built for that type.
        int viewType = getItemViewType(i);
        Log.e("onBindViewHolder: ",i+"");
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd menuItem = (UnifiedNativeAd) mRecyclerViewItems.get(i);
                populateUnifiedNativeAdView(menuItem, ((NativeAdViewHolder) holder).getAdView());
                break;
            default:
                // Any entry that is not a UnifiedNativeAd must be an AETemplateInfo, or the cast
                // below fails.
                MenuItemViewHolder Mlholder = (MenuItemViewHolder) holder;

                final AETemplateInfo model = (AETemplateInfo) mRecyclerViewItems.get(i);

                // A new listener is set on each bind, and it captures this bind's position i.
                Mlholder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        clickedPosition = i;
                        // Odd positions go through the shared interstitial. At position 3, a
                        // loaded ad is shown and the listener is not called here. At position 4,
                        // the position is reported directly. If no ad is ready, a load starts for
                        // a later tap, any exception from it is ignored, and the position is
                        // reported at once.
                        if ( clickedPosition%2 != 0) {
                            AdManager.init();
                            InterstitialAd mInterstitialAd = AdManager.getInterstitialAd();
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                try {
                                    AdManager.loadInterstitialAd(ctx);
                                } catch (Exception e) {
                                }

                                selectedPosition = i;
                                if (listener != null) {
                                    listener.onTemplateClick(i);
                                }
                            }
                        } else {
                            selectedPosition = i;
                            if (listener != null) {
                                listener.onTemplateClick(i);
                            }
                        }
                    }
                });

                // The preview frame takes the template's aspect ratio, so each cell matches its
                // template's shape.
                Mlholder.previewFrame.setAspectRatio(model.getAspectRatio());
                Mlholder.titleView.setText(model.getName());

                Glide.with(ctx).load(model.getIconPath())
                        .into(Mlholder.imageView);
                // The downloaded mark shows only while the cache file for this exact URL and
                // update time exists.
                Mlholder.downloadedIcon.setVisibility(
                        FileUtils.isExist(getCachePath(model)) ? View.VISIBLE : View.GONE);
                break;
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // Ad cells use a fresh inflater and the small white unified layout, wrapped in a
                // NativeAdViewHolder.
                View unifiedNativeLayoutView = LayoutInflater.from(
                        viewGroup.getContext()).inflate(R.layout.ad_photo_unified_small_white,
                        viewGroup, false);
                return new NativeAdViewHolder(unifiedNativeLayoutView);
            default:
                // The template inflater is created once from the first parent's context and then
                // reused.
                if (inflater == null)
                    inflater = LayoutInflater.from(viewGroup.getContext());
                View v = inflater.inflate(R.layout.item_ae_mode_layout, viewGroup, false);
                return new MenuItemViewHolder(v);
        }
    }

    /**
     * Looks up the template cell's views once, so binding only sets values.
     */
    class MenuItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, downloadedIcon;
        TextView titleView;
        PreviewFrameLayout previewFrame;

        MenuItemViewHolder(View v) {
            super(v);
            previewFrame = (PreviewFrameLayout) v.findViewById(R.id.previewFrame);
            titleView = (TextView) v.findViewById(R.id.tvTitle);
            imageView = (ImageView) v.findViewById(R.id.ivItemImage);
            downloadedIcon = (ImageView) v.findViewById(R.id.use);

        }
    }
}
