/*
 * Screenshot callback: onShot receives a result code and a photo path.
 */
package com.rd.recorder;

import com.rd.recorder.api.IRecorderCallBackShot;

/**
 * 摘要：截图回调接口
 */
public  interface  RecorderShotCallback extends IRecorderCallBackShot{
    public void onShot(int result, String photoPath);
}
