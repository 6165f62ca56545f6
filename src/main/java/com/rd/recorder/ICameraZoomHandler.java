/*
 * A zoom contract for an android.hardware.Camera, driven by MotionEvent touches and an integer
 * zoom state.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.view.MotionEvent;

/**
 * 摄像头缩放处理
 */
public interface ICameraZoomHandler {
    void setMainCamera(Camera camera);

    void initializeZoom();

    int getZoomValue();

    void setZoomState(int state);

    void onTouch(MotionEvent event);
}
