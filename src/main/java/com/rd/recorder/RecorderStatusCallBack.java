/*
 * Extends the recorder callbacks with onStatus, which reports a live status code with a message.
 */
package com.rd.recorder;

import com.rd.recorder.api.IRecorderCallBack;

/**
 * 录像回调 with live-status notices.
 */
public interface RecorderStatusCallBack extends IRecorderCallBack {
    void onStatus(int status, String msg);
}
