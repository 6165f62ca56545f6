/*
 * Extends RecorderConfig with parameters and preview info that the engine sets. applyConfig copies
 * a user config, then applies its video and audio values through the base setters. Once the engine
 * has set its own VideoParams, getRecorderParams prefers them over the base values.
 */
package com.rd.recorder;

import com.rd.recorder.api.RecorderConfig;
import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoParams;
import com.rd.recorder.encoder.AudioEncoderConfig;
import com.rd.recorder.model.PreviewInfo;

/**
 * The engine's working settings: a RecorderConfig plus the recording parameters the engine
 * derives from it.
 */
class RecorderSettings extends RecorderConfig {
    private VideoParams recorderParams;
    private PreviewInfo previewInfo;

    public void setRecorderParams(VideoParams params) {
        recorderParams = params;
    }

    @Override
    public VideoParams getRecorderParams() {
        // The base class's params are used until setRecorderParams is called with a non-null
        // value.
        return recorderParams != null ? recorderParams : super.getRecorderParams();
    }

    @Override
    public int getKeyFrameTime() {
        // This reads whichever VideoParams getRecorderParams returns, so the key-frame time
        // follows the engine's params once they are set.
        return getRecorderParams().getKeyFrameInterval();
    }

    public void applyConfig(RecorderConfig config) {
        // copyFrom runs first, and the setters below then apply the config's video and audio
        // values on top of what it copied.
        copyFrom(config);
        VideoParams video = config.getVideoParams();
        // The preview size becomes the video size.
        setVideoSize(video.getPreviewWidth(), video.getPreviewHeight());
        setVideoFrameRate(video.getFrameRate());
        setVideoBitrate(video.getBitrate());
        setKeyFrameTime(video.getKeyFrameInterval());
        AudioEncoderConfig audio = config.getAudioParams();
        setAudioEncodingParameters(audio.getChannelCount(), audio.getSampleRate(), audio.getAudioBitrate());
    }

    public AudioConfig getAudioConfig() {
        // Returns the audio params typed as AudioConfig.
        return getAudioParams();
    }

    public void setPreviewInfo(PreviewInfo previewInfo) {
        this.previewInfo = previewInfo;
    }

    public PreviewInfo getPreviewInfo() {
        return previewInfo;
    }
}
