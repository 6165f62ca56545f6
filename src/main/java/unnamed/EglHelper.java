/*
 * Owns one EGL display and context. The caller makes and releases surfaces, and release tears down
 * the rest. Errors are only logged, never thrown, so callers must check the handles they get back.
 * Surfaces should be released before release, which terminates the display they belong to.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * An EGL display and a GLES 2 context (optionally sharing another context), with the window and
 * pbuffer surfaces that the recorder's previewers draw into.
 */
public class EglHelper {
    private static final String TAG = "EglHelper";
    /**
     * The EGL_ANDROID_recordable attribute, which asks for a config whose surfaces can feed a
     * video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;

    public EglHelper() {
        this(null, 0);
    }

    /**
     * @param sharedContext a context to share textures with, or null
     * @param flags         unused bits for the caller's options
     */
    public EglHelper(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor versions go into version[0] and version[1]. On failure the
        // constructor returns with no config and no context.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            Log.e(TAG, "eglInitialize failed");
            return;
        }
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one matching config is asked for; if none matches, config stays null.
        if (EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) && count[0] > 0) {
            config = configs[0];
        }
        // Version 2 matches the ES2 renderable bit requested above.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        checkError("eglCreateContext");
    }

    /**
     * The object must be one that EGL14 accepts, such as a Surface or SurfaceTexture. On failure
     * EGL_NO_SURFACE comes back and the error is only logged.
     */
    public EGLSurface createWindowSurface(Object surface) {
        int[] attributes = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, attributes, 0);
        checkError("eglCreateWindowSurface");
        return eglSurface;
    }

    /**
     * An offscreen surface of the given size that needs no window.
     */
    public EGLSurface createPbufferSurface(int width, int height) {
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, attributes, 0);
        checkError("eglCreatePbufferSurface");
        return eglSurface;
    }

    public void makeCurrent(EGLSurface surface) {
        // Binds the same surface for drawing and reading on the calling thread.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            Log.e(TAG, "eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface surface) {
        // Returns false when the swap fails.
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the context be destroyed now, because EGL delays destroying a
            // context that is still current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // Resetting the fields makes a second release do nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    private static void checkError(String what) {
        // eglGetError reports the error from the last EGL call on this thread and clears it.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            Log.e(TAG, what + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
