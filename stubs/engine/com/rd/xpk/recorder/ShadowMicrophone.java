package com.rd.xpk.recorder;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.rd.recorder.ShadowRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the microphone (test scope, Robolectric shadow of android.media.MediaRecorder,
 * which FileRecorder records with): the host has no microphone and Robolectric's recorder writes
 * nothing. When a recording stops, it writes what a silent room gives, as the recorder stand-in
 * does: a mono 16-bit PCM WAVE file of silence as long as the time between start and stop, to the
 * output file or descriptor that was set. It encodes no AAC.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private static final int SAMPLE_RATE = 8000;
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // The silence is sized from the elapsed time at 8000 samples a second, two bytes each; for
        // example, 1500 ms gives 12000 samples, so 24000 bytes. The output format and encoder set
        // on the recorder are ignored, whereas Android's MediaRecorder writes microphone audio in
        // the configured format.
        int bytes = (int) ((SystemClock.uptimeMillis() - startedAt) * SAMPLE_RATE / 1000) * 2;
        try (OutputStream target = getOutputPath() != null ? new FileOutputStream(getOutputPath())
                : new NotClosing(getOutputFileDescriptor())) {
            DataOutputStream out = new DataOutputStream(target);
            ShadowRecorder.writeWave(out, SAMPLE_RATE, 1, new byte[bytes]);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("recording not written", e);
        }
    }

    /**
     * The caller's descriptor stays open: the caller closes it.
     */
    private static class NotClosing extends FileOutputStream {
        NotClosing(java.io.FileDescriptor fd) {
            super(fd);
        }

        @Override
        public void close() {
        }
    }
}
