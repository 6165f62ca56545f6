/*
 * Holds audio recording parameters with defaults of 44100 Hz, 16 bits, one channel and a bit rate
 * of 65536. Subclasses change them through the protected fields, and toParams packs them in a
 * fixed order.
 */
package com.rd.recorder.config;

import java.io.Serializable;

/**
 * 录制音频参数
 */
public class AudioConfig implements Serializable {
    protected int sampleRate = 44100;
    protected int bitDepth = 16;
    protected int channels = 1;
    protected int bitRate = 65536;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    /**
     * {sampleRate, bitDepth, channels, bitRate}
     */
    public int[] toParams() {
        return new int[]{sampleRate, bitDepth, channels, bitRate};
    }
}
