/*
 * Static helpers for the android.hardware.Camera API: choosing a frame rate range and a preview
 * size from the supported lists, working out display and sensor orientation, checking support for
 * a value, and clamping exposure. They keep no state. setPreviewFpsRange only edits the Parameters
 * it is given, so the caller must still apply them, while setExposureCompensation applies its own
 * change.
 */
package com.rd.recorder.utils;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * 相机参数工具
 */
public class CameraUtils {

    /**
     * Picks the supported fps range with the highest maximum not above maxFps (in fps * 1000).
     */
    public static void setPreviewFpsRange(Parameters cp, int maxFps) {
        List<int[]> ranges = cp.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return;
        }
        int[] best = null;
        for (int[] r : ranges) {
            // Keeps the range with the largest maximum within the limit, and on equal maxima the
            // first one wins. Example: ranges [15000,15000], [15000,30000] and [30000,60000] with
            // maxFps 30000 pick [15000,30000]. A null list, or one where every maximum is above
            // the limit, sets nothing.
            if (r[Parameters.PREVIEW_FPS_MAX_INDEX] <= maxFps
                    && (best == null || r[Parameters.PREVIEW_FPS_MAX_INDEX] > best[Parameters.PREVIEW_FPS_MAX_INDEX])) {
                best = r;
            }
        }
        if (best != null) {
            cp.setPreviewFpsRange(best[Parameters.PREVIEW_FPS_MIN_INDEX], best[Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Sets size to the supported size nearest in area with the same aspect when there is one.
     */
    public static void fitPreviewSize(Size size, List<Size> supported) {
        if (supported == null || supported.isEmpty()) {
            return;
        }
        Size best = null;
        long area = (long) size.width * size.height;
        for (Size s : supported) {
            // An exact match returns at once and leaves size unchanged, as does a null or empty
            // list.
            if (s.width == size.width && s.height == size.height) {
                return;
            }
            boolean sameAspect = s.width * size.height == s.height * size.width;
            if (best == null) {
                best = s;
                continue;
            }
            boolean bestAspect = best.width * size.height == best.height * size.width;
            long d = Math.abs((long) s.width * s.height - area);
            long bd = Math.abs((long) best.width * best.height - area);
            // A size with the same aspect ratio beats any other, and among sizes equal on aspect
            // the smaller area difference wins. Example: target 1280x720 (area 921600) against
            // 1024x768, 960x540 and 1920x1080 picks 960x540, which differs by 403200 where
            // 1920x1080 differs by 1152000.
            if ((sameAspect && !bestAspect) || (sameAspect == bestAspect && d < bd)) {
                best = s;
            }
        }
        size.width = best.width;
        size.height = best.height;
    }

    /**
     * The display orientation for the camera with the given id under the current display rotation.
     */
    public static int getCameraOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation(context);
        // Front cameras are mirrored, so the two angles are added and the sum is negated. Example:
        // a front sensor at 270 with display rotation 90 gives (360 - 0) % 360 = 0. A back sensor
        // at 90 with rotation 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Rounds a sensor orientation to a multiple of 90, keeping the current one within 50 degrees
     * of hysteresis.
     */
    public static int roundOrientation(int orientation, int current) {
        // A current of -1 means no orientation yet, so the value is always rounded. Example:
        // current 90 and orientation 130 are 40 apart, under 50, so 90 stays. Orientation 150 is
        // 60 away and rounds to 195 / 90 * 90 = 180, and the % 360 maps 350 to 0.
        boolean change = true;
        if (current != -1) {
            int dist = Math.abs(orientation - current);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + 5;
        }
        if (change) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return current;
    }

    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    /**
     * Clamps the value to the camera's range before applying it.
     */
    public static void setExposureCompensation(Camera camera, int value) {
        Parameters cp = camera.getParameters();
        // Example: a range of -3 to 3 and a value of 5 give 3. A camera without compensation
        // reports 0 for both bounds, so any value becomes 0.
        int v = Math.max(cp.getMinExposureCompensation(), Math.min(cp.getMaxExposureCompensation(), value));
        cp.setExposureCompensation(v);
        camera.setParameters(cp);
    }
}
