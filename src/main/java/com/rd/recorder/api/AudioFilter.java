package com.rd.recorder.api;

/**
 * 音频滤镜; its ordinal is handed to the recorder.
 */
public enum AudioFilter {
}
