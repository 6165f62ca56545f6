/*
 * Holds the settings a recording session starts from: audio and video encoder parameter objects,
 * plus buffer time, beautify, camera facing, focus, z-order, stabilization and exposure values.
 * Both constructors run setDefault, which builds fresh encoder objects and resets most flags.
 * Where a field initializer and setDefault differ, the setDefault value is what a new instance
 * holds. copyFrom pulls in another config's values. The video object is served both as
 * VideoEncoderConfig and as VideoParams, getVideoConfig wraps it in a new VideoConfig, and
 * setVideoConfig writes size and frame rate back into it.
 */
package com.rd.recorder.api;

import com.rd.lib.utils.CoreUtils;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.config.VideoParams;
import com.rd.recorder.encoder.AudioEncoderConfig;
import com.rd.recorder.encoder.VideoEncoderConfig;

import java.io.Serializable;

/**
 * The video setters and getters call videoParams directly, so they throw NullPointerException
 * after setVideoParams(null). The audio setter checks audioParams for null instead.
 */
public class RecorderConfig implements Serializable {
    private AudioEncoderConfig audioParams;
    private VideoEncoderConfig  videoParams;
    /**
     * Every assignment in this class keeps it positive: setDefault writes 3000, and setBufferTime
     * and copyFrom ignore values of zero or below.
     */
    private int            bufferTime         = 3000;
    private int            beautifyLevel      = 3;
    private boolean        enableFront        = true;                                        // 是否前置摄像头
    private boolean        zOrderMediaOverlay = true;
    private boolean        zOrderOnTop        = true;
    /**
     * Starts false here, but each constructor calls setDefault, which sets it to true.
     */
    private boolean        videoStabilization;
    /**
     * Not assigned anywhere in this class; getSourceRTSPUrl turns its null into an empty string.
     */
    private String         sourceRtspUrl;                                            // 源RTSP流
    private boolean        enableHW           = true;                                       // 是硬件支持
    private boolean        enableAutoFocus               = false;
    private boolean        enableAutoFocusRecording      = false;
    private boolean        enableBeautify                = true;
    private boolean        enableLowBeautify             = false;
    private boolean        enableLowPreview              = false;
    private boolean        enableRecordingHint           = false;
    private boolean        enableFrontMirror             = false;
    /**
     * setDefault does not touch this field or enableFrontMirror, so a reset keeps their previous
     * values.
     */
    private int            exposureCompensation          = 0;

    public RecorderConfig() {
        this(false);
    }

    /**
     * toggle goes to setDefault, which passes it on to videoParams.setDefaultEncoder; the
     * no-argument constructor uses false.
     */
    public RecorderConfig(boolean toggle) {
        setDefault(toggle);
    }

    public RecorderConfig setVideoParams(VideoEncoderConfig videoParams) {
        this.videoParams = videoParams;
        return this;
    }

    public AudioEncoderConfig getAudioParams() {
        return audioParams;
    }

    public void copyFrom(RecorderConfig config) {
        // A null object on the source side leaves this config's own object in place. A differing
        // one is replaced by a new instance built from the source's getFormat() result, so the
        // source's object itself is not shared. A null config throws NullPointerException here.
        if (config.audioParams != null && !config.audioParams.isSameAs(this.audioParams)) {
            this.audioParams = new AudioEncoderConfig(config.audioParams.getFormat());
        }
        if (config.videoParams != null && !config.videoParams.isSameAs(this.videoParams)) {
            this.videoParams = new VideoEncoderConfig(config.videoParams.getFormat());
        }

        // The buffer time goes through setBufferTime, so a non-positive source value leaves this
        // one unchanged. beautifyLevel and sourceRtspUrl are not copied.
        this.enableHW = config.isEnableHW();
        this.setBufferTime(config.bufferTime);
        this.setEnableBeautify(config.isEnableBeautify());
        this.setEnableLowBeautify(config.isEnableLowBeautify());
        this.setEnableFront(config.isEnableFront());
        this.setEnableFrontMirror(config.enableFrontMirror);
        this.setEnableLowPreview(config.enableLowPreview);
        this.setEnableLowBeautify(config.enableLowBeautify);
        this.setEnableRecordingHint(config.enableRecordingHint);
        this.setEnableAutoFocus(config.enableAutoFocus);
        this.setEnableAutoFocusRecording(config.enableAutoFocusRecording);
        this.setZOrderOnTop(config.zOrderOnTop);
        this.setZOrderMediaOverlay(config.zOrderMediaOverlay);
        this.setToggleVideoStabilization(config.videoStabilization);
        this.setExposureCompensation(config.exposureCompensation);
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    public int getBufferTime() {
        return bufferTime;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public int getKeyFrameTime() {
        return videoParams.getKeyFrameTime();
    }

    public String getSourceRTSPUrl() {
        return sourceRtspUrl == null ? "" : sourceRtspUrl;
    }

    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    public boolean isEnableFront() {
        return enableFront;
    }

    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }

    public boolean isEnableHW() {
        return enableHW;
    }

    public boolean isEnableLowBeautify() {
        return enableLowBeautify;
    }

    public boolean isEnableLowPreview() {
        return enableLowPreview;
    }

    public boolean isEnableRecordingHint() {
        return enableRecordingHint;
    }

    public boolean isToggleVideoStabilization() {
        return videoStabilization;
    }

    /**
     * Does nothing when audioParams is null. Bits per sample is not set here, so setDefault's 16
     * stays.
     */
    public RecorderConfig setAudioEncodingParameters(int channels, int sampleRate, int bitRate) {
        if (audioParams != null) {
            audioParams.setChannels(channels);
            audioParams.setSampleRate(sampleRate);
            audioParams.setBitRate(bitRate);
        }
        return this;
    }

    public RecorderConfig setBeauitifyLevel(int level) {
        // Stored with no range check; getBeautifyLevel returns it as given.
        beautifyLevel = level;
        return this;
    }

    /**
     * 设置缓存时间，非正值被忽略
     *
     * @param bufferTime 缓存时间
     */
    public void setBufferTime(int bufferTime) {
        if (bufferTime > 0) {
            this.bufferTime = bufferTime;
        }
    }

    public RecorderConfig setDefault(boolean defEncoder) {
        // Replacing both encoder objects drops anything set on the previous ones, such as video
        // size, bit rate or audio channels. Calling setDefault after other setters therefore
        // undoes them.
        audioParams = new AudioEncoderConfig();
        audioParams.reset();
        // reset() runs first, and these values are then written on top: 44100 sample rate, 16 bits
        // per sample, 65536 bit rate and one channel.
        audioParams.setSampleRate(44100);
        audioParams.setBitsPerSample(16);
        audioParams.setBitRate(65536);
        audioParams.setChannels(1);

        bufferTime = 3000;
        beautifyLevel = 3;
        enableFront = true;

        videoParams = new VideoEncoderConfig();
        videoParams.setDefaultEncoder(defEncoder);
        // Unlike the other flags, hardware use is not a constant; it follows the result of
        // CoreUtils.hasJELLY_BEAN_MR2().
        enableHW = CoreUtils.hasJELLY_BEAN_MR2();
        enableBeautify = true;
        enableLowBeautify = false;
        enableFront = true;
        enableLowPreview = false;
        enableRecordingHint = false;
        enableAutoFocus = false;
        enableAutoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        // Differs from the field initializer, so stabilization is on after construction and after
        // any reset.
        videoStabilization = true;
        return this;
    }

    public RecorderConfig setEnableAutoFocus(boolean enableAutoFocus) {
        this.enableAutoFocus = enableAutoFocus;
        return this;
    }

    public RecorderConfig setEnableAutoFocusRecording(boolean enableAutoFocusRecording) {
        this.enableAutoFocusRecording = enableAutoFocusRecording;
        return this;
    }

    public RecorderConfig setEnableBeautify(boolean enableBeautify) {
        this.enableBeautify = enableBeautify;
        return this;
    }

    public RecorderConfig setEnableFront(boolean enableFront) {
        this.enableFront = enableFront;
        return this;
    }

    public RecorderConfig setEnableFrontMirror(boolean enableFront) {
        this.enableFrontMirror = enableFront;
        return this;
    }

    public RecorderConfig setEnableHW(boolean enable) {
        this.enableHW = enable;
        return this;
    }

    public RecorderConfig setEnableLowBeautify(boolean enableLowBeautify) {
        this.enableLowBeautify = enableLowBeautify;
        return this;
    }

    public RecorderConfig setEnableLowPreview(boolean enableLowPreview) {
        this.enableLowPreview = enableLowPreview;
        return this;
    }

    public RecorderConfig setEnableRecordingHint(boolean enableRecordingHint) {
        this.enableRecordingHint = enableRecordingHint;
        return this;
    }

    public RecorderConfig setExposureCompensation(int exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
        return this;
    }

    public RecorderConfig setKeyFrameTime(int keyFrameTime) {
        videoParams.setKeyFrameTime(keyFrameTime);
        return this;
    }

    public RecorderConfig setToggleVideoStabilization(boolean videoStabilization) {
        this.videoStabilization = videoStabilization;
        return this;
    }

    public RecorderConfig setVideoBitrate(int bit) {
        videoParams.setBitRate(bit);
        return this;
    }

    public RecorderConfig setVideoFrameRate(int fps) {
        videoParams.setFrameRate(fps);
        return this;
    }

    public RecorderConfig setVideoSize(int outputWidth, int outputHeight) {
        videoParams.setVideoSize(outputWidth, outputHeight);
        return this;
    }

    public RecorderConfig setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        return this;
    }

    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    /** 视频部分 */
    public VideoEncoderConfig getVideoParams() {
        // Returns the same object as getRecorderParams, so a change made through either view is
        // seen by the other.
        return videoParams;
    }

    /** 录制参数 */
    public VideoParams getRecorderParams() {
        return videoParams;
    }

    public VideoConfig getVideoConfig() {
        // Builds a new VideoConfig from the shared video params on every call; setVideoConfig is
        // the path that writes values back.
        return new VideoConfig(getRecorderParams());
    }

    public RecorderConfig setVideoConfig(VideoConfig config) {
        // Only width, height and frame rate are read from the given VideoConfig.
        videoParams.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
        videoParams.setFrameRate(config.getFrameRate());
        return this;
    }
}
