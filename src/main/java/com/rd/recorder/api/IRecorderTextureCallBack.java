/*
 * Lets the caller process each preview texture, with its transform matrix and mode, before it is
 * drawn.
 */
package com.rd.recorder.api;

/**
 * 预览纹理回调; returns the texture id to draw.
 */
public interface IRecorderTextureCallBack {
    int onDrawFrame(int textureId, float[] matrix, int mode);
}
