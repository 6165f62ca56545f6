/*
 * Records audio into the given file through a FileRecorder made in the constructor; start begins
 * recording and stop ends it.
 */
package com.rd.vecore.utils;

import com.rd.xpk.recorder.FileRecorder;

import java.io.File;
import java.io.FileNotFoundException;

public class AudioRecorder {
    private FileRecorder recorder;

    public AudioRecorder(File file) {
        this.recorder = new FileRecorder(file);
    }

    public void start() throws FileNotFoundException {
        this.recorder.startRecording();
    }

    public void stop() {
        if (this.recorder != null) this.recorder.stopRecording();
    }
}
