/*
 * Wraps GLSurfaceView so that a subclass's Renderer gets its callbacks on the render thread,
 * including a surface-destroyed call that the platform renderer interface lacks. The constructor
 * calls the subclass's init, which is where initGL, setEGLContextVersion and then setRenderer
 * belong: GLSurfaceView accepts its configuration only before a renderer is set, and accepts a
 * renderer only once.
 */
package com.rd.xpk.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL view whose render thread drives a {@link Renderer}. Subclasses set up GL in
 * {@link #init(boolean, int, int)}, which the constructor calls. Render mode 0 draws when
 * requested, 1 continuously.
 */
public abstract class GL2ViewBase extends GLSurfaceView {
    private Renderer renderer;

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before a subclass's field initializers, so init must not depend on them. The
        // arguments are fixed: opaque, with no depth or stencil requested.
        init(false, 0, 0);
    }

    /**
     * Sets up the GL configuration and the renderer, from the constructor.
     */
    public abstract void init(boolean translucent, int depth, int stencil);

    /**
     * The OpenGL ES version of the context, set before the renderer.
     */
    public void setEGLContextVersion(int version) {
        setEGLContextClientVersion(version);
    }

    /**
     * A translucent view gets an RGBA 8888 surface, an opaque one RGB 565, with at least the
     * given depth and stencil sizes.
     */
    public void initGL(boolean translucent, int depth, int stencil) {
        if (translucent) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        } else {
            // An opaque surface asks for no alpha bits.
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
    }

    public void setRenderer(final Renderer renderer) {
        // Kept so that surfaceDestroyed can reach the renderer outside the adapter.
        this.renderer = renderer;
        super.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // The platform's onDrawFrame is passed on as drawFrame.
                renderer.drawFrame(gl);
            }
        });
    }

    /**
     * The renderer is told on the render thread, while its GL context is still current, before
     * the surface goes.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        final Renderer current = renderer;
        if (current != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The GL argument is always null here, so implementations must not use it.
                    current.onSurfaceDestroyed(null);
                }
            });
        }
        super.surfaceDestroyed(holder);
    }

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceDestroyed(GL10 gl);

        void drawFrame(GL10 gl);
    }
}
