/*
 * Runs an EGL14 OpenGL ES 2 context for a SurfaceView on its own HandlerThread and forwards the
 * surface lifecycle and draw requests to a long12 renderer. setRenderer must come before the
 * surface is created, because it starts the thread and the surface callbacks do nothing while the
 * handler is null. All EGL work and renderer calls run on that thread in post order, so a size
 * change reaches the renderer before the draw that follows it. The renderer gets null for every
 * GL10 and EGLConfig argument.
 */
package com.rd.recorder.widget;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView with its own EGL14 (OpenGL ES 2) render thread. The renderer is called on that
 * thread when the surface is created, changed and destroyed, and for each requested frame.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 渲染回调: surface created, surface changed, surface destroyed, draw frame.
     */
    public interface long12 {
        /**
         * Called after the EGL context is made current on a new surface.
         */
        void This(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        /**
         * Called with the new surface size before the next draw.
         */
        void This(GL10 gl, int width, int height);

        /**
         * Called while the context is still current, just before the EGL surface and context are
         * destroyed.
         */
        void This(GL10 gl);

        /**
         * Called for each requested frame, and the view swaps buffers after it returns.
         */
        void thing(GL10 gl);
    }

    private long12 renderer;
    private HandlerThread glThread;
    private Handler glHandler;
    /**
     * The EGL handles are used only on the GL thread, and the NO_ values mark that no surface or
     * context exists.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int textureId = -1;

    /**
     * @param fromSdcard whether the renderer's resources are read from storage (kept for the
     *                   caller; the view itself reads none)
     */
    public GLSurfaceView(Context context, boolean fromSdcard) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setRenderer(long12 renderer) {
        this.renderer = renderer;
        // The thread is created only once, so later calls just replace the renderer, which the GL
        // thread reads on its next task.
        if (glThread == null) {
            glThread = new HandlerThread("GLThread");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
    }

    /**
     * The texture the renderer draws from.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void requestRender() {
        if (glHandler != null) {
            // Removing any pending draw first means that many requests made before the GL thread
            // runs yield a single draw.
            glHandler.removeCallbacks(drawTask);
            glHandler.post(drawTask);
        }
    }

    private final Runnable drawTask = new Runnable() {
        @Override
        public void run() {
            // Draws that run before the surface exists or after it is released are skipped.
            if (eglSurface != EGL14.EGL_NO_SURFACE && renderer != null) {
                renderer.thing(null);
                EGL14.eglSwapBuffers(display, eglSurface);
            }
        }
    };

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        if (glHandler == null) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                EGL14.eglInitialize(display, version, 0, version, 1);
                // Asks for an 8-bit RGBA config usable with OpenGL ES 2, and only the first
                // matching config is taken.
                int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
                eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], holder.getSurface(),
                        new int[]{EGL14.EGL_NONE}, 0);
                EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
                if (renderer != null) {
                    renderer.This(null, (javax.microedition.khronos.egl.EGLConfig) null);
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        if (glHandler == null) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.This(null, width, height);
                }
            }
        });
        // Posted after the size task, so the first draw sees the new size.
        requestRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (glHandler == null) {
            return;
        }
        // Drops any queued draw so that none runs against a surface being torn down.
        glHandler.removeCallbacks(drawTask);
        final CountDownLatch released = new CountDownLatch(1);
        Runnable release = new Runnable() {
            @Override
            public void run() {
                if (renderer != null) {
                    renderer.This((GL10) null);
                }
                // The context is unbound before the surface and context are destroyed. The fields
                // are then reset so that later draws are skipped.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, eglSurface);
                EGL14.eglDestroyContext(display, eglContext);
                eglSurface = EGL14.EGL_NO_SURFACE;
                eglContext = EGL14.EGL_NO_CONTEXT;
                released.countDown();
            }
        };
        // Waits for the EGL surface to go before the window surface does. On the GL thread itself
        // it runs at once, and a quit looper takes no post, so the wait cannot hang.
        if (Looper.myLooper() == glHandler.getLooper()) {
            release.run();
        } else if (glHandler.post(release)) {
            try {
                released.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
