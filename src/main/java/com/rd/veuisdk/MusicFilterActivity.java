/*
 * Previews the clips in mediaList with a per-clip voice filter and volume, then exports the mix to
 * a square video file and returns its path to the caller. onCreate reads the clip list from the
 * intent, builds the filter table and wires the views. initPlayer then builds a scene into
 * mixVideo for the VirtualVideoView preview. Filter taps and volume bars change the MediaObjects
 * or mixVideo while the preview runs. startExport builds a second scene into a new exportVideo
 * from the same clips, filter indices and volume bar values, and its listener either finishes with
 * the output path or deletes the file.
 */
package com.rd.veuisdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.lib.utils.FileUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.utils.Log;
import com.rd.veuisdk.ui.HorizontalProgressDialog;
import com.rd.veuisdk.ui.RdSeekBar;
import com.rd.veuisdk.utils.ViewAnimUtils;
import com.rd.veuisdk.utils.DialogUtils;
import com.rd.veuisdk.utils.LoadingDialogUtils;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.TimeFormatUtils;
import com.rd.veuisdk.utils.TimeUtils;

import java.util.List;

import status.deovi.statusvideo.maker.R;

/**
 * 音乐特效
 */
public class MusicFilterActivity extends BaseActivity {
    private RotateRelativeLayout bottomMenu;
    private RdSeekBar editorSeekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ExtButton exportButton;
    private TextView filterText1, filterText2, allFilterText;
    private ImageView playStateIcon;
    private SeekBar volumeSeekBar1, volumeSeekBar2;
    /**
     * Preview timeline, built by initPlayer and attached to player; the volume listeners and the
     * second-clip filter button call it directly by media path.
     */
    private VirtualVideo mixVideo;
    /**
     * Timeline of the running export, new on each startExport; it is set to null on success or
     * when the canceling dialog is cancelled, while the export listener keeps its own captured
     * copy to release.
     */
    private VirtualVideo exportVideo;
    private VirtualVideoView player;
    private List<MediaObject> mediaList;
    /**
     * Tap-to-toggle play state of the preview, reset to false by onStart.
     */
    private boolean playing = false;
    private TextView titleText;
    private PreviewFrameLayout previewFrame;
    private Dialog loadingDialog;
    /**
     * Set for 500 ms after a tap on the preview, so a fast double tap does not start and pause at
     * once.
     */
    private boolean clickLocked = false;
    // Shows the "canceling" dialog after an export was cancelled
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case cancelMessageWhat:
                    // Cancelling this dialog drops both the export and dialog references, so the
                    // failure branch of onExportEnd then has no dialog to close.
                    loadingDialog = LoadingDialogUtils.showLoading(MusicFilterActivity.this, R.string.canceling, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (exportVideo != null) {
                                exportVideo = null;
                            }
                            loadingDialog = null;
                        }
                    });
                    // The canceling dialog starts non-cancelable and is normally closed by the
                    // failure branch of onExportEnd; after 5000 ms it becomes cancelable so the
                    // user can still dismiss it if that callback has not arrived.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != loadingDialog)
                                loadingDialog.setCancelable(true);
                        }
                    }, 5000);

                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Progress dialog of the running export: created in onExportStart, cancelled and set to null
     * in onExportEnd, and checked for null in onExporting.
     */
    private HorizontalProgressDialog exportDialog;


    /**
     * Thirteen entries built by initFilters; the three filter indices point into it through
     * getFilterItem.
     */
    private FilterItem[] filterItems;

    private void onExportClicked() {
        startExport();
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Used for both the current-time and total-time labels, always with both flags true.
     */
    private String formatTime(int ms) {
        return TimeFormatUtils.formatTime(ms, true, true);
    }

    /**
     * Needs mediaList and filterItems to be set first, because it checks the clip count and ends
     * with refreshFilterTexts, which puts all labels on filterIndexAll (0 at first).
     */
    private void initViews() {
        bottomMenu = (RotateRelativeLayout) findViewById(R.id.rlPlayerBottomMenu);
        editorSeekBar = (RdSeekBar) findViewById(R.id.sbEditor);
        currentTimeText = (TextView) findViewById(R.id.tvCurTime);
        totalTimeText = (TextView) findViewById(R.id.tvTotalTime);
        previewFrame = (PreviewFrameLayout) findViewById(R.id.previewFrame);
        titleText = (TextView) findViewById(R.id.tvTitle);
        exportButton = (ExtButton) findViewById(R.id.btnRight);
        player = (VirtualVideoView) findViewById(R.id.palyer);
        volumeSeekBar1 = (SeekBar) findViewById(R.id.sb_volume1);
        volumeSeekBar2 = (SeekBar) findViewById(R.id.sb_volume2);
        filterText1 = (TextView) findViewById(R.id.tvMusicFilter1);
        filterText2 = (TextView) findViewById(R.id.tvMusicFilter2);
        allFilterText = (TextView) findViewById(R.id.tvMusicFilterAll);
        playStateIcon = (ImageView) findViewById(R.id.ivPlayerState);
        // With a single clip the second-clip filter and volume rows are hidden, since their
        // handlers read mediaList.get(1).
        if (mediaList.size() == 1) {
            findViewById(R.id.llSingleSoundEffect).setVisibility(View.GONE);
            findViewById(R.id.llVoice2).setVisibility(View.GONE);
        }

        exportButton.setText(R.string.export);
        exportButton.setVisibility(View.VISIBLE);
        findViewById(R.id.llMusicFilter1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The index wraps, so the label and the export use the same item: with 13 items,
                // the 14th tap shows item 1.
                FilterItem item = getFilterItem(filterIndex1 = (filterIndex1 + 1) % filterItems.length);
                // Only the first MediaObject changes here; buildScene reads filterIndex1 again on
                // export, so the exported clip gets the same filter.
                mediaList.get(0).setMusicFilterType(item.filterType);
                filterText1.setText(item.name);
                // A per-clip choice resets the all-clips label to the first item, because the
                // clips may now differ.
                filterIndexAll = 0;
                allFilterText.setText(getFilterItem(filterIndexAll).name);
            }
        });
        findViewById(R.id.llMusicFilter2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FilterItem item = getFilterItem(filterIndex2 = (filterIndex2 + 1) % filterItems.length);
                // The second clip's filter goes to mixVideo by media path rather than onto the
                // MediaObject; the export picks it up from filterIndex2 in buildScene.
                mixVideo.setMusicFilter(mediaList.get(1).getMediaPath(), item.filterType);
                filterText2.setText(item.name);
                filterIndexAll = 0;
                allFilterText.setText(getFilterItem(0).name);
            }
        });
        findViewById(R.id.llMusicFilterAll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Example: with 13 items and filterIndexAll at 12, the tap wraps to 0.
                // refreshFilterTexts also copies the new index into filterIndex1 and filterIndex2,
                // so the per-clip labels and the next export match.
                filterIndexAll = (++filterIndexAll) % filterItems.length;
                refreshFilterTexts();
                final int size = mediaList.size();
                // Every clip gets the same filter type here.
                for (int i = 0; i < size; i++) {
                    mediaList.get(i).setMusicFilterType(getFilterItem(filterIndexAll).filterType);
                }
            }
        });
        volumeSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes to mixVideo as the mix factor for the first clip's path;
                // buildScene reads the same progress when it configures the clip for export.
                mixVideo.setOriginalMixFactor(mediaList.get(0).getMediaPath(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        volumeSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as the first bar, keyed by the second clip's media path.
                mixVideo.setOriginalMixFactor(mediaList.get(1).getMediaPath(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onExportClicked();
            }
        });
        editorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag began, so release resumes it
            // only in that case.
            private boolean dragging = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seek bar progress is in milliseconds while the player seeks in seconds, so
                    // it is converted first.
                    player.seekTo(TimeUtils.millisToSeconds(progress));
                    currentTimeText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = player.isPlaying();
                if (dragging) {
                    dragging = true;
                    player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (dragging) {
                    player.start();
                }
            }
        });
        refreshFilterTexts();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "MusicFilterActivity";
        // Keeps the screen on for the whole preview and export.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_music_filter_layout);
        initFilters(getResources().getStringArray(R.array.music_filter_titles));
        mediaList = getIntent().getParcelableArrayListExtra("extra_media_list");
        initViews();
        titleText.setText(R.string.priview_title);
        // The preview is square to match the 480x480 export size set in startExport.
        previewFrame.setAspectRatio(1);
        player.setPreviewAspectRatio(1);
        player.setAutoRepeat(true);

        mixVideo = new VirtualVideo();
        player.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickLocked) {
                    clickLocked = true;
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            clickLocked = false;
                        }
                    }, 500);
                    // Pausing shows a steady play icon; starting shows the pause icon and fades it
                    // out.
                    if (playing) {
                        player.pause();
                        playStateIcon.clearAnimation();
                        playStateIcon.setImageResource(R.drawable.btn_play);
                        playStateIcon.setVisibility(View.VISIBLE);
                        playing = false;
                    } else {
                        playing = true;
                        player.start();
                        playStateIcon.setImageResource(R.drawable.btn_pause);
                        ViewAnimUtils.fadeOut(MusicFilterActivity.this, playStateIcon);
                    }
                }
            }
        });

        // The playback listener is attached before initPlayer builds the timeline, so
        // onPlayerPrepared can set the seek bar range.
        setupPlayer(player);
        initPlayer();
    }

    @Override
    public void onDestroy() {
        // The playback listener is removed before stop and cleanUp, and mixVideo is released only
        // after the player has let go of it.
        if (player != null) {
            player.setOnPlaybackListener(null);
            player.stop();
            player.cleanUp();
        }
        mixVideo.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position in the player's seconds for onResume, with -1 meaning nothing saved;
        // startExport also calls this method to halt the preview before exporting.
        savedPosition = -1;
        if (null != player) {
            if (player.isPlaying()) {
                player.pause();
            }
            savedPosition = player.getCurrentPosition();
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming stops the player and finishes with no result set; cancelling only closes the
        // dialog.
        DialogUtils.showAlertDialog(MusicFilterActivity.this, "", getString(R.string.quit_edit),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (player != null) {
                            player.stop();
                        }
                        finish();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate sees -1 and does nothing; later resumes seek back to
        // where onPause stopped.
        if (savedPosition != -1) {
            player.seekTo(savedPosition);
            updateTime(savedPosition);
        }
    }

    /**
     * Player position in seconds saved by onPause, or -1 when none.
     */
    private float savedPosition = -1;
    /**
     * Message code the export cancel confirmation posts to handler.
     */
    private final int cancelMessageWhat = 128;

    /**
     * Filter indices for all clips, the first clip and the second clip; all start at 0 and stay in
     * 0..12 through the modulo in the tap handlers.
     */
    private int filterIndexAll, filterIndex1 = 0, filterIndex2 = 0;

    @Override
    public void onStart() {
        super.onStart();
        playing = false;
    }

    /**
     * Takes seconds from the player and converts them to milliseconds for both the label and the
     * seek bar, whose max is the duration in milliseconds.
     */
    private void updateTime(float curTime) {
        int curTimeMs = TimeUtils.secondsToMillis(curTime);
        currentTimeText.setText(formatTime(curTimeMs));
        editorSeekBar.setProgress(curTimeMs);
    }

    private void setupPlayer(final VirtualVideoView player) {
        player.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {

            @Override
            public void onGetCurrentPosition(float mSecond) {
                updateTime(mSecond);
            }

            @Override
            public void onPlayerCompletion() {
                Log.i(TAG, "onPlayerCompletion:  ->" + player.getDuration());
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(TAG, "mute-onPlayerError: " + what + "..." + extra);
                updateTime(0);
                // Returning false leaves the error unhandled by this listener; the time display is
                // only reset to zero.
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                // The duration in seconds becomes the seek bar max in milliseconds, and the bottom
                // menu is shown only once the player is prepared.
                final float dur = player.getDuration();
                LoadingDialogUtils.dismissLoading();
                final int durMS = TimeUtils.secondsToMillis(dur);
                editorSeekBar.setMax(durMS);
                totalTimeText.setText(formatTime(durMS));
                updateTime(0);
                bottomMenu.setVisibility(View.VISIBLE);
            }
        });
        player.setOnInfoListener(new VirtualVideo.OnInfoListener() {

            @Override
            public boolean onInfo(int what, int extra, Object info) {
                Log.i(TAG, "onInfo: " + what + "..." + extra + "..." + info);
                // Info events are only logged.
                return true;
            }
        });
    }

    /**
     * Reports the path to SdkEntryHandler and also to the calling activity through the edit_result
     * extra with RESULT_OK.
     */
    private void finishWithResult(String outPath) {
        SdkEntryHandler.getInstance().onExportResult(this, outPath);
        Intent i = new Intent();
        i.putExtra("edit_result", outPath);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Pairs titles with filter types by position, so the titles array needs at least 13 entries;
     * this order sets the tap cycle, and index 0 (normal) is the fallback in getFilterItem.
     */
    private void initFilters(String[] titles) {
        filterItems = new FilterItem[]{
                new FilterItem(titles[0], MusicFilterType.MUSIC_FILTER_NORMAL),
                new FilterItem(titles[1], MusicFilterType.MUSIC_FILTER_BOY),
                new FilterItem(titles[2], MusicFilterType.MUSIC_FILTER_GIRL),
                new FilterItem(titles[3], MusicFilterType.MUSIC_FILTER_MONSTER),
                new FilterItem(titles[4], MusicFilterType.MUSIC_FILTER_CARTOON),
                new FilterItem(titles[5], MusicFilterType.MUSIC_FILTER_REVERB),
                new FilterItem(titles[6], MusicFilterType.MUSIC_FILTER_ECHO),
                new FilterItem(titles[7], MusicFilterType.MUSIC_FILTER_ROOM),
                new FilterItem(titles[8], MusicFilterType.MUSIC_FILTER_DANCE),
                new FilterItem(titles[9], MusicFilterType.MUSIC_FILTER_KTV),
                new FilterItem(titles[10], MusicFilterType.MUSIC_FILTER_FACTORY),
                new FilterItem(titles[11], MusicFilterType.MUSIC_FILTER_ARENA),
                new FilterItem(titles[12], MusicFilterType.MUSIC_FILTER_ELECTRI)
        };
    }

    /**
     * Adds every clip in mediaList to one scene of the given timeline and returns false only when
     * the list is empty. It changes the shared MediaObjects (rect, fit mode, mix factor, filter),
     * so the preview and export scenes configure the same objects.
     */
    private boolean buildScene(VirtualVideo virtualVideo) {
        boolean success = false;
        final Scene scene = VirtualVideo.createScene();
        final int size = mediaList.size();
        MediaObject clip = null;
        for (int i = 0; i < size; i++) {
            clip = mediaList.get(i);
            if (size != 1) {
                // Normalized rects: the first clip fills the top-left quarter and every later clip
                // the bottom-right quarter.
                final RectF rectF = i == 0 ? new RectF(0, 0, 0.5f, 0.5f) : new RectF(0.5f, 0.5f, 1, 1);
                clip.setShowRectF(rectF);
                clip.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            } else {
                clip.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
            }
            // Clip 0 takes the first volume bar and filterIndex1; every later clip takes the
            // second bar and filterIndex2.
            if (i == 0) {
                clip.setMixFactor(volumeSeekBar1.getProgress());
                clip.setMusicFilterType(getFilterItem(filterIndex1).filterType);
            } else {
                clip.setMixFactor(volumeSeekBar2.getProgress());
                clip.setMusicFilterType(getFilterItem(filterIndex2).filterType);
            }
            scene.addMedia(clip);
            success = true;
        }
        if (success) {
            // The combination mode is set only on a scene that received clips.
            scene.setPermutationMode(PermutationMode.COMBINATION_MODE);
            virtualVideo.addScene(scene);
        }
        return success;
    }

    /**
     * Pauses the preview through onPause, which also saves the position, then builds a new
     * timeline and exports it as a 480x480 square at 4,000,000 bps.
     */
    private void startExport() {
        onPause();
        exportVideo = new VirtualVideo();

        if (buildScene(exportVideo)) {
            // Captured so onExportEnd releases this export's timeline even after the exportVideo
            // field has been set to null.
            final VirtualVideo exportingVideo = exportVideo;
            final String outTmpPath = PathUtils.getExportVideoPath(null);
            final VideoConfig outputPam = new VideoConfig();
            outputPam.setVideoSize(480, 480);
            outputPam.setAspectRatio(1f);
            outputPam.setVideoEncodingBitRate(4000000);
            outputPam.setKeyFrameTime(0);
            exportVideo.export(MusicFilterActivity.this, outTmpPath, outputPam,
                    new ExportListener() {

                        @Override
                        public void onExportStart() {
                            exportDialog = DialogUtils.showProgressDialog(
                                    MusicFilterActivity.this, getString(R.string.exporting),
                                    false, false, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                            exportDialog.setCanceledOnTouchOutside(false);
                            exportDialog
                                    .setCancelCallback(new HorizontalProgressDialog.CancelCallback() {
                                        @Override
                                        public void onCancel() {
                                            DialogUtils.showAlertDialog(MusicFilterActivity.this, "", getString(R.string.cancel_export),
                                                    getString(R.string.no), new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }, getString(R.string.yes), new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            exportDialog
                                                                    .cancel();
                                                            exportDialog
                                                                    .dismiss();
                                                            // Confirming also posts cancelMessageWhat, so
                                                            // handler shows the canceling dialog until the
                                                            // failure branch of onExportEnd closes it.
                                                            exportVideo.cancelExport();
                                                            handler.obtainMessage(cancelMessageWhat).sendToTarget();
                                                        }
                                                    });

                                        }
                                    });
                        }

                        @Override
                        public boolean onExporting(int currentTask, int totalTask) {
                            if (exportDialog != null) {
                                // Progress is counted in tasks: the max is the total task count
                                // and the progress is the current task.
                                exportDialog.setMax(totalTask);
                                exportDialog.setProgress(currentTask);
                            }
                            return true;
                        }

                        @Override
                        public void onExportEnd(int resultCode) {
                            exportingVideo.release();
                            if (exportDialog != null) {
                                exportDialog.cancel();
                                exportDialog = null;
                            }
                            LoadingDialogUtils.dismissLoading();

                            // Any code at or above RESULT_SUCCESS counts as success and ends the
                            // activity with the output path.
                            if (resultCode >= VirtualVideo.RESULT_SUCCESS) {
                                exportVideo = null;
                                VideoConfig outInfo = new VideoConfig();
                                VirtualVideo.getMediaInfo(outTmpPath, outInfo);
                                finishWithResult(outTmpPath);
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.cancel();
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // RESULT_EXPORT_CANCEL shows the canceled message and any other
                                // failing code shows the failure message; the partial output file
                                // is deleted in both cases.
                                onToast(getString(resultCode == VirtualVideo.RESULT_EXPORT_CANCEL ? R.string.export_canceled
                                        : R.string.export_failed));
                                FileUtils.deleteAll(outTmpPath);
                            }
                        }
                    });

        } else {
            // With an empty clip list the new timeline is released at once and the user is told
            // there is no video.
            exportVideo.release();
            onToast(getResources().getString(R.string.album_no_video));
        }
    }

    /**
     * Resets mixVideo and the player before rebuilding, so a later call replaces the scene. An
     * InvalidStateException from build is only printed, and the time display goes back to zero
     * either way.
     */
    private void initPlayer() {
        mixVideo.reset();
        player.reset();

        try {
            player.setAspectRatioFitMode(AspectRatioFitMode.IGNORE_ASPECTRATIO);
            if (buildScene(mixVideo)) {
                mixVideo.build(player);
            } else {
                Log.e(TAG, "initPlayerData: no video!");
            }
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }

        updateTime(0);
    }

    /**
     * An index outside the table falls back to item 0; for example -1 or 13 both give the normal
     * filter.
     */
    private FilterItem getFilterItem(int index) {
        if (index >= 0 && index < filterItems.length)
            return filterItems[index];
        else
            return filterItems[0];
    }

    /**
     * Copies filterIndexAll into both per-clip indices and updates the three labels; it does not
     * touch the clips, which the all-clips handler sets after calling it.
     */
    private void refreshFilterTexts() {
        allFilterText.setText(getFilterItem(filterIndexAll).name);

        filterIndex1 = filterIndexAll;
        filterText1.setText(getFilterItem(filterIndex1).name);

        filterIndex2 = filterIndexAll;
        filterText2.setText(getFilterItem(filterIndex2).name);
    }

    /**
     * Immutable pair of a display title and a filter type.
     */
    static class FilterItem {
        public final MusicFilterType filterType;
        public final String name;

        public FilterItem(String name, MusicFilterType filterType) {
            super();
            this.filterType = filterType;
            this.name = name;
        }
    }
}
