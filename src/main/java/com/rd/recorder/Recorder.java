/*
 * Drives one native stream recorder through a private worker thread, turning caller requests into
 * messages that the thread runs in order: start, stop, frame encoding and a 20 ms status poll.
 * startRecord and stopRecord only queue work, and the worker calls the native transmit methods,
 * updates the recording and stopping flags, and reports each outcome twice: as a message to the
 * callback handler and as a broadcast. The object's own monitor guards the state flags, while the
 * public lock serialises frame posting against native video encoding. Native error codes, which
 * may carry a source line in their upper bits, are mapped to app result codes through a fixed
 * table.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.util.RecorderLog;

import java.security.InvalidParameterException;
import java.util.Locale;

/**
 * 录制控制器
 */

@SuppressLint("NewApi")
class Recorder implements Handler.Callback {

    public static native int apiIsRDEncyptVideo(String path);

    public static native int apiRDVideoEncypt(String path);

    // 由 native 层读写
    private int m_nNativeHandle;

    private boolean recording;
    private boolean stopping;
    private boolean previewEnabled;
    private int recordingType = 0;

    /**
     * Each entry pairs a native error number with the app result code and message reported for it;
     * lookup matches only the low 16-bit error number.
     */
    private static final NativeErrorInfo[] ERROR_TABLE = {

            new NativeErrorInfo(2, -8, "打开文件或连接服务器失败！"),
            new NativeErrorInfo(3, -10, "推送直播数据失败！"),
            new NativeErrorInfo(4, -11, "打开视频编码器失败！"),
            new NativeErrorInfo(5, -12, "打开音频编码器失败！"),
            new NativeErrorInfo(6, -13, "打开视频解码器失败！"),
            new NativeErrorInfo(7, -14, "打开音频编码器失败！"),
            new NativeErrorInfo(8, -15, "视频编码失败！"),
            new NativeErrorInfo(9, -16, "音频编码失败！"),
            new NativeErrorInfo(10, -17, "视频解码失败！"),
            new NativeErrorInfo(11, -18, "音频编码失败！"),
            new NativeErrorInfo(14, -19, "无效参数！"),
            new NativeErrorInfo(10056, -201, "ImageReader颜色格式不匹配!")};
    /**
     * Message codes for the worker handler; preview renders and frame encodes share one handling
     * path.
     */
    private static final int MSG_WHAT_TEXTURE_RENDER = 4;
    private static final int MSG_WHAT_VIDEO_ENCODE = 7;
    private static final int MSG_WHAT_START_RECORD = 5;
    private static final int MSG_WHAT_STOP_RECORD = 6;
    private static final int MSG_WHAT_READ_LIVE_UPLOADED_TIME = 9;

    private Handler workHandler;
    private Handler callbackHandler;
    private HandlerThread workerThread;

    private Context context;

    private boolean startPending;

    private int recorderId = 0;

    /**
     * Held while a frame is posted and while the native video encode runs on the worker, so a new
     * frame is not queued mid-encode.
     */
    public final Object lock = new Object();

    private double speed = 1;
    private String liveUrl = null;

    private static final int COLOR_FORMAT_UNKNOWN = -1;
    private static final int DEFAULT_COLOR_FORMAT = 17;
    /**
     * Only DEFAULT_COLOR_FORMAT or COLOR_FORMAT_UNKNOWN can be stored, because setColorSpace
     * rejects every other value.
     */
    private int colorSpace = DEFAULT_COLOR_FORMAT;
    private String outputName = "";

    private native void setCountdownTime(long time);

    private native void setMixAudioFactor(double factor);

    private native int applyFeature(int feature, int[] params);

    public native int audioEncodeAndTransmit(short[] data, int dataSizeInShorts);

    private native int videoEncodeAndTransmit();

    private native void setCameraPreviewData(byte[] data);

    private native int videoTextureEncodeAndTransmit(long timestamp, boolean frontCamera, int[] inputTexures, int[] outputTextures, double croppingRatio, float[] transform, int nTimecodeAlign, int width, int height, GL2Renderer renderer, boolean autoReconnect);

    private native int nativeAudioBytesEncodeAndTransmit(int encoderId, byte[] data, float volumePercent, int offset, int length);

    public native void enableMixAudio(boolean mix);

    public native int setAudioNsLevel(int nsLevel);

    public native int setAudioFilter(int ordinalType);

    public native int setAudioMute(boolean mute);

    native int getRecordFps();

    native int getRecordUploadedTime();

    private native int startStreamTransmission(String file, int nVideoColorSpace, long disTime, RdMediaPlayer[] player, int gifCout);

    public native int pauseStreamTransmission(RdMediaPlayer[] players);

    public native int continueStreamTransmission(RdMediaPlayer[] player);

    private native int stopStreamTransmission(RdMediaPlayer[] players);

    public native int updateOSD(Bitmap srcBitmap, float x, float y, float width, float height);

    private native void setCustomData(Bitmap overlay, byte[] position);

    private native int initializeTransmit(long aConText);

    public native int uninitializeTransmit();

    public native int setAudioDiscardTime(int millisec);

    public native void onBind(RdMediaPlayer[] mediaPlayer);

    private final double minSpeed = 0.1;
    private final double maxSpeed = 10.0d;

    private final int defaultLimit = 10000;
    /**
     * Fixed at the default; the shown code never reads or changes it.
     */
    private int limit = 10000;

    private boolean paused = false;


    public boolean isPreviewEnabled() {
        synchronized (this) {
            return previewEnabled;
        }
    }

    public boolean isEncoderReady() {
        // A negative native result means not ready; zero and positive results count as ready.
        return applyFeature(13, null) >= 0;
    }

    /**
     * Returns immediately with false while an earlier stop is still pending, so repeated calls
     * queue only one stop until updateStopping clears the flag; the uploaded-time poll and any
     * older stop message are dropped first.
     */
    public boolean stopRecord(boolean forceStop) {
        synchronized (this) {
            if (stopping) return false;
            stopping = true;
            if (workHandler != null) {
                workHandler.removeMessages(MSG_WHAT_READ_LIVE_UPLOADED_TIME);
                workHandler.removeMessages(MSG_WHAT_STOP_RECORD);
                // arg1 and arg2 are 1 for a normal stop and 0 for a forced one, and the handler
                // passes arg1 == 1 on to updateStopping.
                workHandler.obtainMessage(MSG_WHAT_STOP_RECORD, !forceStop ? 1 : 0, !forceStop ? 1 : 0).sendToTarget();
            }
            // The return value just echoes forceStop; the stop itself finishes asynchronously on
            // the worker.
            return forceStop;
        }
    }

    public void startRecord() throws RecorderStateException {
        synchronized (this) {
            if (isRecording()) {
                throw new RecorderStateException(-4, "录制进行中...");
            }
            synchronized (this) {
                Message msg;
                // recordingType 2 and 1 each build a pipe-separated parameter string for the
                // native start; any other type fails at once, so setRecordingType must be called
                // first.
                if (recordingType == 2) {
                    //{id}|{inputUrl}|{outputUrl}|0|{outputName}|{speed}
                    String params = String.format(Locale.getDefault(), "%d|%s|%s|%d|%s|%f", recorderId, RecorderManager.getInstance().getParams().getSourceRTSPUrl(), liveUrl, 0, outputName, speed);

                    // Marked pending before queueing; handleStart clears it whether the start
                    // succeeds or fails.
                    startPending = true;

                    // Drops any start still waiting in the queue, so only the latest request runs.
                    workHandler.removeMessages(MSG_WHAT_START_RECORD);
                    msg = workHandler.obtainMessage(MSG_WHAT_START_RECORD, params);
                } else if (recordingType == 1) {

                    //{id}|{inputUrl}|{outputUrl}|{bufferTime}
                    String params = String.format(Locale.getDefault(), "%d|%s|%s|%s", recorderId, RecorderManager.getInstance().getParams().getSourceRTSPUrl(), liveUrl,
                            "" + RecorderManager.getInstance().getParams().getBufferTime());
                    startPending = true;
                    workHandler.removeMessages(MSG_WHAT_START_RECORD);
                    msg = workHandler.obtainMessage(MSG_WHAT_START_RECORD, params);
                } else {
                    startPending = false;
                    RecorderLog.log(this.toString() + "Start record  failed,wrong recording type");
                    throw new RecorderStateException(-1, "Start record  failed,wrong recording type!");
                }
                msg.sendToTarget();
            }
        }
    }

    public boolean isStartPending() {
        synchronized (this) {
            return startPending;
        }
    }


    public int encodeAudio(int encodeId, byte[] audioData, float volumePercent, int offset, int length) {
        // A zero or negative encoder id returns -1 without calling native code; encodeAudioBytes
        // uses id 0 by calling the native method directly.
        return encodeId > 0 ? nativeAudioBytesEncodeAndTransmit(encodeId, audioData, volumePercent, offset, length) : -1;
    }

    public void release() {
        // Native cleanup runs first, then queued render and encode messages are removed.
        applyFeature(8, null);
        if (workHandler != null) {
            workHandler.removeMessages(MSG_WHAT_TEXTURE_RENDER);
            workHandler.removeMessages(MSG_WHAT_VIDEO_ENCODE);
            // Once this is null, handleMessage ignores every message still on the queue, including
            // those quitSafely lets run.
            workHandler = null;
        }

        if (workerThread != null) {
            // quitSafely on API 18+ lets the looper finish messages already due, while quit
            // discards them all.
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
            workerThread = null;
        }
        callbackHandler = null;
    }

    Recorder(Context context, int recorderId, Handler callbackHandler) {
        this.context = context;
        this.recorderId = recorderId;
        this.callbackHandler = callbackHandler;

        // Passes the manager's debug flag to native code as 1 or 0 before the worker thread
        // exists.
        applyFeature(7, new int[]{RecorderManager.getInstance().isDebug() ? 1 : 0});

        workerThread = new HandlerThread("RecorderThread-" + recorderId);
        workerThread.start();
        // The recorder is its own callback, so every queued message runs on this thread through
        // handleMessage.
        workHandler = new Handler(workerThread.getLooper(), this);
    }

    public void setRecordingType(int recordingType) {
        this.recordingType = recordingType;
    }

    public void setFeatureValues(int feature, int values) {
        applyFeature(11, new int[]{feature, values});
    }

    public void postFrame(long timestamp, RecorderFrameInfo fetch) {
        synchronized (lock) {
            // Frames are posted only while recording; removing the pending encode first means a
            // slow encoder skips stale frames and handles only the newest.
            if (recording) {
                if (workHandler != null) {
                    workHandler.removeMessages(MSG_WHAT_VIDEO_ENCODE);
                    // A Message holds only int args, so the 64-bit timestamp is split: the high 32
                    // bits go in arg1 and the low 32 bits in arg2, and handleVideoMessage joins
                    // them again.
                    workHandler.obtainMessage(MSG_WHAT_VIDEO_ENCODE, (int) (timestamp >> 32), (int) timestamp, fetch).sendToTarget();
                }
            }
        }
    }

    public static NativeErrorInfo findErrorInfo(int errorResult) {
        int errorLine = 0;
        int errorNo = 0;
        // Values below -65535 pack a line number and an error number into the negated result; for
        // example -196612 negates to 0x30004, so errorLine is 3 and errorNo is 4, which matches
        // the entry mapped to -11.
        if (errorResult < -65535) {
            // 高 16 位为出错行号，低 16 位为错误码
            errorLine = (-errorResult) >> 16;
            errorNo = (-errorResult) & 0xFFFF;

        }
        // Smaller results such as -8 leave errorNo at 0, which matches no entry and falls through
        // to the fallback.
        for (int i = 0; i < ERROR_TABLE.length; i++) {
            if (ERROR_TABLE[i].nativeErrorNo == errorNo) {

                LogUtil.e(TAG, String.format("errorLine:%d,errorNo:%d,appResult:%d", errorLine, ERROR_TABLE[i].nativeErrorNo, ERROR_TABLE[i].appResult));
                return ERROR_TABLE[i];
            }
        }
        // The fallback is built from the decoded number, so a result with no match maps to app
        // result 0, and callers then turn 0 into -1; the method never returns null.
        return new NativeErrorInfo(-errorNo, -errorNo, "", errorLine);
    }

    /**
     * 配置录制音频参数
     **/
    public void setAudioParams(AudioConfig audioParams) {
        // A null config skips the native call; any non-zero native result is only logged.
        if (audioParams != null && applyFeature(2, audioParams.toParams()) != 0)
            LogUtil.e(TAG, "配置了无效音频参数！");
    }

    /**
     * 配置录制视频参数
     *
     * @param videoParams 视频参数
     **/
    public void setVideoParams(VideoConfig videoParams) {
        if (videoParams != null && applyFeature(3, videoParams.toParams()) != 0)
            LogUtil.e(TAG, "配置了无效视频参数！");
        // The front-camera mirror flag is sent on every call, even when videoParams is null.
        applyFeature(10, new int[]{RecorderManager.getInstance().getParams().isEnableFrontMirror() ? 1 : 0});
    }

    /**
     * 设置直播源url
     **/
    public void setLiveSource(String url, String fileName, double Speed) {
        this.liveUrl = url;
        this.outputName = fileName;
        // Speed is clamped to [0.1, 10], so 20 becomes 10 and 0.05 becomes 0.1; the value is
        // formatted into the type-2 start string.
        speed = Math.max(minSpeed, Math.min(maxSpeed, Speed));
    }

    /**
     * 设置是否预览
     **/
    public void setPreviewEnabled(boolean enabled) {
        synchronized (this) {
            previewEnabled = enabled;
        }
    }

    public void onPreviewFrame(byte[] data) {//CPU回调
        synchronized (this) {
            // Data is handed to native code only while preview is enabled and recording; a single
            // pending render message covers any burst of frames.
            if (previewEnabled && recording && workHandler != null) {
                setCameraPreviewData(data);
                workHandler.removeMessages(MSG_WHAT_TEXTURE_RENDER);
                workHandler.sendEmptyMessage(MSG_WHAT_TEXTURE_RENDER);
            }
        }
    }

    public boolean initialize(EGLContext eglContext) {
        // Native transmit setup only runs when the colour space is COLOR_FORMAT_UNKNOWN on API
        // 18+; every other case returns false without native work.
        if (getColorSpace() == COLOR_FORMAT_UNKNOWN)
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                // On API 21+ the EGL context's native handle is passed, and on older versions the
                // int handle is passed; a negative result means failure.
                int texId = initializeTransmit(CoreUtils.hasL() ? eglContext.getNativeHandle() : eglContext.getHandle());
                return texId >= 0;
            }

        return false;
    }


    /**
     * 设置混合音频音量百分比
     */
    public void setMixAudioVolume(int percent) {
        // Converts a percentage to a factor, so 50 becomes 0.5.
        setMixAudioFactor(percent / 100d);

    }

    public void setCancelled(boolean deleteOnStop) {
        // When set, handleStart skips the native start and then queues a normal stop.
        this.cancelled = deleteOnStop;
    }

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    public int pause() {
        // Fails with -1 when not recording; pending preview renders are dropped before native
        // transmission is paused for the manager's media players.
        if (!isRecording())
            return -1;
        workHandler.removeMessages(MSG_WHAT_TEXTURE_RENDER);
        paused = true;
        return pauseStreamTransmission(RecorderManager.getInstance().getMediaPlayers());
    }

    public int resume() {
        // Only a paused recorder resumes; otherwise -1 is returned without native work.
        if (!isPaused())
            return -1;
        paused = false;
        return continueStreamTransmission(RecorderManager.getInstance().getMediaPlayers());
    }

    public void resetFeature() {
        applyFeature(14, null);
    }


    public boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public int getImageFormat() {
        return DeviceSupportUtils.getImageReaderFormat();
    }

    /**
     * 编码音频
     */
    public int encodeAudioBytes(byte[] bytes) {
        return nativeAudioBytesEncodeAndTransmit(0, bytes, 1f, 0, 0);
    }

    public void setColorSpace(int colorSpace) {

        // supported is non-null only for COLOR_FORMAT_UNKNOWN on API 18 or newer, so only that
        // value or DEFAULT_COLOR_FORMAT get through without an exception.
        Object supported = colorSpace == COLOR_FORMAT_UNKNOWN && (Build.VERSION.SDK_INT >= 18
        ) ? Integer.valueOf(1)
                : null;
        if (colorSpace != DEFAULT_COLOR_FORMAT && supported == null) {
            throw new InvalidParameterException("颜色空间不支持");
        }
        this.colorSpace = colorSpace;
    }

    private static final String TAG = "Recorder";

    private boolean cancelled;

    public boolean isEncodeAvailable() {
        // Negative means unavailable; zero and positive results count as available.
        int nEncodeAvailable = applyFeature(12, null);
        return nEncodeAvailable >= 0;
    }

    public void setFeatureFlag(boolean value) {
        applyFeature(6, new int[]{value ? 1 : 0});
    }

    public void setFeatureParam(int value) {
        applyFeature(5, new int[]{value});
    }

    /**
     * Finishes the GL commands of a custom source's frame before the frame is encoded.
     */
    public void endVideoFrame() {
        GLES20.glFinish();
    }

    public boolean isStopping() {
        synchronized (this) {
            return stopping;
        }
    }

    public void setStartPending(boolean pending) {
        // Written without the monitor, unlike the other accessors of this flag.
        this.startPending = pending;
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Every exception is caught and logged, and true is always returned, so one failing
        // message does not stop the worker thread.
        try {
            if (workHandler != null) {
                switch (msg.what) {
                    case MSG_WHAT_START_RECORD:
                        handleStart(String.valueOf(msg.obj));
                        break;
                    case MSG_WHAT_STOP_RECORD:
                        int temp = msg.arg1;
                        RecorderLog.log("handleMessage->MSG_WHAT_STOP_RECORD"+MSG_WHAT_STOP_RECORD);
                        // Stopping native transmission, clearing recording, clearing stopping and
                        // reporting happen in this order, so updateStopping sees recording already
                        // false.
                        int stopResult = stopStreamTransmission(RecorderManager.getInstance().getMediaPlayers());
                        setRecording(false);
                        updateStopping(temp == 1);
                        notifyResult(stopResult);
                        context.sendBroadcast(RecorderMessageReceiver.resultIntent(recorderId, recordingType, stopResult, liveUrl));
                        break;
                    case MSG_WHAT_TEXTURE_RENDER:
                    case MSG_WHAT_VIDEO_ENCODE:
                        // Frames that arrive after a stop are dropped here without encoding.
                        if (!isRecording())
                            return true;
                        handleVideoMessage(msg);
                        break;
                    case MSG_WHAT_READ_LIVE_UPLOADED_TIME:
                        RecorderLog.log("handleMessage->MSG_WHAT_READ_LIVE_UPLOADED_TIME"+MSG_WHAT_READ_LIVE_UPLOADED_TIME);

                        // Result 1 takes the success path of handleEncodeResult, which posts
                        // uploaded time and fps for types 1 and 2.
                        handleEncodeResult(1);
                        workHandler.removeMessages(MSG_WHAT_READ_LIVE_UPLOADED_TIME);
                        if (isRecording()) {
                            // Reschedules itself every 20 ms while recording; stopRecord removes
                            // the pending poll.
                            workHandler.sendMessageDelayed(workHandler.obtainMessage(MSG_WHAT_READ_LIVE_UPLOADED_TIME), 20);
                        }
                        break;
                    default:
                        RecorderLog.log(this.toString() + "handleMessage-default" + msg.what);
                        break;
                }

            }
        } catch (Exception e) {
            RecorderLog.log(this.toString() + "Check handler" + msg.what + "," + e.getMessage());

            LogUtil.e(TAG, "Check handler" + msg.what + "," + e.getMessage());
        }
        return true;
    }

    private void handleVideoMessage(Message msg) {
        int nEncodeResultOrNotifyStatus = 0;
        synchronized (lock) {
            if (msg.what == MSG_WHAT_VIDEO_ENCODE) {


                // The low half is masked so its sign bit does not spread; for example arg1 = 1 and
                // arg2 = 0x80000000 (negative as an int) rebuild 0x180000000.
                long timestamp = (long) msg.arg1 << 32 | ((long) msg.arg2 & 0xFFFFFFFFL);
                RecorderFrameInfo fetch = (RecorderFrameInfo) msg.obj;
                if (fetch == null) {
                    // A null frame info makes the native encode run without textures, transform or
                    // renderer.
                    nEncodeResultOrNotifyStatus = videoTextureEncodeAndTransmit(timestamp, RecorderManager.getInstance().checkParams(), null, null, 0, null, 0, 0, 0, null, RecorderManager.getInstance().autoReconnect);
                } else {

                    nEncodeResultOrNotifyStatus = videoTextureEncodeAndTransmit(timestamp, RecorderManager.getInstance().checkParams()


                            , fetch.dimensions, fetch.viewport, fetch.ratio, fetch.matrixValues, RecorderManager.getInstance().getMaxRetries(), fetch.frameWidth, fetch.quality, fetch.renderer, RecorderManager.getInstance().autoReconnect);

                }
            } else {
                // Preview renders encode the camera data stored earlier by setCameraPreviewData.
                nEncodeResultOrNotifyStatus = videoEncodeAndTransmit();
            }
        }
        //回调video-每帧都回调，每次大于0回调，每次小于0回调
        handleEncodeResult(nEncodeResultOrNotifyStatus);
    }


    private void handleStart(String params) {
        int startResult = 0;
        try {
            // When cancelled, native start is skipped and startResult stays 0, so the success path
            // runs and the stop at the end follows.
            if (!this.cancelled) {
                startResult = startStreamTransmission(params, getColorSpace(), 0, RecorderManager.getInstance().getMediaPlayers(), getImageFormat());
                try {
                    // Bitrate, audio filter, noise suppression and mix settings are applied after
                    // the native start; a failure here is logged and does not change startResult.
                    applyMaxBitrate();

                    AudioFilter audioFilter = RecorderManager.getInstance().getAudioFilter();
                    if (audioFilter != null) setAudioFilter(audioFilter.ordinal());
                    int nsLevel = RecorderManager.getInstance().getFilterMode();
                    // A noise-suppression level of zero or below leaves the native default
                    // untouched.
                    if (nsLevel > 0)
                        setAudioNsLevel(nsLevel);
                    boolean mix = RecorderManager.getInstance().isLiveActive();
                    enableMixAudio(RecorderManager.getInstance().isLiveActive());
                    if (mix) {
                        setMixAudioVolume(RecorderManager.getInstance().getBeautyLevel());
                    }
                } catch (Exception e) {
                    LogUtil.i(this.toString(), "onStartRecordException" + e.getMessage());
                    RecorderLog.log(this.toString() + "onStartRecord:" + "Exception：ex-" + e.toString());
                    e.printStackTrace();
                    String message = e.getMessage();

                    synchronized (this) {
                    }
                    boolean cancelled = this.cancelled;
                }

            }

        } catch (Exception e) {
            LogUtil.i(this.toString(), "onStartRecordException" + e.getMessage());
            RecorderLog.log(this.toString() + "onStartRecord:" + "Exception：ex-" + e.toString());
            e.printStackTrace();
            String message = e.getMessage();

            synchronized (this) {
            }
            boolean cancelled = this.cancelled;
        }

        if (startResult != 0) {
            // The native code is replaced by the app result; for example -8 decodes to errorNo 0,
            // gets the fallback with app result 0, and the check below turns that into -1.
            NativeErrorInfo errorInfo = Recorder.findErrorInfo(startResult);
            if (errorInfo != null) {
                LogUtil.e(this.toString(), "onStartRecordException" + errorInfo.errorInfo + "-" + errorInfo.appResult);
                String errorInfoStr = errorInfo.errorInfo;
                startResult = errorInfo.appResult;
                RecorderLog.log(this.toString() + "//11-onStartRecord:" + startResult + "-" + errorInfoStr);
            } else {
                if (recordingType == 1) {
                    startResult = -8;
                }
            }
            RecorderLog.log(this.toString() + "onStartRecord:" + startResult);
            synchronized (this) {
                startPending = false;
            }
            RecorderLog.log(this.toString() + "onStartRecord:" + startPending);
            // Callers always see a negative code for a failed start.
            if (startResult == 0)
                startResult = -1;
            notifyResult(startResult);
            Intent intent = RecorderMessageReceiver.recordIntent(recorderId, recordingType);
            intent.putExtra("result", startResult);
            // Unmatched codes broadcast the fallback's empty message.
            intent.putExtra("result_info", errorInfo.errorInfo);
            context.sendBroadcast(intent);
        } else {
            // Recording must be true before the first poll, since the poll only reschedules while
            // recording.
            setRecording(true);
            workHandler.sendEmptyMessage(MSG_WHAT_READ_LIVE_UPLOADED_TIME);
        }


        synchronized (this) {
            startPending = false;
        }
        // A cancel that arrives before or during start ends in a queued normal stop.
        if (cancelled)
            stopRecord(false);
    }

    private int applyMaxBitrate() {
        int maxBitrate = RecorderManager.getInstance().getMaxBitrate();
        return applyFeature(9, new int[]{maxBitrate});
    }


    private void handleEncodeResult(int result) {

        // Zero and negatives are failures: the code is mapped, stopping is cleared if no longer
        // recording, and the result goes to the callback handler and a broadcast.
        if (result <= 0) {
            RecorderLog.log("handleVideoEncodeOrNotify--nEcodeResultOrNotifyStaus <= 0:" + result);
            String errorInfoStr = "";
            NativeErrorInfo errorInfo = findErrorInfo(result);
            if (errorInfo != null) {

                errorInfoStr = errorInfo.errorInfo;
                result = errorInfo.appResult;
                RecorderLog.log("handleVideoEncodeOrNotify->" + result + "---kei" + errorInfo.errorInfo);

            } else {
                // Only taken for a null lookup; type 1 then reports -10 and type 2 reports -1,
                // each with its own message.
                if (recordingType == 1) {
                    result = -10;
                    errorInfoStr = "推送直播数据失败！";

                } else if (recordingType == 2) {
                    errorInfoStr = "本地录制失败！";
                    result = -1;
                }
                RecorderLog.log("handleVideoEncodeOrNotify-live>" + result + "---kei" + errorInfoStr);
            }

            // A result that still maps to 0 is reported as -1.
            if (result == 0)
                result = -1;
            updateStopping(true);
            notifyResult(result);
            Intent intent = RecorderMessageReceiver.recordIntent(recorderId, recordingType);
            intent.putExtra("result", result);
            intent.putExtra("result_info", errorInfoStr);
            context.sendBroadcast(intent);
        } else {
            // Positive results post live status only for the two known recording types.
            if (recordingType == 1 || recordingType == 2) {
                RecorderManager.getInstance().postRecordStatus(getRecordUploadedTime(), getRecordFps());
            }
        }
    }


    private void setRecording(boolean recording) {
        synchronized (this) {
            this.recording = recording;
        }
    }

    // 未在录制时清除停止标记，以便再次调用 stopRecord
    public void updateStopping(boolean stopping) {

        synchronized (this) {
            if (!recording) {
                this.stopping = false;
            }
        }
    }


    private void notifyResult(int resultCode) {
        if (callbackHandler != null) {
            // The callback message carries the recording type in arg1 and the result code in arg2.
            Message msg = callbackHandler.obtainMessage(Recorder.MSG_CALLBACK_RESULT, recordingType, resultCode);
            msg.sendToTarget();
        }
    }

    private static final int MSG_CALLBACK_RESULT = 1;

}
