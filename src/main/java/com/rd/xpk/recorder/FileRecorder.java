/*
 * Wraps a MediaRecorder that writes through the descriptor of an open FileOutputStream.
 * startRecording first ends any recording in progress, then opens the file and configures the
 * recorder. stopRecording and the private release share the teardown, so both fields end up null
 * whatever fails.
 */
package com.rd.xpk.recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into a file as AAC (ADTS).
 */
public class FileRecorder {
    private final File file;
    private FileOutputStream output;
    private MediaRecorder recorder;

    public FileRecorder(File file) {
        this.file = file;
    }

    /**
     * The file is created or emptied first. A recorder that cannot start throws
     * IllegalStateException and leaves nothing open.
     */
    public void startRecording() throws FileNotFoundException {
        // Ends and closes any earlier recording before the file is reopened, so one instance never
        // holds two streams.
        stopRecording();
        // If this throws, no recorder has been made yet and nothing needs releasing.
        output = new FileOutputStream(file);
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then format, then encoder and output, then
            // prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            release();
            throw new IllegalStateException("Audio recording failed to start", e);
        }
    }

    /**
     * Ends the recording and closes the file; it does nothing when not recording.
     */
    public void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet; the file is still closed below
            }
        }
        release();
    }

    private void release() {
        if (recorder != null) {
            // The recorder is released before the stream is closed, since it writes through that
            // stream's descriptor. Nulling both fields makes repeat calls do nothing.
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
            }
            output = null;
        }
    }
}
