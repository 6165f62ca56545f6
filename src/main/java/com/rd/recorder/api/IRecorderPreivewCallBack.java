/*
 * Hands each camera preview frame to the caller as NV21 bytes with its size.
 */
package com.rd.recorder.api;

/**
 * 预览数据回调 (NV21)
 */
public interface IRecorderPreivewCallBack {
    void onPreviewFrame(byte[] data, int width, int height);
}
