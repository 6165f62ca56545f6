// Stand-in for ExoPlayer's SimpleExoPlayer (ExoPlayer is not served here): it plays the media source's
// Uri with android.media.MediaPlayer and tells its listeners of each change of state.
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** A video and an audio renderer (track types 2 and 1). */
    private static final int[] RENDERER_TYPES = {2, 1};

    private final Context context;
    /**
     * Only onPlayerStateChanged ever reaches these listeners; in ExoPlayer the timeline, tracks,
     * loading, error, discontinuity and seek callbacks are called too, but here they never are.
     */
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            setVideoSurface(holder.getSurface());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            setVideoSurface(null);
        }
    };
    /**
     * It gets onVideoSizeChanged with rotation 0 and ratio 1 from MediaPlayer's size; unlike in
     * ExoPlayer, onRenderedFirstFrame is never called.
     */
    private VideoListener videoListener;
    private SurfaceHolder surfaceHolder;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        Surface current = surfaceHolder.getSurface();
        setVideoSurface(current != null && current.isValid() ? current : null);
    }

    public void setVideoTextureView(TextureView textureView) {
        // Only the texture present now is used, and later changes are not followed; ExoPlayer
        // listens for the texture to become available or be destroyed. A view that has no texture
        // yet therefore shows no video.
        SurfaceTexture texture = textureView.getSurfaceTexture();
        setVideoSurface(texture == null ? null : new Surface(texture));
    }

    /** Plays the source's Uri from the start, or from the last seekTo when resetPosition is false. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored; each prepare drops any current MediaPlayer and builds a new one
        // for the Uri.
        releaseMediaPlayer();
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.seekTo((int) positionMs);
            if (playWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        // A playback error releases the player and moves to STATE_IDLE without calling
        // onPlayerError, where ExoPlayer would report an ExoPlaybackException.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            releaseMediaPlayer();
            setState(STATE_IDLE);
            return true;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoListener != null) {
                videoListener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            mediaPlayer.prepareAsync();
            setState(STATE_BUFFERING);
        } catch (IOException e) {
            releaseMediaPlayer();
            setState(STATE_IDLE);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (mediaPlayer != null && playbackState == STATE_READY) {
                if (playWhenReady) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return positionMs;
    }

    /** MediaPlayer tells nothing of its track selection: one empty selection a renderer. */
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
    }

    public int getRendererType(int index) {
        // Only indexes 0 and 1 exist, so any other index throws ArrayIndexOutOfBoundsException; a
        // real SimpleExoPlayer has further renderers, such as text.
        return RENDERER_TYPES[index];
    }

    public void stop() {
        positionMs = getCurrentPosition();
        releaseMediaPlayer();
        setState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        surface = null;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
