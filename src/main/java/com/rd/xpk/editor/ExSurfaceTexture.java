/*
 * Wraps an Android SurfaceTexture for a native decoder that drives it through postEventFromNative.
 * Integer codes ask it to wait for and latch a frame, hand out a Surface to decode into, release
 * everything, or resize the buffer. The native side holds the object through a WeakReference, so
 * callbacks after it has been collected return null. Frames pass through the frameAvailable flag
 * guarded by lock: onFrameAvailable sets it and notifies, and awaitFrame clears it, latches the
 * frame and sends the texture transform to native code.
 */
package com.rd.xpk.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

import com.rd.xpk.editor.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Wraps a SurfaceTexture for native code, which drives it through postEventFromNative.
 */
final class ExSurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {
    public static final String TAG = "ExSurfaceTexture";
    private long m_lNativeContext;

    /**
     * Starts filled with 1s and is overwritten by getTransformMatrix on each latched frame.
     */
    private float[] transformMatrix;
    private int width, height;
    private boolean frameAvailable;
    private final Object lock = new Object();
    private SurfaceTexture surfaceTexture;

    /**
     * texName must be a texture in the current GL context, since updateTexImage in the constructor
     * needs that context.
     */
    public ExSurfaceTexture(int texName) {
        setupNative();
        transformMatrix = new float[16];

        for (int i = 0; i < transformMatrix.length; i++) {
            transformMatrix[i] = 1;
        }

        surfaceTexture = new SurfaceTexture(texName);

        // Uses a 1x1 buffer until code 4 supplies the real size.
        setBufferSize(1, 1);

        // draw one transparent frame into the texture and latch it
        Surface surface = new Surface(surfaceTexture);

        Canvas canvas;
        if (Build.VERSION.SDK_INT >= 23) {
            canvas = surface.lockHardwareCanvas();
        } else {
            canvas = surface.lockCanvas(null);
        }

        canvas.drawColor(Color.TRANSPARENT);
        surface.unlockCanvasAndPost(canvas);

        surface.release();
        surfaceTexture.updateTexImage();
        // Listening starts after the blank frame is latched, so only decoder frames count as new.
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    private void setupNative() {
        native_setup(new WeakReference<ExSurfaceTexture>(this));
    }

    private native void native_finalize();


    private native void native_release();

    private native void native_setTransformMatrix(float[] matrix);

    private void setBufferSize(int w, int h) {
        // Repeated calls with the same size do nothing. The size is recorded even below API 15,
        // where the buffer cannot be resized.
        if (width != w || height != h) {
            if (Build.VERSION.SDK_INT >= 15)
                surfaceTexture.setDefaultBufferSize(w, h);
            width = w;
            height = h;
        }
    }

    /**
     * Consumes one pending frame if flagged. Otherwise it waits up to timeout ms, then loops again
     * only if a frame arrived meanwhile. A timeout of 0 or less never waits and returns false
     * unless a frame is already flagged. An interrupt also returns false.
     */
    private boolean awaitFrame(int timeout) {
        synchronized (lock) {
            do {
                if (frameAvailable) {
                    frameAvailable = false;
                    surfaceTexture.updateTexImage();
                    surfaceTexture.getTransformMatrix(transformMatrix);
                    native_setTransformMatrix(transformMatrix);
                    return true;
                }
                if (timeout > 0) {
                    try {
                        lock.wait(timeout);
                    } catch (InterruptedException e) {
                        LogUtils.d("HWCodec", "updateTexImage called," + e.toString());
                        return false;
                    }
                }
            } while (frameAvailable);
            return false;
        }
    }

    static native void native_init();

    private native void native_setup(Object HardwareCodec_this);

    private static Object postEventFromNative(Object ref, int what, int arg1, int arg2, Object obj) {
        // A cleared reference means the wrapper is gone, so every code returns null.
        ExSurfaceTexture self = (ExSurfaceTexture) ((WeakReference) ref).get();
        if (self == null) return null;
        if (what == 1) {
            // Code 1 waits up to arg1 ms and answers with Boolean true or null. Code 4 ignores
            // sizes that are not positive.
            return self.awaitFrame(arg1) ? true : null;
        } else if (what == 2) {
            return self.getSurface();
        } else if (what == 3) {
            self.release();
        } else if (what == 4) {
            if (arg1 > 0 && arg2 > 0)
                self.setBufferSize(arg1, arg2);
        }
        return null;
    }

    public Surface getSurface() {
        // Each call wraps the texture in a new Surface.
        return new Surface(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            // A second frame before the first is latched means only the newest can be consumed,
            // hence the warning.
            if (frameAvailable) {
                LogUtils.w(TAG, " frame could be dropped");
            }
            frameAvailable = true;
            // Wakes awaitFrame if it is blocked in wait.
            lock.notifyAll();
        }
    }

    public void release() {
        // Detaching on API 16 and later frees the texture from the GL context. The listener is
        // removed before release, so no late callback touches a dead texture.
        if (surfaceTexture != null) {
            if (Build.VERSION.SDK_INT >= 16)
                surfaceTexture.detachFromGLContext();

            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // The native release runs only when the native context field is nonzero.
        if (m_lNativeContext != 0) native_release();
        transformMatrix = null;
    }
}
