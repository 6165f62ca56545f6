/*
 * PCM is held in memory from startStreamTransmission until stopStreamTransmission, which writes it
 * out with the sample rate and channel count last set by applyFeature feature 2 (params[0] and
 * params[2]). A null buffer means no recording, so stop, pause and continue then return -1 and
 * frames are not counted.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the recorder's native encoder (test scope, Robolectric shadow): a plain camera
 * encoder device. It encodes nothing: a recording to a file keeps the PCM it is fed and writes it
 * at the requested path as a WAVE file when the recording stops; video frames are only counted.
 * The recording time is the time spent recording, pauses excluded. It cannot reach a streaming
 * server, so a live start fails with native error 2 (open file or connect failed).
 */
@Implements(Recorder.class)
public class ShadowRecorder {
    private static final int FEATURE_AUDIO_PARAMS = 2;

    private int sampleRate = 44100;
    private int channels = 1;
    private String output;
    private ByteArrayOutputStream pcm;
    private boolean muted;
    private boolean paused;
    private long startedAt;
    private long pausedAt;
    private long pausedTotal;
    private int frames;

    @Implementation
    protected static int apiIsRDEncyptVideo(String path) {
        return new File(path).isFile() ? 0 : -1;
    }

    @Implementation
    protected static int apiRDVideoEncypt(String path) {
        return -1;
    }

    @Implementation
    protected int applyFeature(int feature, int[] params) {
        if (feature == FEATURE_AUDIO_PARAMS && params != null && params.length >= 3) {
            sampleRate = params[0];
            channels = params[2];
        }
        return 0;
    }

    /**
     * {id}|{inputUrl}|{outputUrl}|... : the third field is the file (or stream) to record to.
     */
    @Implementation
    protected synchronized int startStreamTransmission(String params, int colorSpace, long disTime,
                                                       RdMediaPlayer[] players, int gifCount) {
        String[] fields = params.split("\\|");
        String target = fields.length > 2 ? fields[2] : "";
        // A target that is not an absolute path, or whose folder cannot be made, fails with -2
        // before any state changes.
        if (!target.startsWith("/")) {
            return -2;
        }
        File file = new File(target);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return -2;
        }
        output = target;
        pcm = new ByteArrayOutputStream();
        paused = false;
        pausedTotal = 0;
        frames = 0;
        startedAt = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected synchronized int audioEncodeAndTransmit(short[] data, int sizeInShorts) {
        if (pcm == null || paused) {
            return 0;
        }
        for (int i = 0; i < sizeInShorts; i++) {
            short v = muted ? 0 : data[i];
            pcm.write(v & 0xff);
            pcm.write((v >> 8) & 0xff);
        }
        return sizeInShorts;
    }

    @Implementation
    protected synchronized int nativeAudioBytesEncodeAndTransmit(int encoderId, byte[] data, float volume,
                                                                 int offset, int length) {
        if (pcm == null || paused || data == null) {
            return 0;
        }
        int len = length > 0 ? length : data.length - offset;
        pcm.write(data, offset, len);
        return len;
    }

    @Implementation
    protected synchronized int videoTextureEncodeAndTransmit(long timestamp, boolean frontCamera, int[] inputTextures,
                                                             int[] outputTextures, double ratio, float[] transform,
                                                             int retries, int width, int height, GL2Renderer renderer,
                                                             boolean autoReconnect) {
        return encodeFrame();
    }

    @Implementation
    protected synchronized int videoEncodeAndTransmit() {
        return encodeFrame();
    }

    private int encodeFrame() {
        if (pcm == null) {
            return -1;
        }
        if (!paused) {
            frames++;
        }
        return 1;
    }

    @Implementation
    protected void setCameraPreviewData(byte[] data) {
    }

    @Implementation
    protected synchronized int pauseStreamTransmission(RdMediaPlayer[] players) {
        if (pcm == null) {
            return -1;
        }
        if (!paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
        return 0;
    }

    @Implementation
    protected synchronized int continueStreamTransmission(RdMediaPlayer[] players) {
        if (pcm == null) {
            return -1;
        }
        if (paused) {
            paused = false;
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
        }
        return 0;
    }

    @Implementation
    protected synchronized int stopStreamTransmission(RdMediaPlayer[] players) {
        if (pcm == null) {
            return -1;
        }
        try {
            writeWave(output, pcm.toByteArray());
            return 0;
        } catch (IOException e) {
            return -2;
        } finally {
            pcm = null;
        }
    }

    /**
     * Recording time in ms, pauses excluded.
     */
    @Implementation
    protected synchronized int getRecordUploadedTime() {
        if (pcm == null) {
            return 0;
        }
        long now = paused ? pausedAt : SystemClock.uptimeMillis();
        // Started at 1000, paused 300 ms in all, now 2500: 2500 - 1000 - 300 = 1200 ms.
        return (int) (now - startedAt - pausedTotal);
    }

    @Implementation
    protected synchronized int getRecordFps() {
        int ms = getRecordUploadedTime();
        // 60 frames over 2000 ms give 30.
        return ms > 0 ? (int) (frames * 1000L / ms) : 0;
    }

    @Implementation
    protected synchronized int setAudioMute(boolean mute) {
        muted = mute;
        return 0;
    }

    @Implementation
    protected void setCountdownTime(long time) {
    }

    @Implementation
    protected void setMixAudioFactor(double factor) {
    }

    @Implementation
    protected void enableMixAudio(boolean mix) {
    }

    @Implementation
    protected int setAudioNsLevel(int level) {
        return 0;
    }

    @Implementation
    protected int setAudioFilter(int type) {
        return 0;
    }

    @Implementation
    protected int updateOSD(Bitmap bitmap, float x, float y, float width, float height) {
        return 0;
    }

    @Implementation
    protected void setCustomData(Bitmap overlay, byte[] position) {
    }

    @Implementation
    protected int initializeTransmit(long eglContext) {
        return 0;
    }

    @Implementation
    protected int uninitializeTransmit() {
        return 0;
    }

    @Implementation
    protected int setAudioDiscardTime(int ms) {
        return 0;
    }

    @Implementation
    protected void onBind(RdMediaPlayer[] players) {
    }

    private void writeWave(String path, byte[] data) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            out.setLength(0);
            writeWave(out, sampleRate, channels, data);
        }
    }

    /**
     * A 16-bit PCM WAVE file: its header, then the samples.
     */
    public static void writeWave(DataOutput out, int sampleRate, int channels, byte[] data) throws IOException {
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + data.length));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        // Bytes per second for 16-bit samples: 44100 Hz mono gives 88200.
        out.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
        out.writeShort(Short.reverseBytes((short) (channels * 2)));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data.length));
        out.write(data);
    }
}
