/*
 * A recording source the caller supplies. It is set up on a GLSurfaceView with the view size, fed
 * audio data and bracketed video frames, then recycled.
 */
package com.rd.recorder.api;

import android.opengl.GLSurfaceView;

/**
 * 自定义录制源
 */
public interface IRecorderSourceCustom {
    boolean initialize(GLSurfaceView glSurfaceView, int viewWidth, int viewHeight);

    boolean audioEncodeAndTransmit(byte[] data);

    boolean audioMixEncodeAndTransmit(int flags, byte[] data, float volume, int presentationTimeUs, int purpose);

    boolean videoEncodeAndTransmitBegin();

    boolean videoEncodeAndTransmitEnd();

    void recycle();
}
