/*
 * Package-private, so only com.rd.recorder classes implement or use it.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

/**
 * 自定义帧数据: supplies the bitmap drawn over each preview frame.
 */
interface ICustomData {
    Bitmap getBmp();
}
