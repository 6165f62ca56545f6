/*
 * Fixed answers to two device-capability questions; both methods return constants whatever the
 * device.
 */
package com.rd.lib.utils;

import android.graphics.PixelFormat;

public class DeviceSupportUtils {

    /**
     * Whether the encoder can be asked for key frames only. MediaCodec takes a key-frame interval
     * of 0 as that request.
     */
    public static boolean checkSupportAllKeyFrame() {
        // Every device is reported as supporting it.
        return true;
    }

    /**
     * The ImageReader format for frames read back from an EGL window surface.
     */
    public static int getImageReaderFormat() {
        return PixelFormat.RGBA_8888;
    }
}
