/*
 * Playback is a clock, not decoding: start back-dates startedAt by the saved position, the
 * position is elapsed uptime clamped to the duration, and a main-looper task set for the remaining
 * time either restarts from 0 under auto-repeat or reports completion. Events reach
 * RdMediaPlayer's postEventFromNative with the reference kept by native_setup.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the recorder's native player (test scope, Robolectric shadow): a plain player
 * device that decodes nothing. It reads the duration of a WAVE file (what the recorder stand-in
 * writes) and plays over that duration on the clock: position, pause, seek and completion.
 * Other files cannot be opened and report an error.
 */
@Implements(RdMediaPlayer.class)
public class ShadowRdMediaPlayer {
    private static final int EVENT_PREPARED = 1;
    private static final int EVENT_COMPLETION = 2;
    private static final int EVENT_ERROR = 100;

    @RealObject
    private RdMediaPlayer real;
    private Object ref;
    private String path;
    private int duration;
    private int position;
    private long startedAt;
    private boolean playing;
    private boolean repeat;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            if (repeat) {
                position = 0;
                native_start();
                return;
            }
            playing = false;
            position = duration;
            post(EVENT_COMPLETION, 0, 0);
        }
    };

    @Implementation
    protected static void native_init() {
    }

    @Implementation
    protected void native_setup(Object weakThis, boolean debug) {
        ref = weakThis;
        // The identity hash with bit 0 set gives a context that is never 0; release writes 0 back.
        ReflectionHelpers.setField(real, "m_nNativeContext", (long) System.identityHashCode(this) | 1L);
    }

    @Implementation
    protected void native_setDataSource(String path) {
        this.path = path;
    }

    @Implementation
    protected void native_prepareAsync() {
        try {
            duration = readWaveDuration(path);
            position = 0;
            post(EVENT_PREPARED, 0, 0);
        } catch (IOException e) {
            post(EVENT_ERROR, 1, 0);
        }
    }

    @Implementation
    protected void native_start() {
        if (playing || duration <= 0) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis() - position;
        handler.removeCallbacks(endTask);
        handler.postDelayed(endTask, duration - position);
    }

    @Implementation
    protected void native_pause() {
        if (playing) {
            position = native_getCurrentPosition();
            playing = false;
            handler.removeCallbacks(endTask);
        }
    }

    @Implementation
    protected void native_stop() {
        playing = false;
        position = 0;
        handler.removeCallbacks(endTask);
    }

    @Implementation
    protected int native_getCurrentPosition() {
        if (playing) {
            return (int) Math.min(duration, SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    @Implementation
    protected int native_getDuration() {
        return duration;
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected void native_seekTo(int msec) {
        boolean wasPlaying = playing;
        native_pause();
        position = Math.max(0, Math.min(duration, msec));
        if (wasPlaying) {
            native_start();
        }
    }

    @Implementation
    protected void native_setAutoRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Implementation
    protected void native_reset() {
        native_stop();
        path = null;
        duration = 0;
    }

    @Implementation
    protected void native_release() {
        native_stop();
        ReflectionHelpers.setField(real, "m_nNativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
        native_release();
    }

    @Implementation
    protected void native_enableDropFrame(boolean enabled) {
    }

    @Implementation
    protected void native_setAudioMixIndex(int index) {
    }

    @Implementation
    protected void native_mute(boolean on) {
    }

    @Implementation
    protected void native_setTimeRange(int start, int end) {
    }

    @Implementation
    protected void native_setRateRange(long startTime, long endTime, float r) {
    }

    @Implementation
    protected void native_setVideoMixTarget(boolean isVideo, float left, float top, float width, float height,
                                            boolean lockAspectRatio) {
    }

    @Implementation
    protected void native_setVideoMixTargetOff(float sec) {
    }

    @Implementation
    protected void native_setVideoSurface(Surface surface) {
    }

    @Implementation
    protected static boolean native_getSnapshot(long handle, Bitmap bitmap, boolean keepAspectRatio) {
        return false;
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(RdMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    /**
     * Duration in ms of a PCM WAVE file: data size over byte rate.
     */
    public static int readWaveDuration(String path) throws IOException {
        if (path == null) {
            throw new IOException("no data source");
        }
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] tag = new byte[4];
            in.readFully(tag);
            if (!"RIFF".equals(new String(tag, "US-ASCII"))) {
                throw new IOException("not a WAVE file: " + path);
            }
            // Fixed offsets suit the plain 44-byte header ShadowRecorder writes: byte rate at 28,
            // data size at 40, both little-endian; 176400 bytes at 88200 per second give 2000 ms.
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            in.seek(40);
            int dataSize = Integer.reverseBytes(in.readInt());
            if (byteRate <= 0) {
                throw new IOException("bad WAVE header: " + path);
            }
            return (int) (dataSize * 1000L / byteRate);
        }
    }
}
