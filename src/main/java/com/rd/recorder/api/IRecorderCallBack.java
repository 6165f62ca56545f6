/*
 * Recorder events from permission checks, camera setup, preparation, and recording start, end and
 * failure, each with a result code and message, plus periodic status values.
 */
package com.rd.recorder.api;

/**
 * 录像回调
 */
public interface IRecorderCallBack {
    void onPermissionFailed(int result, String msg);

    void onRecordFailed(int result, String msg);

    void onRecordBegin(int result, String msg);

    void onRecordEnd(int result, String msg);

    void onGetRecordStatus(int position, int value, int delta);

    void onCamera(int result, String msg);

    void onPrepared(int result, String msg);
}
