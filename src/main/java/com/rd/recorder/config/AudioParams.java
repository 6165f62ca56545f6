/*
 * Adds read access to the channel count and bit rate held by AudioConfig.
 */
package com.rd.recorder.config;

/**
 * 音频编码参数
 */
public class AudioParams extends AudioConfig {
    public int getChannelCount() {
        return channels;
    }

    public int getAudioBitrate() {
        return bitRate;
    }
}
