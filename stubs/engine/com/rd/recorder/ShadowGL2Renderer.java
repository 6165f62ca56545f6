/*
 * Texture ids come from one counter shared by all instances under the class lock, so successive
 * initilize calls give 1, 2, 3; the other methods ignore their arguments.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the recorder's native preview renderer (test scope, Robolectric shadow): it hands
 * out a texture id and accepts filters and frames, and draws nothing.
 */
@Implements(GL2Renderer.class)
public class ShadowGL2Renderer {
    private static int nextTexture = 1;

    @Implementation
    protected int initilize() {
        synchronized (ShadowGL2Renderer.class) {
            return nextTexture++;
        }
    }

    @Implementation
    protected int initPlayer(RdMediaPlayer[] players) {
        return 0;
    }

    @Implementation
    protected int renderPreivewData(int[] filterParams, int[] beautyLevels, double ratio, float[] transform,
                                    int orientation, int textureId, int frameSource, float[] previewTransform) {
        return 0;
    }

    @Implementation
    protected int setCameraTarget(boolean enable, float left, float top, float right, float bottom) {
        return 0;
    }

    @Implementation
    protected void setCameraTargetOffset(float offset) {
    }

    @Implementation
    protected int initilizeFilter(int type, byte[] data) {
        return 0;
    }

    @Implementation
    protected int initilizeConfiguration(int[] parameters, int rotation, int width, int height) {
        return 0;
    }

    @Implementation
    protected void setFacingFrontCamera(boolean front, int orientation) {
    }

    @Implementation
    protected int initilizeFilterLookup(int type, byte[] data) {
        return 0;
    }

    @Implementation
    protected void release() {
    }

    @Implementation
    protected void renderFrameFace(Bitmap bmp) {
    }

    @Implementation
    protected void renderOSD(Bitmap bmp, int x, int y) {
    }

    @Implementation
    protected void initilizeAlienMaskBmp(Bitmap bmp) {
    }

    @Implementation
    protected void initilizeCustomFrameBmp(Bitmap bitmap) {
    }
}
