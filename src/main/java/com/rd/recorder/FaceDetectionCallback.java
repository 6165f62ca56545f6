/*
 * Forwards each camera face-detection result to a handler as message 501, carrying the Camera.Face
 * array, so the faces are processed on that handler's thread.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

class FaceDetectionCallback implements Camera.FaceDetectionListener {

    private Handler handler;

    public FaceDetectionCallback(Handler handler){
    this.handler = handler;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Message message = handler.obtainMessage();
        message.what = 501; // 人脸检测消息
        message.obj = faces;
        message.sendToTarget();
    }
}
