package com.rd.vecore.models;

import android.graphics.Color;

import com.rd.xpk.editor.modal.AacConfiguration;
import com.rd.xpk.editor.modal.VideoConfiguration;

/**
 * 输出视频配置
 */
@SuppressWarnings("WeakerAccess")
public class VideoConfig {
    /**
     * Stays null until setAudioEncodingParameters is first called, so the audio getters return 0
     * (or null) until then.
     */
    private AacConfiguration audioConfig;
    private VideoConfiguration videoConfig = new VideoConfiguration();
    /**
     * -1 means no explicit ratio, so getAspectRatio derives it from width/height. A value of 0 or
     * more overrides the stored size.
     */
    private float aspectRatio = -1;
    private boolean calcSquareSize = false;
    private String videoDescription;
    private int backgroundColor = Color.BLACK;

    public VideoConfig() {
        // Default state: ratio 0, width 640, height 0 (height left to be derived from the ratio).
        setAspectRatio(0);
    }

    /**
     * 是否启用硬件解码
     *
     * @param enable true:启用
     * @return this
     */
    public VideoConfig enableHWDecoder(boolean enable) {
        videoConfig.enableHWDecoder(enable);
        return this;
    }

    /**
     * 是否启用硬件编码
     *
     * @param enable true:启用
     * @return this
     */
    public VideoConfig enableHWEncoder(boolean enable) {
        videoConfig.enableHWEncoder(enable);
        return this;
    }

    /**
     * 获取输出视频宽高比<br>
     * 说明：宽高比配合{@link #setVideoSize(int, int)}使用
     *
     * @return 返回宽高比，一般在设置宽度时使用<br>
     */
    public float getAspectRatio() {
        // Without a ratio and without both dimensions positive, the ratio is pinned to 0. This
        // changes the field, and it keeps the division below from dividing by zero.
        if ((videoConfig.getVideoWidth() <= 0 || videoConfig.getVideoHeight() <= 0) && aspectRatio < 0) {
            aspectRatio = 0;
        }
        // An explicit ratio always wins over the configured width/height.
        if (aspectRatio >= 0) {
            return aspectRatio;
        }
        // Reached only when both dimensions are positive, e.g. 1280x720 gives about 1.78.
        return (float) videoConfig.getVideoWidth() / videoConfig.getVideoHeight();
    }

    /**
     * 获取输出音频比特率
     *
     * @return 未设置音频参数时为0
     * @see #setAudioEncodingParameters(int, int, int)
     */
    public int getAudioBitrate() {
        if (audioConfig != null) {
            return audioConfig.getBitrate();
        }
        return 0;
    }

    /**
     * 获取音频配置信息
     *
     * @return 未设置音频参数时为null
     */
    public AacConfiguration getAudioConfiguration() {
        return audioConfig;
    }

    /**
     * 获取输出音频声道数量
     *
     * @return 未设置音频参数时为0
     */
    public int getAudioNumChannels() {
        if (audioConfig != null) {
            return audioConfig.getNumChannels();
        }
        return 0;
    }

    /**
     * 输出音频取样率
     *
     * @return 未设置音频参数时为0
     */
    public int getAudioSampleRate() {
        if (audioConfig != null) {
            return audioConfig.getInSamplerate();
        }
        return 0;
    }

    /**
     * 获取视频背景色
     *
     * @return 背景色
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 设置视频背景色
     *
     * @param backgroundColor 背景色
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * 获取关键帧时间间隔
     *
     * @return 关键帧时间间隔
     */
    public int getKeyFrameTime() {
        return videoConfig.getKeyFrameTime();
    }

    /**
     * 获取视频配置信息
     *
     * @return 视频配置信息
     */
    public VideoConfiguration getVideoConfiguration() {
        // Returns the live VideoConfiguration, so changes made through it also change this config.
        if (videoConfig == null)
            videoConfig = new VideoConfiguration();
        return videoConfig;
    }

    /**
     * 获取视频描述信息，具体查看{@link #setVideoDescription(String)}
     *
     * @return 视频描述信息
     */
    public String getVideoDescription() {
        return videoDescription;
    }

    /**
     * 获取输出视频编码比特率
     *
     * @return 比特率
     * @see #setVideoEncodingBitRate(int)
     */
    public int getVideoEncodingBitRate() {
        return videoConfig.getVideoEncodingBitRate();
    }

    /**
     * 获取输出视频帧率
     *
     * @return 帧率
     * @see #setVideoFrameRate(int)
     */
    public int getVideoFrameRate() {
        return videoConfig.getVideoFrameRate();
    }

    /**
     * 输出视频高
     *
     * @return 视频高
     * @see #setVideoSize(int, int)
     */
    public int getVideoHeight() {
        return videoConfig.getVideoHeight();
    }

    /**
     * 输出视频宽
     *
     * @return 视频宽
     * @see #setVideoSize(int, int)
     */
    public int getVideoWidth() {
        return videoConfig.getVideoWidth();
    }

    /**
     * 是否正方形计算方式,false:短边计算 true:正方形计算(配合{@link #getAspectRatio()}获取比例)
     *
     * @return true:正方形计算
     */
    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    /**
     * 检测是否启用硬件解码
     *
     * @return true:启用
     */
    public boolean isEnableHWDecoder() {
        return videoConfig.HWDecoderEnabled();
    }

    /**
     * 检测是否启用硬件编码
     *
     * @return true:启用
     */
    public boolean isEnableHWEncoder() {
        return videoConfig.HWEncoderEnabled();
    }

    /**
     * 是否调整MOV(MP4)视频中元数据位置（启用适合网络流式播放）<br>
     *
     * @return true：启用
     * @see #setOptimizeForNet(boolean)
     */
    public boolean isOptimizeForNet() {
        return videoConfig.isOptimizeForNet();
    }

    /**
     * 设置输出视频宽高比(默认输出视频宽640像素)
     *
     * @param aspectRatio 比率:宽/高 大于等于0生效
     * @return this
     */
    public VideoConfig setAspectRatio(float aspectRatio) {
        return setAspectRatio(640, aspectRatio);
    }

    /**
     * 设置输出视频宽高比
     *
     * @param videoWidth  视频宽，最小为176
     * @param aspectRatio 比率:宽/高 大于等于0生效
     * @return this
     */
    public VideoConfig setAspectRatio(int videoWidth, float aspectRatio) {
        // A negative ratio is ignored entirely, and the width is not applied either.
        if (aspectRatio >= 0) {
            this.aspectRatio = aspectRatio;
            // Width is floored at 176 but not capped here. Height 0 takes the else branch of
            // setVideoSize, so the ratio just stored is kept. E.g. (100, 1.5f) gives width 176,
            // height 0, ratio 1.5.
            setVideoSize(Math.max(videoWidth, 176), 0);
        }
        return this;
    }

    /**
     * 音频编码参数
     *
     * @param numChannels 声道数1或者2(要求输入源相同)
     * @param sampleRate  输出音频采样率44100或者48000
     * @param bitRate     音频比特率
     * @return this
     */
    public VideoConfig setAudioEncodingParameters(int numChannels,
                                                  int sampleRate, int bitRate) {
        // Created on first use; later calls overwrite all three values on the same object.
        if (audioConfig == null)
            audioConfig = new AacConfiguration();
        audioConfig.setBitrate(bitRate);
        audioConfig.setNumChannels(numChannels);
        audioConfig.setInSamplerate(sampleRate);
        return this;
    }

    /**
     * 配合{@link #setAspectRatio(float)}实现自动计算视频输出宽或高<br>
     *
     * @param calcSquareSize true:正方形计算 false：短边计算
     * @return this
     * @deprecated 使用 {@link #setAspectRatio(int, float)}代替
     */
    @Deprecated
    public VideoConfig setCalcSquareSize(boolean calcSquareSize) {
        // Only stored and returned by this class.
        this.calcSquareSize = calcSquareSize;
        return this;
    }

    /**
     * 设置关键帧时间间隔<br>
     *
     * @param time 秒数
     * @return this
     */
    public VideoConfig setKeyFrameTime(int time) {
        videoConfig.setKeyFrameTime(time);
        return this;
    }

    /**
     * 设置是否调整视频中元数据位置<br>
     * 说明：仅MP4/MOV有效，启用之后能够方便网络流媒体快速加载播放。<br>
     *
     * @param optimizeForNet true:启用
     * @return this
     */
    public VideoConfig setOptimizeForNet(boolean optimizeForNet) {
        videoConfig.setOptimizeForNet(optimizeForNet);
        return this;
    }

    /**
     * 设置视频描述信息<br>
     *
     * @param videoDescription 视频描述信息
     */
    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * 设置输出视频编码比特率<br>
     * 说明：码率越高，则画面越清晰，但输出的视频文件尺寸较大, 码率越低，则画面越模糊，但输出的视频文件尺寸较小<br>
     *
     * @param bitRate 比特率
     * @return this
     */
    public VideoConfig setVideoEncodingBitRate(int bitRate) {
        videoConfig.setVideoEncodingBitRate(bitRate);
        return this;
    }

    /**
     * 设置帧率<br>
     *
     * @param frameRate 帧率值
     * @return this
     */
    public VideoConfig setVideoFrameRate(int frameRate) {
        videoConfig.setVideoFrameRate(frameRate);
        return this;
    }

    /**
     * 设置输出视频宽高
     * 0为可不设置一边<br>
     * 宽高均大于0时限制在[176~3840]范围内，并清除{@link #setAspectRatio(float)}设置的比例<br>
     *
     * @param width  视频输出宽，范围：[176~3840]
     * @param height 视频输出高，范围：[176~3840]
     * @return this
     */
    public VideoConfig setVideoSize(int width, int height) {
        // Only when both sides are positive are they clamped and the ratio cleared. E.g. 4000x100
        // becomes 3840x176.
        if (width > 0 && height > 0) {
            width = Math.max(176, Math.min(3840, width));
            height = Math.max(176, Math.min(3840, height));
            videoConfig.setVideoSize(width, height);
            // Clearing the ratio makes getAspectRatio compute width/height from now on.
            aspectRatio = -1;
        } else {
            // Passed through unclamped, including 0 or negative values, and any stored ratio is
            // kept.
            videoConfig.setVideoSize(width, height);
        }
        return this;
    }

    @Override
    public String toString() {
        // The ratio, background color and description are not included.
        return super.toString() + "video:" + videoConfig + ",audio:"
                + audioConfig;
    }

}
