/*
 * Exposes the recorder engine as static methods. Nearly all of them fetch
 * RecorderManager.getInstance() and forward the call, so state lives in that singleton and calls
 * from anywhere act on the same recorder. Most methods pass arguments and results through
 * unchanged. A few check their input first: setAudioFilter drops null, setAudioNsLevel enforces
 * the 0 to 3 range, the three-argument setColorEffect parses numeric ids, and startRecord
 * validates the music path and mix factor. Several public names do not match the manager method
 * they call, and the manager call is what decides each result.
 */
package com.rd.recorder.api;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.rd.recorder.ICameraZoomHandler;
import com.rd.recorder.OSDBuilder;
import com.rd.recorder.RecorderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像核心调用
 *
 */
public final class RecorderCore {
    /** 输入源是手机摄像头 */
    public static final int RECORDER_SOURCE_TYPE_CAMERA          = 0;
    /** 输入源是自定义数据 */
    public static final int RECORDER_SOURCE_TYPE_CUSTOM          = 2;
    /** 自定义ACV滤镜起始ID */
    public static final int CUSTOM_ACV_FILTER_ID_START           = 111;
    /** 无效果 */
    public static final int BASE_FILTER_ID_NORMAL                = 0;
    /** 灰色 */
    public static final int BASE_FILTER_ID_GRAY                  = 1;
    /** 褐色 */
    public static final int BASE_FILTER_ID_SEPIA                 = 2;
    /** 冷色 */
    public static final int BASE_FILTER_ID_COLD                  = 3;
    /** 暖色 */
    public static final int BASE_FILTER_ID_WARM                  = 4;
    /** 原磨皮 */
    public static final int BASE_FILTER_ID_BEAUTIFY              = 65538;

    /**
     * 取消方向检测
     */
    public static void UnnableOrientation() {
        // Passes false to the manager's setMineFlag; no method in this class passes true.
        RecorderManager.getInstance().setMineFlag(false);
    }

    public static int apiIsRDEncyptVideo(String path) {
        return RecorderManager.getInstance().isEncryptedVideo(path);
    }

    /**
     * 加密
     **/
    public static int apiRDVideoEncypt(String path) {
        return RecorderManager.getInstance().encryptVideo(path);
    }

    public static void cameraAutoFocus() {
        RecorderManager.getInstance().focusCenter();
    }

    /**
     * 创建相机预览器
     **/
    public static ICameraPreviewer createCameraPreviewer() {
        return RecorderManager.getInstance().createCameraPreviewer();
    }

    /**
     * 开启美颜
     **/
    public static void enableBeautify(boolean b) {
        RecorderManager.getInstance().setBeautify(b);
    }

    public static void enableFaceU(boolean enable) {
        // Toggled through the manager's setAcknowledged.
        RecorderManager.getInstance().setAcknowledged(enable);
    }

    /**
     * 开启关闭混音
     *
     * @param enable true 开启
     */
    public static void enableMixAudio(boolean enable) {
        // Mixing is stored as the manager's live-active flag, and isEnableMixAudio reads the same
        // flag back through isLiveActive.
        RecorderManager.getInstance().setLiveActive(enable);
    }

    /**
     * 开启混音编码
     */
    public static boolean enableMixEncode(boolean toggle) {
        // Forwards to setAutoReconnect and returns its boolean unchanged.
        return RecorderManager.getInstance().setAutoReconnect(toggle);
    }

    /** 音频降噪的最大级别数 */
    public static int getAudioNsMaxLevel() {
        // A fixed bound that setAudioNsLevel uses to reject levels above 3.
        return 3;
    }

    public static int getExposureCompensation() {
        return RecorderManager.getInstance().getExposureCompensation();
    }

    public static boolean getFlashMode() {
        // The value comes from the manager's isPaused().
        return RecorderManager.getInstance().isPaused();
    }

    public static int getMaxExposureCompensation() {
        return RecorderManager.getInstance().getMaxExposureCompensation();
    }

    public static int getMinExposureCompensation() {
        return RecorderManager.getInstance().getMinExposure();
    }

    public static int getMixFactor() {
        // Reads the manager's beauty level, which is the same value setMixFactor writes.
        return RecorderManager.getInstance().getBeautyLevel();
    }

    public static List<String> getSupportedColorEffects() {
        return RecorderManager.getInstance().getSupportedFormats();
    }

    /**
     * 初始化录像引擎
     *
     * @param context 上下文
     */
    public static boolean initialize(Context context, String appId, String authorization, String signature) {
        // The same as the five-argument form, with a null server.
        return initialize(context, appId, authorization, null, signature);
    }

    public static boolean initialize(Context context, String appId, String authorization, String sever, String signature) {
        // The order changes here: the manager's init takes signature before the server.
        return RecorderManager.getInstance().init(context, appId, authorization, signature, sever);
    }

    /**
     * 美颜开关
     **/
    public static boolean isBeautifyEnabled() {
        return RecorderManager.getInstance().isBeautifyEnabled();
    }

    /**
     * 混音是否开启
     */
    public static boolean isEnableMixAudio() {
        return RecorderManager.getInstance().isLiveActive();
    }

    /**
     * 是前置摄像头?
     **/
    public static boolean isFaceFront() {
        // The answer comes from the manager's checkParams().
        return RecorderManager.getInstance().checkParams();
    }

    /**
     * 静音状态
     *
     * @return true为静音
     */
    public static boolean isMute() {
        // Reads isPreviewing() from the manager, while setMute writes through the manager's
        // setMute.
        return RecorderManager.getInstance().isPreviewing();
    }

    /**
     * 判断osd是否显示
     */
    public static boolean isOsded() {
        return RecorderManager.getInstance().hasOsd();
    }

    /**
     * 暂停录像中
     */
    public static boolean isPausing() {
        return RecorderManager.getInstance().isPausing();
    }

    /**
     * 准备中
     **/
    public static boolean isPreparing() {
        // Reads isStreaming() from the manager.
        return RecorderManager.getInstance().isStreaming();
    }

    /**
     * 录像中.
     **/
    public static boolean isRecording() {
        return RecorderManager.getInstance().isActive();
    }

    public static boolean isRegistedOsd() {
        return RecorderManager.getInstance().hasCustomOsd();
    }

    public static boolean isSupportBeautify() {
        return RecorderManager.getInstance().checkNativeSupport();
    }

    /**
     * 是否支持FaceU
     */
    public static boolean isSupportFaceU() {
        return RecorderManager.getInstance().supportsTexture();
    }

    /**
     * 继续录像
     */
    public static int onContinueRecord() {
        return RecorderManager.getInstance().continueRecord();
    }

    /**
     * 释放录像引擎资源.生命周期方法
     **/
    public static void onDestory() {
        RecorderManager.getInstance().release();
    }

    /**
     * 释放录像引擎资源,生命周期方法
     **/
    @Deprecated
    public static void onExit(Context context) {
        // context is not used; this performs the same release call as onDestory.
        RecorderManager.getInstance().release();
    }

    /**
     * 暂停录像
     */
    public static int onPauseRecord() {
        return RecorderManager.getInstance().pauseRecord();
    }

    /**
     * 准备录像预览
     **/
    public static void onPrepare(RelativeLayout previewLayout, IRecorderCallBack callback) {
        // Hands the layout and callback to the manager's prepare, unchanged.
        RecorderManager.getInstance().prepare(previewLayout, callback);
    }

    public static void recycleCameraView() {
        RecorderManager.getInstance().releaseRecorder();
    }

    public static String registerColorEffect(Context context, String jsonFileName) {
        return RecorderManager.getInstance().resolveAsset(context, jsonFileName);
    }

    /**
     * @param osdBuilder OSD生成器接口
     */
    public static void registerOSD(OSDBuilder osdBuilder) {
        // Registers a builder instance, whereas registerOSDBuilder below registers a class.
        RecorderManager.getInstance().setOsdBuilder(osdBuilder);
    }

    public static void registerOSDBuilder(Class<?> osdBuilderClass) {
        RecorderManager.getInstance().setOsdClass(osdBuilderClass);
    }

    public static void screenshot(boolean enable, String path, int width, int height, int quality) {
        RecorderManager.getInstance().takeScreenshot(enable, path, width, height, quality);
    }

    /**
     * 设置音频滤镜
     *
     * @param audioFilter 音频滤镜
     */
    public static void setAudioFilter(AudioFilter audioFilter) {
        // A null filter is dropped without calling the manager.
        if (audioFilter != null) {
            RecorderManager.getInstance().setAudioFilter(audioFilter);
        }
    }

    /**
     * 开启音频噪音抑制 level的值0-3
     *
     * @param level 级别
     * @return 返回当前是否开启了噪音抑制
     */
    public static boolean setAudioNsLevel(int level) {
        // Levels 0 through getAudioNsMaxLevel() inclusive reach setFilterMode, and its result is
        // returned. A level of -1 or 4 returns false and makes no call.
        if (level >= 0 && level <= getAudioNsMaxLevel()) {
            return RecorderManager.getInstance().setFilterMode(level);
        }
        return false;
    }

    public static void setCameraTarget(RectF tapLayerRect) {
        RecorderManager.getInstance().setFocusRect(tapLayerRect);
    }

    public static void setCameraTargetOff(float off) {
        // The float goes unchanged to the manager's setZoom.
        RecorderManager.getInstance().setZoom(off);
    }

    /**
     * 摄像头缩放
     **/
    public static void setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
        RecorderManager.getInstance().setZoomHandler(zoomHandler);
    }

    public static void setColorEffect(String acvKey) {
        // This one-string form passes the key to setFilterPath as text, unlike the parsing form
        // below.
        RecorderManager.getInstance().setFilterPath(acvKey);
    }

    public static void setColorEffect(String ac, String jsonRes, double eff) {
        // Each string falls back to id 0 when it cannot be parsed, including null, because
        // Integer.parseInt throws and the empty catch absorbs it. For example, ("5", "x", 0.5)
        // sends ids 5 and 0 with factor 0.5.
        int ac_id = 0;
        int json_id = 0;
        try {
            ac_id = Integer.parseInt(ac);
        } catch (Exception e) {
        }
        try {
            json_id = Integer.parseInt(jsonRes);
        } catch (Exception e) {
        }
        RecorderManager.getInstance().setRecordParams(ac_id, json_id, eff);
    }

    public static IRecorderSourceCustom setCustomSourceAndPrepare(Context context) {
        return RecorderManager.getInstance().getCustomSource(context);
    }

    public static void setDebugable(boolean enable) {
        RecorderManager.getInstance().setDebug(enable);
    }

    public static void setEncoderConfig(RecorderConfig config) {
        RecorderManager.getInstance().applyConfig(config);
    }

    public static boolean setExposureCompensation(int ev) {
        // Exposure goes through setEngineLevel and flash, below, through setEngineFlag; both
        // return the manager's boolean unchanged.
        return RecorderManager.getInstance().setEngineLevel(ev);
    }

    public static boolean setFlashMode(boolean open) {
        return RecorderManager.getInstance().setEngineFlag(open);
    }

    public static void setLookFilter(String name) {
        RecorderManager.getInstance().setFilterFile(name);
    }

    public static void setLookupFilter(String lookUpAssetsPath, String jsonPath, double progress) {
        RecorderManager.getInstance().setRecordSource(lookUpAssetsPath, jsonPath, progress);
    }

    public static void setMaskPath(String path) {
        RecorderManager.getInstance().setDeviceTag(path);
    }

    public static void setMixFactor(int factor) {
        RecorderManager.getInstance().setBeautyLevel(factor);
    }

    /**
     * 静音
     *
     * @param isMute 是否静音
     */
    public static void setMute(boolean isMute) {
        RecorderManager.getInstance().setMute(isMute);
    }

    public static void setOrientation(int orientationSenser) {
        // The sensor orientation value goes to the manager's setCameraParameter.
        RecorderManager.getInstance().setCameraParameter(orientationSenser);
    }

    public static void setPreviewCallBack(IRecorderPreivewCallBack previewCallBack) {
        RecorderManager.getInstance().setPreviewCallBack(previewCallBack);
    }

    public static boolean setShowList(ArrayList<RectF> lstRectf) {
        return RecorderManager.getInstance().setFaceRects(lstRectf);
    }

    public static void setTextureCallBack(IRecorderTextureCallBack recorderTextureCallBack) {
        RecorderManager.getInstance().setTextureCallBack(recorderTextureCallBack);
    }

    /**
     * 开始录像
     *
     * @param videoPath 视频文件.
     * @return 是否成功
     */
    public static boolean startRecord(String videoPath) {
        // An empty music path with mix 1.0 passes both checks in the three-argument form.
        return startRecord(videoPath, "", 1.0d);
    }

    /**
     * 录像保存
     *
     * @param videoPath 视频输出路径
     * @param musicPat  音乐路径
     * @param mix      混音因子
     * @return true表示成功
     */
    public static boolean startRecord(String videoPath, String musicPat, double mix) {
        // Uses an exact double comparison. Any mix other than 1, such as 0.5, needs a non-empty
        // music path, so (path, "", 0.5) logs an error and returns false.
        if (mix != 1 && TextUtils.isEmpty(musicPat)) {
            Log.e("RecorderCore", "Audio path recordermainif empty.");
            return false;
        }
        // The suffix test is case-sensitive: "a.m4a" passes while "a.M4A" is rejected. An empty
        // path skips this check.
        if (!TextUtils.isEmpty(musicPat) && !musicPat.endsWith("mp4") && !musicPat.endsWith("m4a")) {
            Log.e("RecorderCore", "Audio format not support.");
            return false;
        }

        // The two middle arguments are null. True is returned once validation passes, and nothing
        // is read back from the manager.
        RecorderManager.getInstance().startRecord(videoPath, null, null, musicPat, mix);
        return true;
    }

    /**
     * 停止录像
     **/
    public static void stopRecord() {
        RecorderManager.getInstance().stopAndReset();
    }

    public static boolean switchCamera() {
        return RecorderManager.getInstance().switchCamera();
    }

    /**
     * 注销广播接收器
     */
    public static void unRegisterReceiver() {
        RecorderManager.getInstance().unregisterEventReceiver();
    }

    /**
     * 注销所有已注册的滤镜效果
     */
    public static boolean unregisterAllColorEffect() {
        // Returns the manager's clearCache result.
        return RecorderManager.getInstance().clearCache();
    }

    public static boolean unregisterColorEffect(String ksFileName) {
        // Removal is keyed by the file name through removeId, and its boolean is returned.
        return RecorderManager.getInstance().removeId(ksFileName);
    }
}
