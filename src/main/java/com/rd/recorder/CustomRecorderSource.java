/*
 * Lets an outside GL view drive a Recorder through the IRecorderSourceCustom interface. initialize
 * stores the view size and shares the GL thread's EGL context with the recorder. start pushes the
 * shared RecorderManager params into the recorder and begins recording. The caller then feeds
 * audio bytes and brackets each video frame with videoEncodeAndTransmitBegin and
 * videoEncodeAndTransmitEnd. recycle and release tear the recorder down.
 */
package com.rd.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;

import com.rd.recorder.api.IRecorderSourceCustom;

class CustomRecorderSource implements IRecorderSourceCustom {
    /**
     * Set to null by release. Every method checks it first, so calls made after release do nothing
     * or return false.
     */
    private Recorder recorder;
    private GLSurfaceView surfaceView;
    private int width;
    private int height;

    CustomRecorderSource(Context context){
        recorder = new Recorder(context, 2, null);
    }

    /**
     * Writes the stored width and height into the global RecorderManager params before reading the
     * video config back. The recorder therefore always gets a config sized to the last initialize
     * call.
     */
    private void applyConfig(){
        if (recorder != null){
            RecorderManager.getInstance().getParams().setVideoSize(width,height);
            recorder.setVideoParams(RecorderManager.getInstance().getParams().getVideoConfig());
            recorder.setFeatureFlag(RecorderManager.getInstance().getParams().isEnableHW());
            recorder.setAudioParams(RecorderManager.getInstance().getParams().getAudioConfig());
        }
    }
    /**
     * Applies the config before the state checks. A start while one is pending or already
     * recording throws with code -4 instead of restarting.
     */
    public void start(int recordType, String srcAudioPath, String musicOrEffect, double endTime) throws RecorderStateException {
         if (recorder != null) {
            applyConfig();
            recorder.setRecordingType(recordType);
            if (recorder.isStartPending()) {
                throw new RecorderStateException(-4, "录制准备中..");
            }
            if (recorder.isRecording()) {
                throw new RecorderStateException(-4, "录制进行中..");
            }
            recorder.setLiveSource(srcAudioPath, musicOrEffect, endTime);
            recorder.startRecord();
        }
    }

    public boolean stopRecord() {
        return recorder != null && recorder.stopRecord(true);
    }

    public boolean isRecording() {
        return (recorder != null) &&recorder.isRecording();

    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] data) {

        // Audio is encoded only while recording, and a negative encoder result counts as failure.
        return recorder != null && recorder.isRecording() && recorder.encodeAudioBytes(data) >= 0;

    }

    @Override
    public boolean audioMixEncodeAndTransmit(int flags, byte[] data, float volume, int presentationTimeUs, int purpose) {

        // The whole && chain is the ternary's condition. Non-positive flags, a released recorder
        // or a stopped recording all return false without encoding.
        return recorder != null && recorder.isRecording() && (flags > 0) ? (recorder.encodeAudio(flags, data, volume, presentationTimeUs, purpose)>=0):false;

    }

    /**
     * Stores the view and size before applyConfig, because applyConfig reads them.
     * eglGetCurrentContext returns the context current on the calling thread, and that is the one
     * the recorder shares. Returns true even when the recorder or the view is null.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean initialize(GLSurfaceView glSurfaceView, int viewWidth, int viewHeight) {
        surfaceView = glSurfaceView;
        width = viewWidth;
        height = viewHeight;
        applyConfig();
        if (recorder != null && glSurfaceView != null) {
            recorder.setColorSpace(-1);
            recorder.initialize(EGL14.eglGetCurrentContext());
            // Video params are set again after initialize, with the same config applyConfig just
            // built.
            recorder.setVideoParams(RecorderManager.getInstance().getParams().getVideoConfig());
        }
        return true;
    }

    public void release() {
        // Locks the same monitor as the GL-thread task queued by recycle, so that task never sees
        // the recorder between release and the null assignment.
        synchronized (this) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    @Override
    public void recycle() {
        if(surfaceView != null){
            // queueEvent runs the reset on the view's GL thread. surfaceView is cleared at once,
            // so a second recycle queues nothing.
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (CustomRecorderSource.this){

                        if(recorder!=null){
                            recorder.resetFeature();
                            recorder.uninitializeTransmit();
                        }
                    }
                }
            });
            surfaceView = null;
        }
    }

    public boolean isPreparing() {
        return recorder != null && recorder.isStartPending();
    }
    
    @Override
    public boolean videoEncodeAndTransmitBegin() {

        // Tells the caller whether a frame may be drawn for encoding now.
        // videoEncodeAndTransmitEnd finishes that frame.
        return recorder != null && recorder.isRecording() && recorder.isEncodeAvailable();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        // Ends the frame and, on API 17 and later, posts it stamped with elapsedRealtimeNanos. On
        // older devices only endVideoFrame runs. Returns false when not recording.
        if(recorder != null && recorder.isRecording()){
            recorder.endVideoFrame();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                recorder.postFrame(SystemClock.elapsedRealtimeNanos(), null);
            }

            return true;
        }else{
            return false;
        }

    }
}
