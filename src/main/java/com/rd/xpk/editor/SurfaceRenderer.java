/*
 * Drives an OpenGL view through a staged setup before it draws frames, with native code doing the
 * actual rendering. The view's callbacks (onSurfaceCreated, onSurfaceChanged, onDrawFrame) and the
 * setters for zoom and scale mode move the `state` field. drawFrame then advances `state` one
 * stage per call, configuring the native renderer until it reaches RENDING. Native code calls back
 * through postEventFromNative to create tracked textures or to push `state` back to an earlier
 * stage. `clipRect` serves as the lock for `state`, `zoom`, `scaleMode` and `needsRecreate`, and
 * also holds the output viewport.
 */
package com.rd.xpk.editor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Build;

import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.utils.LibraryLoader;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频编辑专用的Renderer，最终显示的画面就是由其产生的
 */
public final class SurfaceRenderer implements GL2ViewBase.Renderer {
    static {
        // The native library must be loaded before native_init can run, and both run once when the
        // class is loaded, before any instance exists.
        LibraryLoader.loadLibrary();
        native_init();
    }

    /**
     * These are the stages of the drawFrame state machine. The code compares them with > and <, so
     * their numeric order is part of the logic.
     */
    public static final int RENDER_NONE = 0;

    public static final int RENDER_INIT = 1;
    public static final int RENDER_INIT_RANGE = 2;
    public static final int RENDER_INIT_FILTER = 3;
    public static final int RENDER_RESET = 4;
    public static final int RENDING = 5;
    /**
     * Zero means there is no native context. In that case postEventFromNative drops every message
     * except message 2, and finalize skips native_finalize.
     */
    private long m_lNativeContext; // accessed by native methods
    protected int m_nWidth = 0;
    protected int m_nHeight = 0;
    private GL2ViewBase view;
    private boolean keepAspect;
    private int state;
    /**
     * Holds the viewport computed in the INIT_RANGE stage and reused for every RENDING frame. It
     * is also the lock shared by drawFrame, the setters and native events.
     */
    private final Rect clipRect = new Rect();
    private int clearColor;
    /**
     * Set when a filter re-initialisation was requested while range setup was still pending.
     * INIT_RANGE then runs a type-2 configure before moving on.
     */
    private boolean needsRecreate;
    /**
     * Starts at 0, so INIT_RANGE takes its no-size branch until a positive zoom is set.
     */
    private float zoom;
    private int scaleMode;
    private ArrayList<ExSurfaceTexture> textures;
    /**
     * Upper bound for the longer side passed to the native renderer. It is 960 on devices wider
     * than 720 px running Lollipop or later, and 640 otherwise. setMaxWH also caps it at the
     * screen width.
     */
    private int maxWH;

    public SurfaceRenderer(GL2ViewBase view) {
        zoom = 0;
        clearColor = Color.BLACK;
        scaleMode = 1;
        state = RENDER_NONE;

        this.view = view;
        initNative();

        int minWH = Resources.getSystem().getDisplayMetrics().widthPixels > 720 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 960 : 640;
        maxWH = minWH;
    }

    /**
     * 释放所有Texture资源
     */
    private void releaseTextures() {
        // The list is set to null after release, so the next createTexture starts a fresh list.
        if (textures != null) {
            for (ExSurfaceTexture texture : textures) {
                texture.release();
            }
            textures.clear();
            textures = null;
        }
    }

    /**
     * 配置渲染管线，尺寸超过上限时按比例缩小
     */
    private void configureRenderer(int type, int width, int height) {
        // Sizes that are zero, or already within maxWH, pass through unchanged.
        if (width > 0 && height > 0 && Math.max(width, height) > maxWH) {
            if (width / (float) height == 1f) {
                // A square output becomes the even side of a square whose area roughly matches
                // maxWH by its 16:9 height. For example, maxWH 960 gives 960/1.7777778 → 540, then
                // 960×540 = 518400, whose square root is 720, so the output is 720×720.
                width = (int) Math.floor(Math.pow(maxWH * (((int) (maxWH / 1.7777778f) + 1) & ~1), 0.5)) + 1 & ~1;
                height = width;
            } else if (width >= height) {
                // "x + 1 & ~1" rounds an odd value up to even. For example, 1920×1080 with maxWH
                // 960 gives height (540 + 1) & ~1 = 540 and width 960.
                height = (int) (maxWH * (float) height / width) + 1 & ~1;
                width = maxWH;
            } else {
                // For example, 1080×1920 with maxWH 960 becomes 540×960.
                width = (int) (maxWH * (float) width / height) + 1 & ~1;
                height = maxWH;
            }
        }

        native_initRenderer(type, width, height);
    }

    private void initNative() {
        // Native code holds only a weak reference. postEventFromNative unwraps it and ignores
        // events once the renderer has been collected.
        native_setup(new WeakReference<SurfaceRenderer>(this));
    }

    @SuppressWarnings({"unused", "ConstantConditions"})
    private ExSurfaceTexture createTexture(int texId) {
        ExSurfaceTexture texture = new ExSurfaceTexture(texId);

        if (textures == null) {
            textures = new ArrayList<>();
        }

        // Every texture handed to native code is recorded here so onSurfaceDestroyed can release
        // it.
        textures.add(texture);
        return texture;
    }

    /**
     * 通知视图进行重绘
     */
    @SuppressWarnings({"unused", "ConstantConditions"})
    private void notifyView() {
        view.requestRender();
    }

    @SuppressWarnings("unused")
    private native void native_finalize();

    private native void native_setup(Object weakThiz);

    private static native void native_init();

    private native void native_initRenderer(int type, int width, int height);

    private native void native_renderFrame();

    private native void native_viewDestroyed();

    private native void native_release();

    private native void native_reset();

    private void clearFrame() {
        clearFrame(clearColor);
    }

    /**
     * 清一帧数据
     */
    private void clearFrame(int clearColor) {
        GLES20.glColorMask(true, true, true, true);
        GLES20.glClearColor(Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * 由本地代码回调的事件
     */
    @SuppressWarnings({"unused", "ConstantConditions"})
    private static Object postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object object) {
        SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference) weakThiz).get();
        if (renderer == null) {
            return null;
        }

        // Message 2 is a texture-creation request. It is served before the native-context check
        // and returns the new texture to the caller; every other message returns null.
        if (what == 2) {
            return renderer.createTexture(arg1);
        }

        if (renderer.m_lNativeContext == 0) {
            LogUtils.w("Renderer", "Surface renderer went away with unhandled events");
            return null;
        }

        switch (what) {
            case RENDER_INIT:
                // Only triggers a redraw when rendering is already running; during setup drawFrame
                // is still advancing on its own.
                if (renderer.state == RENDING) {
                    renderer.notifyView();
                }
                break;
            case RENDING:
                break;
            case RENDER_INIT_FILTER:
                synchronized (renderer.clipRect) {
                    // From RESET or RENDING, state falls back to the filter stage. At an earlier
                    // stage, needsRecreate is set instead, so the pending INIT_RANGE pass also
                    // re-runs the filter configure.
                    if (renderer.state > RENDER_INIT_FILTER) {
                        renderer.state = RENDER_INIT_FILTER;
                        renderer.view.setRenderMode(1);
                    } else {
                        renderer.needsRecreate = true;
                    }
                }
                break;
            case RENDER_RESET:
                synchronized (renderer.clipRect) {
                    // Only a renderer in RENDING drops back to RESET. Earlier stages pass through
                    // RESET anyway.
                    if (renderer.state > RENDER_RESET) {
                        renderer.state = RENDER_RESET;
                    }
                    renderer.view.setRenderMode(1);
                }
                break;
            default:
                LogUtils.e("Renderer", "Unknown message type " + what);
                break;
        }
        return null;
    }

    /**
     * 请求进行一次渲染
     */
    private void requestRender() {
        // Drops any stage after INIT_RANGE back to INIT_RANGE so the viewport is recomputed.
        // Leaving INIT_FILTER this way would skip its configure, so needsRecreate keeps it
        // pending.
        if (state > RENDER_INIT_RANGE) {
            if (state == RENDER_INIT_FILTER) {
                needsRecreate = true;
            }
            state = RENDER_INIT_RANGE;
        }
        view.setRenderMode(1);
    }

    public void setZoom(float zoom) {
        synchronized (clipRect) {
            if (this.zoom != zoom) {
                this.zoom = zoom;
                requestRender();
            }
        }
    }

    public void setClearColor(int clearColor) {
        this.clearColor = clearColor;
    }

    /**
     * gl渲染方法
     */
    @Override
    public void drawFrame(GL10 gl) {
        // The frame is cleared on every call, including setup passes that draw nothing else.
        clearFrame();

        synchronized (clipRect) {
            switch (state) {
                case RENDER_INIT:
                    state = RENDER_INIT_RANGE;
                    // A type-0 configure with zero size, which configureRenderer passes through
                    // unscaled.
                    configureRenderer(0, 0, 0);
                    return;
                case RENDER_INIT_RANGE:
                    // Without a surface size or a positive zoom, only the filter configure runs on
                    // the current clipRect. State then moves on to RESET, and the viewport is
                    // computed later, once requestRender is called again.
                    if (m_nWidth == 0 || m_nHeight == 0 || zoom <= 0) {
                        configureRenderer(2, clipRect.width(), clipRect.height());
                        needsRecreate = false;
                    } else {
                        switch (scaleMode) {
                            case 1:
                                // clipRect is passed to M's helper for this scale mode and then
                                // read back as the viewport. Any mode other than 1 or 2 uses the
                                // whole surface.
                                M.getClipSrcRect(m_nWidth, m_nHeight, zoom, clipRect);
                                break;
                            case 2:
                                M.getClipDstRect(zoom, m_nWidth, m_nHeight, clipRect);
                                break;
                            default:
                                clipRect.set(0, 0, m_nWidth, m_nHeight);
                                break;
                        }

                        GLES20.glViewport(clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
                        configureRenderer(1, clipRect.width(), clipRect.height());
                        // With no pending filter re-initialisation, setup is finished and the next
                        // frame renders.
                        if (!needsRecreate) {
                            state = RENDING;
                            return;
                        }

                        configureRenderer(2, clipRect.width(), clipRect.height());
                        needsRecreate = false;
                    }
                    break;
                case RENDER_INIT_FILTER:
                    configureRenderer(2, clipRect.width(), clipRect.height());
                    needsRecreate = false;
                    break;
                case RENDER_RESET:
                    // The native reset runs once, on the frame after configuration, before normal
                    // rendering starts.
                    native_reset();
                    state = RENDING;
                    return;
                case RENDING:
                    GLES20.glViewport(clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
                    // Render mode 0 is set on every rendered frame. Every earlier transition sets
                    // mode 1 instead.
                    view.setRenderMode(0);
                    native_renderFrame();
                    return;
                default:
                    return;
            }

            // INIT_RANGE and INIT_FILTER both land here after a type-2 configure, so a native
            // reset always follows them.
            state = RENDER_RESET;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The new size takes effect through requestRender, which sends state back to INIT_RANGE.
        m_nWidth = width;
        m_nHeight = height;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new GL surface restarts the whole setup sequence from the first stage.
        state = RENDER_INIT;
        view.setRenderMode(1);
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // Textures are released before the native side is told the view is gone.
        releaseTextures();
        native_viewDestroyed();
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (m_lNativeContext != 0) {
                native_finalize();
            }
            view = null;
        } finally {
            super.finalize();
        }
    }

    public void onDrawFrame(GL10 gl) {
        drawFrame(gl);
    }

    public void release() {
        // After release, view is null, so setters that call requestRender must not be used.
        native_release();
        view = null;
    }

    public SurfaceRenderer setMaxWH(int maxWH) {
        int max = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Example: requesting 1280 on a 1080 px wide screen stores 1080. The new limit applies at
        // the next configure.
        this.maxWH = Math.min(max, maxWH);
        return this;
    }

    public void setScaleMode(int scaleMode) {
        synchronized (clipRect) {
            // Only a real change resets range setup, so repeated calls with the same mode cost
            // nothing.
            if (this.scaleMode != scaleMode) {
                this.scaleMode = scaleMode;
                requestRender();
            }
        }
    }
}
