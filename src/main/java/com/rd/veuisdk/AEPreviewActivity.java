/*
 * Previews an AE template and exports it. onCreate reads the template and the chosen media from
 * the intent, places a player above an export button and plays the composition from compose on a
 * loop. export pauses the player and composes again from scratch. It then applies the SdkService
 * export settings when they exist, writes the file, and either hands its path back to the caller
 * or deletes it on failure.
 */
package com.rd.veuisdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Trailer;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.models.Watermark;
import com.rd.vecore.models.WatermarkBuilder;
import com.rd.vecore.utils.AEFragmentUtils;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.ae.model.AETextLayerInfo;
import com.rd.veuisdk.ae.model.BackgroundMedia;
import com.rd.veuisdk.ae.model.DefaultMedia;
import com.rd.veuisdk.manager.ExportConfiguration;
import com.rd.veuisdk.utils.LoadingDialogUtils;
import com.rd.veuisdk.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * Plays a template with the chosen media in its replaceable layers (the template's default media
 * when none were chosen; text layers show their default text) and exports it with the export
 * settings the app handed SdkService, if any. A finished export returns its path as
 * "edit_result"; a failed one is reported and its file removed.
 */
public class AEPreviewActivity extends BaseActivity {
    /**
     * Intent keys shared by launch and onCreate.
     */
    private static final String PARAM_AE_INFO = "param_ae_info";
    private static final String EXTRA_MEDIA_LIST = "extra_media_list";
    public static final String EDIT_RESULT = "edit_result";

    private AETemplateInfo templateInfo;
    private ArrayList<MediaObject> media;
    private VirtualVideoView player;

    /**
     * The result arrives through onActivityResult with requestCode; the media list may be null,
     * and then the template's default media are used.
     */
    public static void launch(Activity activity, AETemplateInfo templateInfo, ArrayList media, int requestCode) {
        Intent intent = new Intent(activity, AEPreviewActivity.class);
        intent.putExtra(PARAM_AE_INFO, templateInfo);
        intent.putParcelableArrayListExtra(EXTRA_MEDIA_LIST, media);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templateInfo = getIntent().getParcelableExtra(PARAM_AE_INFO);
        media = getIntent().getParcelableArrayListExtra(EXTRA_MEDIA_LIST);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        player = new VirtualVideoView(this, null);
        // The preview takes the template's aspect ratio, not the export settings.
        player.setPreviewAspectRatio(templateInfo.getAspectRatio());
        // Height 0 with weight 1 lets the player take all the space the button leaves.
        root.addView(player, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button exportButton = new Button(this);
        exportButton.setText(R.string.export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                export();
            }
        });
        root.addView(exportButton);
        setContentView(root);

        player.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onGetCurrentPosition(float span) {
            }

            @Override
            public void onPlayerCompletion() {
                // Restarting on completion makes the preview loop.
                player.start();
            }

            @Override
            public void onPlayerPrepared() {
                player.start();
            }
        });
        // A null composition leaves the player empty; compose has already shown a toast.
        VirtualVideo preview = compose();
        if (preview != null) {
            preview.build(player);
        }
    }

    /**
     * A new composition of the template: its music, background and blend media, and the fragment
     * with every editable layer filled. Null when the fragment cannot be read.
     */
    private VirtualVideo compose() {
        AEFragmentInfo fragment;
        try {
            // The fragment is loaded anew on every call, so the layers filled for the preview are
            // not shared with the export's fragment.
            fragment = AEFragmentUtils.loadSync(templateInfo.getDataPath());
        } catch (InvalidArgumentException e) {
            onToast(getString(R.string.export_failed));
            return null;
        }
        ArrayList<MediaObject> sources = media;
        // With no media chosen, each default media that fails to open is skipped, so later ones
        // move up to earlier layers.
        if (sources == null) {
            sources = new ArrayList<>();
            for (DefaultMedia item : templateInfo.getDefaultMedias()) {
                try {
                    sources.add(new MediaObject(this, item.getPath()));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        int next = 0;
        // Editable layers are filled in layer order: text layers from the template's text info,
        // the others from the sources in turn; for example, three media layers with two sources
        // leave the third empty.
        for (AEFragmentInfo.LayerInfo layer : fragment.getLayers()) {
            if (layer.getLayerType() != AEFragmentInfo.LayerType.EDIT) {
                continue;
            }
            // The name prefix marks text layers, which never consume a source.
            if (layer.getName().startsWith("ReplaceableText")) {
                AETextLayerInfo text = templateInfo.getTextLayer(layer.getName());
                if (text != null) {
                    try {
                        // The layer shows an image of the default text in its font; without a
                        // matching text entry the layer stays unfilled.
                        layer.setMediaObject(new MediaObject(this, AETextActivity.createTextImage(text,
                                text.getTextContent(), text.getFontPath())));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else if (next < sources.size()) {
                layer.setMediaObject(sources.get(next++));
            }
        }

        VirtualVideo video = new VirtualVideo();
        Music music = templateInfo.getMusic();
        // Music that cannot be added is logged, and the video goes on without it.
        try {
            if (music != null) {
                video.addMusic(music);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        for (BackgroundMedia background : templateInfo.getBackgroundMedias()) {
            // Backgrounds without a media are skipped.
            if (background.getMediaObject() != null) {
                video.addBackgroundMedia(background.getMediaObject());
            }
        }
        for (BlendEffectObject effect : templateInfo.getBlendEffects()) {
            video.addMVEffect(effect);
        }
        // The fragment is added last, after the music, backgrounds and blend effects.
        video.addAEFragment(fragment);
        return video;
    }

    private void export() {
        // Pausing first stops the preview while the export runs.
        player.pause();
        VirtualVideo video = compose();
        // compose has already reported the failure.
        if (video == null) {
            return;
        }
        ExportConfiguration settings = SdkEntry.getSdkService().getExportConfig();
        // Without settings, PathUtils gets null as the save folder.
        final String path = PathUtils.getExportVideoPath(settings == null ? null : settings.savePath);
        VideoConfig config = new VideoConfig();
        // Without settings, only the aspect ratio is set, and the export has no watermark or
        // trailer.
        config.setAspectRatio(templateInfo.getAspectRatio());
        if (settings != null) {
            // The longer side is the settings' maximum; the bit rate is in Mbit/s.
            config.setAspectRatio(settings.videoMaxWH, templateInfo.getAspectRatio());
            // For example, 2.5 Mbit/s gives 2,500,000.
            config.setVideoEncodingBitRate((int) (settings.videoBitRate * 1000 * 1000));
            config.setVideoFrameRate(settings.videoFrameRate);
            // A null path means no image watermark (or no trailer). The video takes one
            // watermark, so a text watermark takes the image's place.
            Watermark watermark = new Watermark(settings.watermarkPath);
            watermark.setShowMode(settings.watermarkShowMode);
            watermark.setShowRect(settings.watermarkPosition);
            video.setWatermark(watermark);
            if (settings.enableTextWatermark) {
                video.setWatermark(textWatermark(settings));
            }
            video.setTrailer(new Trailer(settings.trailerPath, settings.trailerDuration));
        }
        video.export(this, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                LoadingDialogUtils.showLoading(AEPreviewActivity.this, R.string.exporting);
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Progress is not shown beyond the loading dialog.
                return true;
            }

            @Override
            public void onExportEnd(int result) {
                LoadingDialogUtils.dismissLoading();
                // Any result at or above RESULT_SUCCESS counts as success.
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    Intent data = new Intent();
                    // path was fixed before the export started, so the callback returns or deletes
                    // that same file.
                    data.putExtra(EDIT_RESULT, path);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Removes whatever was written at path.
                    new File(path).delete();
                    onToast(getString(R.string.export_failed));
                }
            }
        });
    }

    /**
     * The settings' text in their size and colours, placed where the image watermark would be.
     */
    private WatermarkBuilder textWatermark(ExportConfiguration settings) {
        // getView hands this TextView to the builder, which is given a temp png path and the image
        // watermark's rectangle.
        final TextView text = new TextView(this);
        text.setText(settings.textWatermarkContent);
        text.setTextSize(settings.textWatermarkSize);
        text.setTextColor(settings.textWatermarkColor);
        // Shadow radius 2, offset 1 pixel right and 1 pixel down.
        text.setShadowLayer(2, 1, 1, settings.textWatermarkShadowColor);
        WatermarkBuilder builder = new WatermarkBuilder() {
            @Override
            public View getView() {
                return text;
            }
        };
        builder.setPath(PathUtils.getTempFilePath("text_watermark", "png"));
        builder.setShowRect(settings.watermarkPosition);
        return builder;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden.
        player.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player once the screen is gone.
        player.cleanUp();
    }
}
