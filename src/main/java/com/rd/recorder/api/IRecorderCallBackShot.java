/*
 * Reports a finished screenshot with a status code and the path of its file.
 */
package com.rd.recorder.api;

/**
 * 截图回调
 */
public interface IRecorderCallBackShot {
    void onScreenShot(int status, String file);
}
