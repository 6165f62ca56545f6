/*
 * Holds audio encoder settings: an encoder format plus writable audio parameters. isSameAs
 * compares only the format, so two configs with different sample rates still count as the same.
 * reset restores the audio defaults but keeps the format.
 */
package com.rd.recorder.encoder;

import com.rd.recorder.config.AudioParams;

/**
 * 音频编码器配置
 */
public class AudioEncoderConfig extends AudioParams {
    private int format;

    public AudioEncoderConfig() {
        this(0);
    }

    /**
     * The no-argument constructor passes 0 as the format.
     */
    public AudioEncoderConfig(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public boolean isSameAs(AudioEncoderConfig other) {
        return other != null && other.format == format;
    }

    public void reset() {
        sampleRate = 44100;
        bitDepth = 16;
        channels = 1;
        bitRate = 65536;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setBitsPerSample(int bits) {
        this.bitDepth = bits;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }
}
