/*
 * SurfaceView that wraps a MediaPlayer and tracks its state in flags. setVideoPath builds a fresh
 * player and prepares it asynchronously; onPlayerPrepared then applies any pending seek and
 * pending start. start, pause and stop keep the progress runnable posted only while playing. The
 * surface callbacks attach or detach the display as the surface comes and goes, so a path may be
 * set before the surface exists.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.exception.InvalidStateException;

import java.io.IOException;

/**
 * Plays one video file on a surface through android.media.MediaPlayer. Times are in seconds.
 * A start or seek asked for before the player is prepared is carried out once it is; stop drops
 * the prepared state, so the next start prepares the file again.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PlayerListener {
        void onPlayerCompletion(VideoView videoView);

        boolean onPlayerError(VideoView videoView, int what, int extra);

        void onPlayerPrepare(VideoView videoView);

        void onGetCurrentPosition(VideoView videoView, float position);
    }

    /**
     * 1000/16 gives about 62 progress callbacks per second while playing.
     */
    private static final int PROGRESS_DELAY = 16;
    private MediaPlayer player;
    private PlayerListener listener;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean preparing;
    /**
     * Set by start while the player is not ready; onPlayerPrepared then starts playback, while
     * pause and stop clear the flag.
     */
    private boolean startRequested;
    private boolean seekPending;
    private int pendingSeekMs;
    private String videoPath;
    /**
     * Set by the error listener. It tells the next prepare that the player needs a reset and a new
     * data source before prepareAsync.
     */
    private boolean failed;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onGetCurrentPosition(VideoView.this, getCurrentPosition());
            }
            // Reposts itself only while playing, so the loop ends by itself after pause,
            // completion or error, once one last position has been sent.
            if (isPlaying()) {
                postDelayed(this, PROGRESS_DELAY);
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * An empty path or a file the player cannot open is reported to the listener's onPlayerError,
     * posted as the player posts its own errors; a player that refuses the source in its current
     * state gives InvalidStateException.
     */
    public void setVideoPath(String path) throws InvalidStateException, InvalidArgumentException {
        // Checked before cleanUp, so an empty path leaves the current player as it was.
        if (TextUtils.isEmpty(path)) {
            reportOpenError();
            return;
        }
        cleanUp();
        player = new MediaPlayer();
        videoPath = path;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                removeCallbacks(progressRunnable);
                if (listener != null) {
                    listener.onPlayerCompletion(VideoView.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                preparing = false;
                failed = true;
                removeCallbacks(progressRunnable);
                // Returning false when there is no listener lets MediaPlayer go on to call the
                // completion listener.
                return listener != null && listener.onPlayerError(VideoView.this, what, extra);
            }
        });
        // IO or argument failures release the new player and are reported like an empty path. A
        // state failure also releases the player and is rethrown as InvalidStateException.
        try {
            player.setDataSource(path);
        } catch (IOException | IllegalArgumentException e) {
            cleanUp();
            reportOpenError();
            return;
        } catch (IllegalStateException e) {
            cleanUp();
            throw new InvalidStateException(e.getMessage());
        }
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        prepare();
    }

    private void reportOpenError() {
        // The listener thus runs on a later pass of the UI thread's queue, never inside
        // setVideoPath itself.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayerError(VideoView.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            }
        });
    }

    private void prepare() {
        // After an error, the player must go back to idle through reset and be given its source
        // and display again before it can be prepared.
        if (failed) {
            failed = false;
            player.reset();
            try {
                player.setDataSource(videoPath);
            } catch (IOException | IllegalArgumentException e) {
                failed = true;
                reportOpenError();
                return;
            }
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
        }
        preparing = true;
        player.prepareAsync();
    }

    private void onPlayerPrepared() {
        preparing = false;
        prepared = true;
        // The seek goes in before the listener call and before start, so playback begins at the
        // pending position.
        if (seekPending) {
            seekPending = false;
            player.seekTo(pendingSeekMs);
        }
        if (listener != null) {
            listener.onPlayerPrepare(this);
        }
        if (startRequested) {
            start();
        }
    }

    public boolean isPlaying() {
        // prepared is true only with a live player, because cleanUp clears it whenever the player
        // is released.
        return prepared && player.isPlaying();
    }

    public void start() {
        if (player == null) {
            return;
        }
        // While not ready, the start is remembered, and a prepare is begun unless one is already
        // running, as after stop.
        if (!prepared) {
            startRequested = true;
            if (!preparing) {
                prepare();
            }
            return;
        }
        startRequested = false;
        player.start();
        // Removed before posting, so repeated starts never queue two progress loops.
        removeCallbacks(progressRunnable);
        postDelayed(progressRunnable, PROGRESS_DELAY);
    }

    public void pause() {
        startRequested = false;
        if (isPlaying()) {
            player.pause();
        }
        removeCallbacks(progressRunnable);
    }

    public void stop() {
        startRequested = false;
        removeCallbacks(progressRunnable);
        // The player is stopped only when prepared or preparing. Afterwards it must be prepared
        // again, which the next start does through prepare.
        if (player != null && (prepared || preparing)) {
            player.stop();
        }
        prepared = false;
        preparing = false;
    }

    public void seekTo(float seconds) {
        // For example, 2.5 s becomes 2500 ms. Before preparation the value is kept and applied in
        // onPlayerPrepared, and the last call wins.
        int ms = (int) (seconds * 1000);
        if (prepared) {
            player.seekTo(ms);
        } else {
            seekPending = true;
            pendingSeekMs = ms;
        }
    }

    public float getDuration() {
        return prepared ? player.getDuration() / 1000f : 0;
    }

    public float getCurrentPosition() {
        if (prepared) {
            return player.getCurrentPosition() / 1000f;
        }
        // While not prepared, the pending seek target is reported, so callers see the position
        // they asked for.
        return seekPending ? pendingSeekMs / 1000f : 0;
    }

    /**
     * Releases the player and resets every flag. videoPath is kept, but start returns at once
     * while player is null, so playing again needs a new setVideoPath.
     */
    public void cleanUp() {
        removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        preparing = false;
        startRequested = false;
        seekPending = false;
        failed = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached so the player no longer holds the destroyed surface;
        // surfaceCreated reattaches it.
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
