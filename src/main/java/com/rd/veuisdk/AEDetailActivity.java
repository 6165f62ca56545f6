/*
 * Shows one animated template: fetches and unpacks its zip if needed, plays a looping preview with
 * default media, and starts the flow where the user picks their own media. onCreate reads the
 * template from the intent, then setupTemplate either downloads the zip or uses the unpacked data
 * at once. Both paths end in loadFragmentLayers, then prepareTemplate, then rebuildAndPlay, which
 * builds the shared VirtualVideo into the player. Picking media goes through SelectMediaActivity
 * and AEPreviewActivity, and the edit result is passed back to the caller. Native, banner and
 * interstitial ads are loaded beside this flow and never change the template state.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownListener;
import com.rd.http.MD5;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.utils.AEFragmentUtils;
import com.rd.vecore.utils.Log;
import com.rd.veuisdk.ae.AETemplateParser;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.ae.model.AETextLayerInfo;
import com.rd.veuisdk.ae.model.BackgroundMedia;
import com.rd.veuisdk.ae.model.DefaultMedia;
import com.rd.veuisdk.model.AEMediaItem;
import com.rd.veuisdk.ui.RdSeekBar;
import com.rd.veuisdk.utils.TimeFormatUtils;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.LoadingDialogUtils;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.utils.ViewAnimUtils;
import com.rd.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import status.deovi.statusvideo.maker.R;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import unnamed.VideoStore;
import unnamed.PrefsHelper;
import unnamed.AdManager;

public class AEDetailActivity extends BaseActivity {
    /**
     * List of templates saved through PrefsHelper under the key "PArray". Each finished download
     * appends the current template to it, and the list is shared by every instance of this
     * activity.
     */
    public static List<AETemplateInfo> PArray = new ArrayList<>();
    private Dialog AdLoadDialog;
    private TextView currentTimeView, totalTimeView;
    /**
     * Set only while a download runs and cleared by each download callback, so onDestroy cancels
     * only a download that is still running.
     */
    private DownLoadUtils downloader;

    private TextView mediaCountView;
    private LinearLayout adViewBanner;
    private AdView adview_google;
    private TextView applyButton;
    /**
     * Slot list built by loadFragmentLayers, one entry per editable layer of the template, in
     * layer order. It is cleared before each rebuild.
     */
    private List<AEMediaItem> mediaList;
    private Bitmap bmap;
    private ImageView border;
    private RelativeLayout btnPreview;
    /**
     * When not null, this music replaces the template's own music in applyTemplate.
     */
    private Music customMusic;

    private TextView headerTitle;
    private DonutProgress donut_progress;
    private TextView downloadtxt;
    private FrameLayout frame;
    private VirtualVideo virtualVideo;
    private RelativeLayout lindownload;

    private RdSeekBar seekBar;
    private MediaObject mediaObject;
    private AETemplateInfo templateInfo;
    private ImageView playStateView;
    private NativeAdLayout nativeAdLayoutBanner;
    private NativeBannerAd nativeBannerAd;
    private ExtButton lbtn;
    private VirtualVideoView player;
    private PreviewFrameLayout previewFrame;
    private RelativeLayout relative_layouts;
    private PrefsHelper prefsHelper;
    private ExtButton rbtn;
    /**
     * Set for 500 ms after a tap on the player, so a quick second tap cannot toggle play and pause
     * twice.
     */
    private boolean clickLocked;
    private ImageView thumb;
    /**
     * Media built from the template's default media paths. It fills the layers and is also handed
     * to the template in prepareTemplate.
     */
    private ArrayList<MediaObject> mediaObjects;
    private boolean loadPending = false;
    /**
     * These request codes are case labels in onActivityResult, so they must stay final with
     * constant values or the switch will not compile.
     */
    private final int mediaRequestCode = 601;
    private final int editRequestCode = 600;
    private TextView titleText;

    /**
     * Clears the shared VirtualVideo and the player before re-adding the template, so nothing from
     * an earlier build stays in the timeline. The loading dialog shown here is closed in
     * onPlayerPrepared, or below if the build throws.
     */
    private void rebuildAndPlay() {
        virtualVideo.reset();
        player.reset();
        player.setAspectRatioFitMode(AspectRatioFitMode.IGNORE_ASPECTRATIO);
        LoadingDialogUtils.showLoading(this, R.string.isloading);
        applyTemplate(virtualVideo);
        try {
            virtualVideo.build(player);
            // Playback starts right after build, and the player reports prepared, position and
            // completion through the listeners from setupPlayerListeners.
            startPlayback();
        } catch (InvalidStateException e) {
            e.printStackTrace();
            LoadingDialogUtils.dismissLoading();
        }
    }

    /**
     * The name is the MD5 of the template URL followed by its update time. When the server changes
     * the update time the name changes too, so onCreate no longer finds the file and downloads it
     * again.
     */
    static String buildZipPath(AETemplateInfo aa) {
        Log.i("aaaaaaaaaaaa", PathUtils.getTemplateDir() + "/" + MD5.getMD5(aa.getUrl()) + aa.getUpdateTime() + ".zip");
        return PathUtils.getTemplateDir() + "/" + MD5.getMD5(aa.getUrl()) + aa.getUpdateTime() + ".zip";
    }

    private void updateMediaCountText() {
        StringBuffer sb = new StringBuffer();
        if (templateInfo.getTextNum() > 0)
            sb.append(getString(R.string.ae_media_word, templateInfo.getTextNum()) + " \n");
        if (templateInfo.getPictureNum() > 0)
            sb.append(getString(R.string.ae_media_image, templateInfo.getPictureNum()) + " \n");
        if (templateInfo.getMediaNum() > 0)
            sb.append(getString(R.string.ae_mode_media, templateInfo.getMediaNum()) + " \n");
        // Only the image count is shown, for example "(3 Images)" when getPictureNum returns 3.
        mediaCountView.setText("(" + templateInfo.getPictureNum() + " Images" + ")");

    }

    private void updateProgress(int time) {
        currentTimeView.setText(formatTime(time));
        seekBar.setProgress(time);
    }

    /**
     * The context is cast to Activity for startActivityForResult, so passing any other kind of
     * Context throws ClassCastException. The template goes in the "param_ae_info" extra that
     * onCreate reads.
     */
    public static void launch(Context activity, AETemplateInfo aatemp, int code) {
        Intent t = new Intent(activity, AEDetailActivity.class);
        t.putExtra("param_ae_info", aatemp);
        ((Activity) activity).startActivityForResult(t, code);
    }

    private void applyTemplate(VirtualVideo virtualVideo) {
        // With no fragment info there is nothing to play, so music, backgrounds and effects are
        // not added either.
        if (templateInfo == null || templateInfo.getAEFragmentInfo() == null) {
            return;
        }
        // Custom music wins over the template music. A failure to add the template music is
        // ignored and the preview plays without sound.
        if (customMusic == null) {
            try {
                virtualVideo.addMusic(templateInfo.getMusic());
            } catch (InvalidArgumentException e) {
            }
        } else {
            try {
                virtualVideo.addMusic(customMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        List<BlendEffectObject> effects = templateInfo.getBlendEffects();
        List<BackgroundMedia> bmedia = templateInfo.getBackgroundMedias();
        // Background entries whose media object is null are skipped, so a template may list more
        // backgrounds than end up in the video.
        for (BackgroundMedia aaa : bmedia) {
            MediaObject ao = aaa.getMediaObject();
            if (ao != null) virtualVideo.addBackgroundMedia(ao);
        }
        for (BlendEffectObject mo : effects) {
            virtualVideo.addMVEffect(mo);
            // The decoder size is set on the player only for effects whose media path differs, and
            // only when building this activity's own VirtualVideo, not some other instance passed
            // in.
            if (!mo.isSameMediaPath()) {
                if (virtualVideo == this.virtualVideo) {
                    player.setSWDecoderSize(522240);
                }
            }
        }
        // The AE fragment is added last, after music, backgrounds and effects.
        virtualVideo.addAEFragment(templateInfo.getAEFragmentInfo());
        VirtualVideo mVirtualVideo = this.virtualVideo;

    }

    private void setupPlayerListeners(final VirtualVideoView vve) {
        vve.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onPlayerPrepared() {
                // The player gives seconds, while the seek bar and the time labels work in
                // milliseconds. A 12.5 s template gives a bar maximum of 12500.
                final int duration = TimeUtils.secondsToMillis(vve.getDuration());
                VideoParams.getInstance().setDuration(duration);
                seekBar.setMax(duration);
                totalTimeView.setText(formatTime(duration));
                updateProgress(0);
                // Closes the dialog opened in rebuildAndPlay or prepareTemplate once the built
                // video is ready.
                LoadingDialogUtils.dismissLoading();
            }

            @Override
            public void onGetCurrentPosition(float timestamp) {
                int time = TimeUtils.secondsToMillis(timestamp);
                updateProgress(time);
            }

            @Override
            public void onPlayerCompletion() {
                // Restarting on completion makes the preview loop until it is paused by a tap,
                // onPause or an interstitial.
                player.start();
                Log.i(TAG, "onPlayerCompletion:  播放完毕-->" + vve.getDuration());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "mute-onPlayerError: " + what + "..." + extra);
                updateProgress(0);
                // Returning false leaves the error to the player's default handling, and the bar
                // is reset to the start.
                return false;
            }
        });
        vve.setOnInfoListener(new VirtualVideo.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra, Object object) {
                Log.i(TAG, "onInfo: " + what + "..." + extra + "..." + object);
                // Returning true marks every info event as handled. The events are only logged.
                return true;
            }
        });
    }

    /**
     * Parses the template data and pairs each editable layer with a media object. Image layers
     * take from imageList and video-or-picture layers take from videoList, each with its own
     * running index. Text layers get a rendered text image, and any other editable layer takes
     * from the full list. When a list runs short the slot gets a null object: with two images and
     * three ReplaceablePic layers, the third slot holds null.
     */
    private void loadFragmentLayers(final ArrayList<MediaObject> imageList,
                                    final ArrayList<MediaObject> videoList, final ArrayList<MediaObject> mediaObjects) {
        try {
            AEFragmentUtils.load(templateInfo.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadFailed(int errorCode, String errorMsg) {
                    android.util.Log.e(TAG, errorMsg);
                    // Even when parsing fails the video is still built, and applyTemplate then
                    // returns early if the template has no fragment info yet.
                    rebuildAndPlay();
                }

                @Override
                public void onLoadComplete(AEFragmentInfo info) {
                    mediaList.clear();
                    if (info != null) {
                        // The parsed fragment info is stored on the template before the slots are
                        // built, so applyTemplate can use it later.
                        templateInfo.setAEFragmentInfo(false, info);
                        List<AEFragmentInfo.LayerInfo> layers = info.getLayers();
                        int videoIndex = 0;
                        int imageindex = 0;
                        for (int i = 0, c = layers.size(); i < c; i++) {
                            AEFragmentInfo.LayerInfo ll = layers.get(i);
                            // Only editable layers make slots. Fixed layers are part of the
                            // fragment itself.
                            if (ll.getLayerType() == AEFragmentInfo.LayerType.EDIT) {//可编辑
                                MediaObject object = null;
                                String name = ll.getName();
                                // The slot kind is chosen by the layer name prefix. The branches
                                // are tested in this order, and a name that matches none falls to
                                // the last branch.
                                if (name.startsWith("ReplaceableVideoOrPic")) {
                                    // Layer length is its end time minus its start time. A layer
                                    // from 1 s to 3.5 s gives 2500 ms.
                                    int de = TimeUtils.secondsToMillis(ll.getEndTime() - ll.getStartTime());
                                    if (videoIndex < videoList.size()) {
                                        object = videoList.get(videoIndex);
                                    }
                                    mediaList.add(new AEMediaItem(AEMediaItem.MediaKind.VIDEO, ll.getAsp(), de, object));
                                    videoIndex++;
                                } else if (name.startsWith("ReplaceablePic")) {//image
                                    int de = TimeUtils.secondsToMillis(ll.getEndTime() - ll.getStartTime());

                                    if (imageindex < imageList.size()) {
                                        object = imageList.get(imageindex);
                                    }
                                    mediaList.add(new AEMediaItem(AEMediaItem.MediaKind.IMAGE, ll.getAsp(), de, object));
                                    imageindex++;
                                } else if (name.startsWith("ReplaceableText")) {//text
                                    int de = TimeUtils.secondsToMillis(ll.getEndTime() - ll.getStartTime());

                                    AETextLayerInfo tinfo = templateInfo.getTextLayer(ll.getName());
                                    // The text layer's content is drawn with its font into an
                                    // image file, and that file's path becomes the media object
                                    // for the slot. If MediaObject rejects it, the slot keeps a
                                    // null object.
                                    String txt = AETextActivity.createTextImage(tinfo, tinfo.getTextContent(),
                                            tinfo.getFontPath());
                                    try {
                                        object = new MediaObject(AEDetailActivity.this, txt);
                                    } catch (InvalidArgumentException e) {
                                        e.printStackTrace();
                                    }
                                    AEMediaItem item = new AEMediaItem(tinfo, AEMediaItem.MediaKind.TEXT, ll.getAsp(), de, object);
                                    item.setText(tinfo.getTextContent());
                                    mediaList.add(item);
                                } else {
                                    int de = TimeUtils.secondsToMillis(ll.getEndTime() - ll.getStartTime());
                                    // This fallback uses the image index against the full media
                                    // list, and it moves that same index forward. After it runs,
                                    // later ReplaceablePic layers start further along imageList.
                                    if (imageindex < mediaObjects.size()) {
                                        object = mediaObjects.get(imageindex);
                                    }
                                    mediaList.add(new AEMediaItem(AEMediaItem.MediaKind.VIDEO, ll.getAsp(), de, object));
                                    imageindex++;
                                }
                            }
                        }
                    }
                    // Runs even when info is null, so the preview is built from whatever fragment
                    // info the template already holds.
                    prepareTemplate();
                }

            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the default media to the template, then parses the data path again and rebuilds the
     * preview. It is reached only from loadFragmentLayers, after the slots are filled.
     */
    private void prepareTemplate() {
        templateInfo.setMediaObjects(mediaObjects);
        // This dialog stays open until the player reports prepared, or until the build in
        // rebuildAndPlay fails.
        LoadingDialogUtils.showLoading(this, R.string.isloading);
        try {
            AEFragmentUtils.load(templateInfo.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadFailed(int errorCode, String errorMsg) {
                    android.util.Log.e(TAG, errorMsg);
                    rebuildAndPlay();
                }

                @Override
                public void onLoadComplete(AEFragmentInfo info) {
                    if (info != null) {
                        templateInfo.setAEFragmentInfo(false, info);
                    }
                    rebuildAndPlay();
                }

            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each asset view to the ad view first, so the getters below return those views. Each
     * text field is then filled from the ad.
     */
    private void populateAppInstallAdViewAppInstall(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView  adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // Any missing asset, such as an ad with no icon, throws NullPointerException here. That
        // skips the rest of this block, so later fields stay unfilled while the ad still shows.
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }catch (NullPointerException e){

        }
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown. An ad with no images leaves the image view empty.
        if(images.size()>0){
            try {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }catch (NullPointerException e){

            }
        }

        // Registered last, after every asset view has been bound and filled.
        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * The parser returns layout data only, so the display and download fields are copied from the
     * current template. The given zip is unpacked beside it first; the data path stays the one the
     * parser set. Returns null on JSON or I/O failure.
     */
    private AETemplateInfo loadTemplate(String decompressDir) {
        try {
            // Used both in onCreate for a zip already on disk and after a fresh download, so a
            // cached template goes through the same parsing as a new one.
            AETemplateInfo templateInfo = AETemplateParser.parse(FileUtils.unzip(decompressDir, null));
            templateInfo.setName(this.templateInfo.getName());
            templateInfo.setIconPath(this.templateInfo.getIconPath());
            templateInfo.setAspectRatio(this.templateInfo.getAspectRatio());
            templateInfo.setMediaCounts(this.templateInfo.getPictureNum(), this.templateInfo.getTextNum(), this.templateInfo.getMediaNum());
            templateInfo.setCategory(this.templateInfo.getCategory());
            templateInfo.setUrl(this.templateInfo.getUrl());
            templateInfo.setUpdateTime(this.templateInfo.getUpdateTime());
            templateInfo.setTag(this.templateInfo.getTag());
            return templateInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String formatTime(int time) {
        return TimeFormatUtils.formatTime(time, true, true);
    }

    /**
     * Must run after onCreate has found btnPreview, because the click listener is set on it here.
     * It also needs templateInfo to be non-null, which onCreate checks before calling it.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.aeTvTitle);
        applyButton = (TextView) findViewById(R.id.apply);

        Log.d("mineeeeeee", templateInfo.getName());
        titleText.setText(templateInfo.getName());

        mediaCountView = (TextView) findViewById(R.id.aeMedia);
        rbtn = (ExtButton) findViewById(R.id.btnRight);
        lbtn = (ExtButton) findViewById(R.id.btnLeft);
        lbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerTitle = (TextView) findViewById(R.id.tvTitle);
        headerTitle.setText(R.string.mode_detail);
        rbtn.setVisibility(View.GONE);
        btnPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The media picker is started first, and the interstitial, if one is loaded, shows
                // over it. Otherwise only a new load is requested for a later tap, and load errors
                // are ignored.
                SelectMediaActivity.launch(AEDetailActivity.this, templateInfo.getPictureNum(), templateInfo.getTextNum(),
                        templateInfo.getMediaNum(), mediaRequestCode);
                AdManager.init();
                InterstitialAd interstitialAd = AdManager.getInterstitialAd();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    try {
                        AdManager.loadInterstitialAd(AEDetailActivity.this);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * An empty data path means the template is not unpacked yet, so it is downloaded first.
     * Otherwise the player is set up at once from the unpacked data. A template with no image and
     * no media slots skips the preview and opens AEPreviewActivity directly.
     */
    private void setupTemplate(final AETemplateInfo templateInfo) {
        if (TextUtils.isEmpty(templateInfo.getDataPath())) {
            // With no network connection only a toast is shown, and the download UI from onCreate
            // stays up with the preview button disabled.
            if (CoreUtils.checkNetworkInfo(this) == 0) {
                this.onToast(this.getString(R.string.please_check_network));
                return;
            }
            String fileName = buildZipPath(templateInfo);
            // Keeps the screen on while the download runs, so it is not cut off by the screen
            // sleeping.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The download id comes from the URL's hash code, so the same template URL always maps
            // to the same id.
            downloader = new DownLoadUtils(this, templateInfo.getUrl().hashCode(), templateInfo.getUrl(), fileName);
            downloader.DownFile(new IDownListener() {
                @Override
                public void Canceled(long arg0) {
                    downloader = null;
                    // The toast is shown only while the activity is still running, for example not
                    // after onDestroy has cancelled the download.
                    if (isRunning) {
                        onToast(getString(R.string.download_failed));
                    }

                }

                @Override
                public void Finished(long arg0, String arg1) {

                    // Switches the download UI to the ready state before parsing, so the play icon
                    // appears even if parsing then fails.
                    downloadtxt.setText("100");
                    donut_progress.setProgress(100);
                    donut_progress.setVisibility(View.GONE);
                    playStateView.setVisibility(View.VISIBLE);
                    downloadtxt.setVisibility(View.GONE);
                    lindownload.setVisibility(View.GONE);
                    btnPreview.setEnabled(true);
                    thumb.setVisibility(View.GONE);
                    downloader = null;
                    File unzipDir = new File(buildZipPath(templateInfo));
                    if (unzipDir.exists()) {
                        // The downloaded zip is unpacked and parsed. On failure a toast is shown
                        // and the player is never set up.
                        AETemplateInfo parsed = loadTemplate(unzipDir.getAbsolutePath());
                        if (parsed == null) {
                            onToast(getString(R.string.download_failed));
                            return;
                        }
                        AEDetailActivity.this.templateInfo = parsed;
                        if (isRunning) {

                        }
                    }

                    mediaObjects = new ArrayList<>();
                    // Each default media path becomes a media object. Paths that MediaObject
                    // rejects are logged and left out, so the list can be shorter than the
                    // template's default media.
                    for (int i = 0; i < AEDetailActivity.this.templateInfo.getDefaultMedias().size(); i++) {
                        String path = ((DefaultMedia) AEDetailActivity.this.templateInfo.getDefaultMedias().get(i)).getPath();
                        try {
                            mediaObject = new MediaObject(AEDetailActivity.this, path);
                            mediaObjects.add(mediaObject);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    setupPlayerListeners(player);
                    ArrayList<MediaObject> mediaObjects1 = new ArrayList<MediaObject>();
                    ArrayList<MediaObject> inputVideos = new ArrayList<MediaObject>();
                    // Videos and non-video media are split here, because loadFragmentLayers fills
                    // video slots and image slots from separate lists.
                    if (mediaObjects != null) {
                        for (int i = 0, c = mediaObjects.size(); i < c; i++) {
                            MediaObject mo = mediaObjects.get(i);
                            if (mo.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                                inputVideos.add(mo);
                            } else {
                                mediaObjects1.add(mo);
                            }
                        }
                    } else {
                        mediaObjects = new ArrayList<MediaObject>();
                    }
                    loadFragmentLayers(mediaObjects1, inputVideos, AEDetailActivity.this.mediaObjects);
                    // An empty "NullArray" value means nothing has been saved yet, so the
                    // in-memory list is saved and the flag set. Later downloads reload the stored
                    // list, append and save. No check is made for an existing entry, so
                    // downloading the same template twice stores it twice.
                    if (prefsHelper.getValue("NullArray").isEmpty()) {
                        PArray.add(AEDetailActivity.this.templateInfo);
                        prefsHelper.saveTemplates(PArray, "PArray");
                        prefsHelper.putValue("NullArray", "true");
                    } else {
                        PArray = prefsHelper.loadTemplates("PArray");
                        PArray.add(AEDetailActivity.this.templateInfo);
                        prefsHelper.saveTemplates(PArray, "PArray");
                    }
                }

                @Override
                public void onFailed(long arg0, int id) {
                    downloader = null;

                    // An id of -1 is shown as a network problem. Any other id is shown as a
                    // general download failure.
                    onToast(id == -1 ? getString(R.string.please_check_network) : getString(R.string.download_failed));

                }

                @Override
                public void onProgress(long arg0, int arg1) {
                    // arg1 is shown as a percentage, both as text and on the ring. Finished later
                    // sets both to 100.
                    downloadtxt.setText(arg1 + "%");
                    donut_progress.setProgress(arg1);

                }
            });

        } else {
            // With no image or media slot there is nothing for the user to pick, so the preview
            // screen opens at once with no media. It reports back with editRequestCode, and the
            // player here is never built.
            if (templateInfo.getPictureNum() == 0 && templateInfo.getMediaNum() == 0) {
                AEPreviewActivity.launch(this, templateInfo, null, editRequestCode);
                return;
            }
            thumb.setVisibility(View.GONE);
            btnPreview.setEnabled(true);
            playStateView.setVisibility(View.VISIBLE);
            donut_progress.setVisibility(View.GONE);
            downloadtxt.setVisibility(View.GONE);
            lindownload.setVisibility(View.GONE);
            // Stores the template passed in as the current one. From here this branch runs the
            // same steps as the download path.
            this.templateInfo = templateInfo;
            mediaObjects = new ArrayList<>();
            for (int i = 0; i < this.templateInfo.getDefaultMedias().size(); i++) {
                String path = ((DefaultMedia) this.templateInfo.getDefaultMedias().get(i)).getPath();
                try {
                    mediaObject = new MediaObject(this, path);
                    mediaObjects.add(mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            setupPlayerListeners(player);
            ArrayList<MediaObject> mediaObjects1 = new ArrayList<MediaObject>();
            ArrayList<MediaObject> inputVideos = new ArrayList<MediaObject>();
            if (mediaObjects != null) {
                for (int i = 0, c = mediaObjects.size(); i < c; i++) {
                    MediaObject mo = mediaObjects.get(i);
                    if (mo.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        inputVideos.add(mo);
                    } else {
                        mediaObjects1.add(mo);
                    }
                }
            } else {
                mediaObjects = new ArrayList<MediaObject>();
            }
            // Unlike the download path, this path does not add the template to the saved "PArray"
            // list.
            loadFragmentLayers(mediaObjects1, inputVideos, mediaObjects);
        }
    }

    /**
     * Requests one native app-install ad. When it loads, it fills the R.id.native_ad frame and
     * replaces whatever that frame held. Load failures are ignored and the frame keeps its
     * content.
     */
    public void AppInstallAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this,  VideoStore.adIdBanner2);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

                FrameLayout frameLayout =
                        findViewById(R.id.native_ad);
                try {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_medium, null);
                    populateAppInstallAdViewAppInstall(appInstallAd, adView);
                    // The frame is cleared before the new ad view is added, so a second loaded ad
                    // replaces the first instead of stacking.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }catch (NullPointerException e){

                }
            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {


            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Loads a native banner ad. When it loads, the ad is laid out into
     * R.id.native_banner_ad_container with its options view, title, social context, sponsored
     * label and call-to-action.
     */
    public void FbnativeBanner() {
        nativeBannerAd = new NativeBannerAd(this, VideoStore.fbPlacementIdNative);
        nativeBannerAd.setAdListener(new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Inflate Native Ad into Container
                nativeBannerAd.unregisterView();

                nativeAdLayoutBanner = (NativeAdLayout) findViewById(R.id.native_banner_ad_container);
                LayoutInflater inflater = LayoutInflater.from(AEDetailActivity.this);
                adViewBanner = (LinearLayout) inflater.inflate(R.layout.native_banner, nativeAdLayoutBanner, false);
                nativeAdLayoutBanner.addView(adViewBanner);

                RelativeLayout adChoicesContainer = (RelativeLayout) adViewBanner.findViewById(R.id.ad_choices_container);
                AdOptionsView adOptionsView = new AdOptionsView(AEDetailActivity.this, nativeBannerAd, nativeAdLayoutBanner);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                TextView adTitle = (TextView) adViewBanner.findViewById(R.id.native_ad_title);
                TextView adSocialContext = (TextView) adViewBanner.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = (TextView) adViewBanner.findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIcon = (AdIconView) adViewBanner.findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = (Button) adViewBanner.findViewById(R.id.native_ad_call_to_action);

                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // The call-to-action button stays INVISIBLE, not GONE, when there is none, so the
                // layout keeps its space.
                nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                adTitle.setText(nativeBannerAd.getAdvertiserName());
                adSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(nativeAdCallToAction);

                // Only the title and the call-to-action respond to clicks. The icon is passed as
                // the ad's icon view.
                nativeBannerAd.registerViewForInteraction(adViewBanner, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Shows a modal dialog with a running frame animation while an interstitial loads. The media
     * picker opens after the ad closes, or at once if the ad fails, so the picker opens in both
     * cases. It is started with request code 601, the same value as mediaRequestCode.
     */
    public void GoogleAdLoad(AETemplateInfo aa) {
        AdLoadDialog = new Dialog(this, R.style.UserDialog);
        AdLoadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot dismiss it. Only the load callbacks below close it.
        AdLoadDialog.setCancelable(false);
        AdLoadDialog.setContentView(R.layout.ad_load_dialog);
        final ImageView frame = (ImageView) AdLoadDialog.findViewById(R.id.loadimage);
        final AnimationDrawable frameAnimation = (AnimationDrawable) frame.getDrawable();
        frameAnimation.start();
        AdLoadDialog.show();
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(VideoStore.adIdBanner3);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int var1) {

                AdLoadDialog.dismiss();
                SelectMediaActivity.launch(AEDetailActivity.this, aa.getPictureNum(), aa.getTextNum(),
                        aa.getMediaNum(), 601);
            }

            @Override
            public void onAdLoaded() {
                // Shows the ad and pauses the preview, so the video does not keep playing behind
                // the interstitial.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    AdLoadDialog.dismiss();
                    mInterstitialAd.show();
                    player.pause();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                SelectMediaActivity.launch(AEDetailActivity.this, aa.getPictureNum(), aa.getTextNum(),
                        aa.getMediaNum(), 601);
            }
        });
    }

    /**
     * Builds a standard-size banner in code, adds it to the R.id.adView layout and starts loading
     * it. It uses the application context, not this activity.
     */
    public void GoogleBanner() {
        RelativeLayout layout = findViewById(R.id.adView);
        adview_google = new AdView(getApplicationContext());
        adview_google.setAdSize(AdSize.BANNER);
        adview_google.setAdUnitId(VideoStore.adIdInterstitial2);
        layout.addView(adview_google);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adview_google.loadAd(adRequest1);

    }

    /**
     * Shows the pause icon and fades it out, so the icon does not cover the preview while it
     * plays.
     */
    public void startPlayback() {//播放并设置暂停图片
        player.start();
        playStateView.setImageResource(R.drawable.btn_pause);
        ViewAnimUtils.fadeOut(this, playStateView);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped for Calligraphy, which applies its font settings to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful edit passes the output path back to whoever launched this activity and
            // then closes it. A cancelled edit returns early and keeps this screen open.
            case editRequestCode:
                if (resultCode == RESULT_OK) {
                    String outputPath = data.getStringExtra("edit_result");
                    Intent intent = new Intent();
                    intent.putExtra("edit_result", outputPath);
                    setResult(RESULT_OK, intent);
                } else {
                    return;
                }
                finish();
                break;
            case mediaRequestCode:
                if (resultCode == RESULT_OK) {
                    // The selected media go to the preview screen, which reports back with
                    // editRequestCode; this activity stays open to receive it.
                    ArrayList mediaObjects = data
                            .getParcelableArrayListExtra("extra_media_list");
                    AEPreviewActivity.launch(this, templateInfo, mediaObjects, editRequestCode);// 开始预览

                } else {
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aedetail_layout);
        // The template must be read before anything below, since the aspect ratio, the thumbnail
        // and the zip path all come from it.
        templateInfo = (AETemplateInfo) getIntent().getParcelableExtra("param_ae_info");
        prefsHelper = new PrefsHelper(this.getApplicationContext());
        AppInstallAd();
        virtualVideo = new VirtualVideo();
        mediaList = new ArrayList<>();
        btnPreview = (RelativeLayout) findViewById(R.id.btnPreview);
        player = (VirtualVideoView) findViewById(R.id.player);
        previewFrame = (PreviewFrameLayout) findViewById(R.id.previewFrame);
        playStateView = (ImageView) findViewById(R.id.ivPlayerState);
        currentTimeView = (TextView) findViewById(R.id.tvCurTime);
        totalTimeView = (TextView) findViewById(R.id.tvTotalTime);
        thumb = (ImageView) findViewById(R.id.thumb);
        frame = (FrameLayout) findViewById(R.id.frame);
        border = (ImageView) findViewById(R.id.border);
        donut_progress = (DonutProgress) findViewById(R.id.donut_progress);
        donut_progress.setVisibility(View.VISIBLE);
        lindownload = (RelativeLayout) findViewById(R.id.lindownload);
        downloadtxt = (TextView) findViewById(R.id.download);
        downloadtxt.setVisibility(View.GONE);
        lindownload.setVisibility(View.GONE);
        playStateView.setVisibility(View.GONE);
        btnPreview.setEnabled(false);
        float ratio = templateInfo.getAspectRatio();
        // The same ratio is set on the frame and on the player, so the preview keeps the
        // template's shape.
        previewFrame.setAspectRatio(ratio);
        player.setPreviewAspectRatio(ratio);

        Glide.with(this)
                .load(templateInfo.getIconPath()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean b) {
                // Both callbacks return false, so Glide still puts the result or the error into
                // the thumbnail as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                return false;
            }
        }).into(thumb);

        String fileName = AEDetailActivity.buildZipPath(templateInfo);
        // An existing zip is parsed right away. If parsing fails, templateInfo becomes null and
        // the check below closes the activity. With no zip the download UI is shown and
        // setupTemplate starts the download.
        if (FileUtils.isExist(fileName)) {
            templateInfo = loadTemplate(fileName);
        } else {
            downloadtxt.setVisibility(View.VISIBLE);
            lindownload.setVisibility(View.VISIBLE);
            btnPreview.setEnabled(false);
        }

        if (templateInfo == null) {
            finish();
            return;
        }

        // Runs before initViews. When it opens AEPreviewActivity for a template without slots, the
        // code below still sets up the views of this screen.
        setupTemplate(templateInfo);

        initViews();
        updateMediaCountText();

        seekBar = (RdSeekBar) findViewById(R.id.sbEditor);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean wasPlaying;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Remembers whether playback was running when the drag started, so it resumes only
                // in that case.
                wasPlaying = player.isPlaying();
                if (wasPlaying) {
                    wasPlaying = true;
                    player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlaying)
                    player.start();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. updateProgress also calls setProgress, and without
                // this check each playback tick would seek the player back to its own position.
                if (fromUser) {
                    // The bar works in milliseconds and the player in seconds. Dragging to 2500
                    // seeks to 2.5 s.
                    float pos = TimeUtils.millisToSeconds(progress);
                    player.seekTo(pos);
                    currentTimeView.setText(formatTime(progress));
                }
            }
        });
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked)
                    return;
                clickLocked = true;
                // The view is used only to post the delayed reset. After 500 ms another tap can
                // toggle playback again.
                mediaCountView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 500);
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels a download still running, so its callbacks do not touch views of a destroyed
        // activity.
        if (downloader != null) {
            downloader.setCancel();
        }
        if (player != null) {
            player.cleanUp();
        }
        // The VirtualVideo is released after the player is cleaned up, since the player was built
        // from it.
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses through pausePlayback so the play icon is shown again when the user comes back.
        if (isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The fade-out animation from startPlayback is cleared first, so the play icon stays visible
     * instead of fading away.
     */
    public void pausePlayback() {//当前暂停动画和图片 设置播放图片
        player.pause();
        playStateView.clearAnimation();
        playStateView.setImageResource(R.drawable.btn_play);
        playStateView.setVisibility(View.VISIBLE);
    }

}
