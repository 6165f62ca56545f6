/*
 * Declares the camera preview contract together with its settings object and event callback. A
 * PreviewerConfig reaches an implementation through initialize, along with an
 * ICameraPreviewerCallback and a SurfaceView. The callback reports prepared, status and per-frame
 * events, and each of them carries a texture id. Exposure, flash, focus, zoom, color effect and
 * beautify controls act on the same previewer. Several of these return ICameraPreviewer, which
 * lets calls be chained.
 */
package com.rd.recorder.api;

import android.content.Context;
import android.view.SurfaceView;

import com.rd.recorder.ICameraZoomHandler;

import java.util.List;

/**
 * 相机预览器接口
 */
public interface ICameraPreviewer {
    ICameraPreviewer setCameraZoomHandler(ICameraZoomHandler zoomHandler);

    int getMaxExposureCompensation();

    int getMinExposureCompensation();

    int getExposureCompensation();

    ICameraPreviewer setTextureCallBack(IRecorderTextureCallBack callBack);

    ICameraPreviewer setPreviewCallBack(IRecorderPreivewCallBack callBack);

    boolean setFlashMode(boolean open);

    boolean getFlashMode();

    void cameraAutoFocus();

    boolean setExposureCompensation(int ev);

    ICameraPreviewer setColorEffect(final String lookUpAssetsPath, final String jsonPath, double progress);

    ICameraPreviewer setColorEffect(final String key);

    void onDestroy();

    List<String> getSupportedColorEffects();

    boolean switchCamera();

    /** 预览配置 */
    class PreviewerConfig {
        /**
         * The output size is fixed by the constructor. The two boolean flags start false, because
         * the constructor leaves them at Java's default, and only the setters below turn them on.
         */
        public int     outputWidth;
        public int     outputHeight;
        public boolean isEnableFront;
        public boolean enableAutoFocus;

        public PreviewerConfig(int outputWidth, int outputHeight) {
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
        }

        /**
         * Returns this same config, so it can be chained with setEnableFront directly after
         * construction.
         */
        public PreviewerConfig setEnableAutoFocus(boolean enable) {
            this.enableAutoFocus = enable;
            return this;
        }

        public PreviewerConfig setEnableFront(boolean enable) {
            this.isEnableFront = enable;
            return this;
        }
    }

    /***
     * 预览回调
     */
    interface ICameraPreviewerCallback {
        /**
         * 预览帧回调
         */
        void onPreviewFrame(ICameraPreviewer previewer, int textureId, byte[] buffer, int width, int height);

        /***
         * 状态事件
         */
        void onCamera(ICameraPreviewer previewer, int action, String info);

        /***
         * 准备渲染
         */
        void onPrepared(ICameraPreviewer previewer, int textureId, String info);
    }

    /**
     * 初始化
     **/
    void initialize(Context context, PreviewerConfig config, ICameraPreviewerCallback callback, SurfaceView surfaceView);

    /** 是开启美颜支持 */
    ICameraPreviewer enableBeautify(boolean enable);

    /** 美颜是否已开启 */
    boolean isBeautifyEnabled();

    /** 是前置摄像头 */
    boolean isFacingFront();

    ICameraPreviewer setBeautifyLevel(int level);

    /**
     * 开始预览
     */
    void startPreview();

    /**
     * 停止预览
     */
    void stopPreview();
}
