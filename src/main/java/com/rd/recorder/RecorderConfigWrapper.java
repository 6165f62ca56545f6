/*
 * A RecorderConfig subclass whose overrides all delegate to the superclass. setSize passes the
 * target video size to the VideoConfig that getVideoConfig returns.
 */
package com.rd.recorder;

import com.rd.recorder.api.RecorderConfig;
import com.rd.recorder.config.VideoParams;
import com.rd.recorder.config.VideoConfig;

/**
 * 录制配置类。
 * 
 */
class RecorderConfigWrapper extends RecorderConfig
{

    @Override
    public RecorderConfig setVideoConfig(final VideoConfig settings)
    {
        return super.setVideoConfig(settings);
    }

    @Override
    public VideoParams getRecorderParams()
    {
        return super.getRecorderParams();
    }

    /**
     * 设置目标画面大小。
     *
     * @param maxWidth  画面宽度
     * @param maxHeight 画面高度
     */
    public void setSize(int maxWidth, int maxHeight)
    {
        getVideoConfig().setVideoSize(maxWidth, maxHeight);
    }


    @Override
    public void copyFrom(RecorderConfig config)
    {
        super.copyFrom(config);
    }

    @Override
    public VideoConfig getVideoConfig()
    {
       return super.getVideoConfig();
    }
}
