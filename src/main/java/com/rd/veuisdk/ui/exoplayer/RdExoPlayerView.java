/*
 * Plays one video through an ExoPlayer SimpleExoPlayer rendered into a SurfaceView inside an
 * AspectRatioFrameLayout, with an RdPlaybackControlView overlaid. setVideoPath only stores the
 * media source. onStart, onResume and preparePlayer create the player on demand, restore the saved
 * window and position, apply the paused flag and prepare. onPause saves the position and paused
 * state and releases the player, so player is null until the next prepare. PlayerEventListener
 * keeps controller visibility and the frame's aspect ratio in step with the player, and a touch
 * toggles the controller.
 */
package com.rd.veuisdk.ui.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import status.deovi.statusvideo.maker.R;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

@TargetApi(16)
public class RdExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;
    private long resumePosition = 0;
    private String tag = "RdExoPlayerView";

    private final PlayerEventListener eventListener;

    private AspectRatioFrameLayout contentFrame;
    private View videoSurface;

    /**
     * Set by onStart and onPause and cleared by preparePlayer. prepareIfNeeded prepares only while
     * it is true or playback is running.
     */
    private boolean needsPrepare = true;
    private Bitmap artwork;
    private boolean artworkEnabled;
    private boolean paused = false;
    private RdPlaybackControlView controlView = null;
    /**
     * Filled together with resumePosition by savePosition. -1 means no saved position, so the next
     * prepare starts from the source's default position.
     */
    private int windowIndex = -1;
    private int showTimeoutMs;

    private MediaSource mediaSource;
    private boolean controlViewPresent;

    public RdExoPlayerView(Context context) {
        this(context, null);
    }

    public RdExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RdExoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.rd_exo_simple_player_view, this);
        eventListener = new PlayerEventListener();
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        contentFrame = findViewById(R.id.rd_exo_content_frame);
        if (contentFrame != null) {
            applyResizeMode(contentFrame, 0);
        }
        if (contentFrame != null) {
            // Added at index 0 so the surface stays beneath any other children of the content
            // frame.
            SurfaceView surfaceView = new SurfaceView(context);
            surfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            videoSurface = surfaceView;
            contentFrame.addView(videoSurface, 0);
        } else {
            videoSurface = null;
        }

        // The control view is created here and never reassigned, so showTimeoutMs becomes 1000 ms
        // and controlViewPresent true; it starts hidden.
        controlView = new RdPlaybackControlView(context, attrs);
        addView(controlView);
        showTimeoutMs = controlView != null ? 1000 : 0;
        controlViewPresent = controlView != null;
        hideController();
    }

    /**
     * Hides artwork when any renderer of type 2 (video in ExoPlayer) has a selected track.
     * Otherwise, if artworkEnabled, an ID3 picture frame in the selected formats' metadata, or
     * failing that the artwork bitmap, sets the frame's aspect ratio. If neither applies,
     * hideArtwork runs.
     */
    private void updateArtwork() {
        if (player != null) {
            TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
            for (int i = 0; i < trackSelections.length; i++) {
                // renderer type 2 is video
                if (player.getRendererType(i) == 2) {
                    TrackSelection trackSelection = trackSelections.get(i);
                    if (trackSelection != null) {
                        hideArtwork();
                        return;
                    }
                }
            }
            if (artworkEnabled) {
                for (int i = 0; i < trackSelections.length; i++) {
                    TrackSelection trackSelection = trackSelections.get(i);
                    if (trackSelection != null) {
                        for (int j = 0; j < trackSelection.length(); j++) {
                            Metadata metadata = trackSelection.getFormat(j).metadata;
                            if (metadata != null && applyMetadata(metadata)) {
                                return;
                            }
                        }
                    }
                }
                if (applyArtwork(artwork)) {
                    return;
                }
            }
            hideArtwork();
        }
    }

    private void createPlayer() {
        // Uses adaptive track selection driven by a bandwidth meter, with the default load
        // control. setPlayer then wires the new player to the surface and listeners.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter()));
        DefaultLoadControl loadControl = new DefaultLoadControl();
        setPlayer(ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector, loadControl));
    }

    private void hideArtwork() {

    }

    private static void applyResizeMode(AspectRatioFrameLayout contentFrame, int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    /**
     * Swapping players first detaches the old one (video listener, event listener, surface) so it
     * stops rendering into this view. Setting the same player again does nothing.
     */
    private void setPlayer(SimpleExoPlayer newPlayer) {
        if (player != newPlayer) {
            if (player != null) {
                player.setVideoListener(null);
                player.removeListener(eventListener);
                player.setVideoSurface((Surface) null);
            }
            player = newPlayer;
            if (controlViewPresent) {
                controlView.setPlayer(newPlayer);
            }
            if (newPlayer != null) {
                if (videoSurface instanceof TextureView) {
                    newPlayer.setVideoTextureView((TextureView) videoSurface);
                } else if (videoSurface instanceof SurfaceView) {
                    newPlayer.setVideoSurfaceView((SurfaceView) videoSurface);
                }
                newPlayer.setVideoListener(eventListener);
                newPlayer.addListener(eventListener);
                // Refreshes controller visibility and artwork for the state of the newly attached
                // player.
                updateControlView(false);
                updateArtwork();
            } else {
                hideController();
                hideArtwork();
            }
        }
    }


    /**
     * paused is captured before releasePlayer nulls the player. preparePlayer reads it to choose
     * between setPlayWhenReady(false) and setPlayWhenReady(true).
     */
    public void onPause() {
        needsPrepare = true;
        if (player != null) {
            // releasePlayer saves the window and position, which the next preparePlayer seeks back
            // to.
            paused = !player.getPlayWhenReady();
            releasePlayer();
        }

    }

    public void onResume() {
        // Only prepares when no player exists, so a resume while the player is still alive leaves
        // it untouched.
        if (player == null) {
            prepareIfNeeded();
        }

    }

    public void onStart() {
        // Starting clears the paused flag, so the forced prepare plays automatically.
        needsPrepare = true;
        paused = false;
        prepareIfNeeded();
    }

    final class PlayerEventListener implements SimpleExoPlayer.VideoListener,
            ExoPlayer.EventListener {

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        public void onRepeatModeChanged(int repeatMode) {

        }

        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Every state change re-evaluates whether the controller should stay up indefinitely.
            updateControlView(false);
        }


        @Override
        public void onPlayerError(ExoPlaybackException e) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateArtwork();
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onRenderedFirstFrame() {

        }


        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // Accounts for non-square pixels; a zero height falls back to 1. For example,
            // 1440x1080 with a pixel ratio of 1.333 gives 1.778, the same as 1920x1080 with square
            // pixels.
            float aspectRatio =
                    height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            if (contentFrame != null) {
                contentFrame.setAspectRatio(aspectRatio);
            }
        }
    }

    /**
     * Stores the source and clears any saved position; it is used on the next preparePlayer.
     */
    public void setVideoPath(String videoURL) {
        // The source is read through a default data source whose user agent is built from the
        // package name, with extractors from DefaultExtractorsFactory.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoURL),
                new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), getContext().getPackageName()), new DefaultBandwidthMeter()), new DefaultExtractorsFactory(), null, null);
        mediaSource = videoSource;
        windowIndex = -1;
        resumePosition = 0;
    }

    /**
     * The controller stays up with no timeout (0) in states 1 and 4 or when player.getPlayWhenReady() is false. A
     * controller already shown with no timeout is shown again, and waitingForVisibleFrame forces
     * it shown.
     */
    private void updateControlView(boolean waitingForVisibleFrame) {
        if (controlViewPresent && player != null) {
            int playbackState = player.getPlaybackState();
            // states 1 and 4 are idle and ended
            boolean showIndefinitely = playbackState == 1 || playbackState == 4
                    || !player.getPlayWhenReady();
            boolean wasShowingIndefinitely = controlView.isVisible() && controlView.getShowTimeoutMs() <= 0;
            // While playing, the controller hides after showTimeoutMs, which is 1000 ms as set in
            // the constructor.
            controlView.setShowTimeoutMs(showIndefinitely ? 0 : showTimeoutMs);
            if (waitingForVisibleFrame || showIndefinitely || wasShowingIndefinitely) {
                controlView.show();
            }
        }
    }

    /**
     * Only the first ApicFrame in this metadata is decoded. A picture that fails to decode gives a
     * null bitmap and therefore false.
     */
    private boolean applyMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry info = metadata.get(i);
            if (info instanceof ApicFrame) {
                ApicFrame coverArt = (ApicFrame) info;
                byte[] bitmapData = coverArt.pictureData;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                return applyArtwork(bitmap);
            }
        }
        return false;
    }

    /**
     * Rejects a null or zero-sized bitmap; otherwise it only sets the frame's aspect ratio to the
     * bitmap's, so 600x300 gives 2.0.
     */
    private boolean applyArtwork(Bitmap bitmap) {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                if (contentFrame != null) {
                    contentFrame.setAspectRatio((float) bitmapWidth / bitmapHeight);
                }
                return true;
            }
        }
        return false;
    }

    private void prepareIfNeeded() {
        // A prepare is needed after onStart or onPause, or while a player is actively playing.
        if (needsPrepare || isPlaying()) {
            preparePlayer();
        }
    }

    public void preparePlayer() {
        // Creates a player after releasePlayer or on first use. The paused flag then decides
        // whether playback starts as soon as the source is ready.
        if (player == null) {
            createPlayer();
        }
        boolean haveResumePosition = windowIndex != -1;
        if (paused) {
            player.setPlayWhenReady(false);

        } else {
            player.setPlayWhenReady(true);
        }
        // Seeking before prepare, and passing resetPosition false when a position was saved, makes
        // the prepared source start at windowIndex and resumePosition. With no saved position, the
        // position resets to the default.
        if (haveResumePosition) {
            player.seekTo(windowIndex, resumePosition);
        }

        // Removing before adding keeps the listener from being registered twice when the player
        // already holds it.
        player.removeListener(eventListener);
        player.addListener(eventListener);
        boolean needNewMediaSource = !haveResumePosition;
        player.prepare(mediaSource, needNewMediaSource, false);
        needsPrepare = false;
    }

    private void savePosition() {
        if (player != null) {
            windowIndex = player.getCurrentWindowIndex();
            // Negative positions are stored as 0.
            resumePosition = Math.max(0, player.getCurrentPosition());
        }
    }

    /**
     * The position is saved before release so the following preparePlayer can resume. The listener
     * is removed first, so stop and release deliver no callbacks into this view.
     */
    public void releasePlayer() {
        savePosition();
        if (player != null) {
            player.removeListener(eventListener);
            player.stop();
            player.release();
            player = null;
        }

    }

    public void hideController() {
        if (controlView != null) {
            controlView.hide();
        }
    }

    /**
     * States 1 and 4 are idle and ended; buffering or ready with playWhenReady counts as playing.
     */
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        int state = player.getPlaybackState();
        return state != 1 && state != 4
                && player.getPlayWhenReady();

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is handled, and returning true for it consumes the gesture. Other
        // actions, a missing player or an absent controller return false.
        if (!controlViewPresent || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;

        }
        // A tap toggles the controller: a visible one is hidden and a hidden one is forced shown.
        if (controlView.isVisible()) {
            controlView.hide();
        } else {
            updateControlView(true);
        }
        return true;
    }


    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (!controlViewPresent || player == null) {
            return false;
        }
        // Any trackball event shows the controller; unlike a touch, it never hides it.
        updateControlView(true);
        return true;
    }


}
