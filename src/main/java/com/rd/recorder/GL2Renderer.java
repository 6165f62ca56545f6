/*
 * Drives a camera preview through native rendering code from GL callbacks. The This(GL10,
 * EGLConfig) override creates a native texture and a SurfaceTexture over it, loads filters and
 * hands both to the host. The size override records the surface dimensions and drops renderState
 * back to 2. Each drawing call runs renderFrame, a state machine that moves from 1 to 2,
 * configures native code once the preview and surface sizes are valid (2 to 3), and in state 3
 * latches each camera frame, draws it with the current filter arrays and passes a
 * RecorderFrameInfo to the host. A main-looper handler feeds custom overlay bitmaps to native code
 * between frames.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.model.PreviewInfo;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * All owner interaction goes through RendererHost. The RecorderFrameInfo passed on reuses its
 * fields to carry filter arrays, a texture id and a frame source.
 */
class GL2Renderer implements GLSurfaceView.long12 {
    private static String TAG = "GL2Renderer";
    private final int MSG_SET_CUSTOM_FRAME = 56;
    private final int MSG_CLEAR_CUSTOM_FRAME = 57;
    private RendererHost host;
    /**
     * Render stage read by renderFrame: 1 after texture creation, 2 while waiting for valid sizes
     * to configure native code, and 3 while drawing frames. updatePreviewSize pulls it back to 2.
     */
    private int renderState;
    private boolean externalTexture;
    private boolean pendingPlayerInit = false;

    /**
     * Set on resize or by markCameraTargetDirty. The next frame reads host.getCameraRect, pushes
     * it to native code and clears the flag.
     */
    private boolean cameraTargetDirty;
    boolean facingFront;
    private String alienMaskPath = null;
    private Bitmap alienMaskBitmap;
    /**
     * Refilled every frame from the SurfaceTexture. The same array reaches native code and the
     * host through frameData, so its contents change on the next frame.
     */
    private final float[] transformMatrix = new float[16];
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private boolean firstFrame = true;
    /**
     * A single instance refilled each frame and passed to the host: dimensions carries
     * filterParams, viewport carries beautyLevels, frameWidth carries an external texture id and
     * quality carries the frame source.
     */
    private RecorderFrameInfo frameData = new RecorderFrameInfo();
    private int m_nNativeHandle;
    /**
     * The first entry is what getFilterParam reports. When it is 0x100 or above, the index
     * setLookupPath uses, initializeAllFilters reloads the recorded lookups.
     */
    private int[] filterParams;
    private String lookupPath;
    /**
     * Lookup bitmap path for each lookup index, recorded on every load so initializeAllFilters can
     * reload them when the This(GL10, EGLConfig) override runs again.
     */
    private final Map<Integer, String> lookupPaths = new HashMap<>();
    private int[] beautyLevels = null;
    int surfaceWidth, surfaceHeight;
    private int previewWidth, previewHeight;
    /**
     * Set in the This(GL10, EGLConfig) override to whether the platform is API 17 or newer, which
     * EGL14 requires. When false, frames are drawn but not handed to the host.
     */
    private boolean sharedContextSupported = true;
    /**
     * True once the handler has passed a custom bitmap to native code, and false after it passes
     * null. It is written under the renderer's monitor.
     */
    public boolean customFrameReady = false;
    private ICustomData customData;
    /**
     * Runs on the main looper. customFrameTask posts here, so native custom-frame bitmap updates
     * happen on that thread, serialized by the renderer's monitor.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_CUSTOM_FRAME:
                    synchronized (GL2Renderer.this) {
                        initilizeCustomFrameBmp((Bitmap) msg.obj);
                        if (!customFrameReady) {
                            customFrameReady = true;
                        }
                    }
                    break;
                case MSG_CLEAR_CUSTOM_FRAME:
                    synchronized (GL2Renderer.this) {
                        if (customFrameReady) {
                            customFrameReady = false;
                        }
                        initilizeCustomFrameBmp(null);
                    }
                    break;
                default:
                    break;
            }
            // Drops any customFrameTask runs still queued, so a backlog of posts from earlier
            // frames does not each send another message.
            handler.removeCallbacks(customFrameTask);
        }
    };
    private boolean initialized = true;
    /**
     * Passed to native rendering as the ratio argument; either setFilterState replaces it.
     */
    private double ratio_simple = 1.0;
    /**
     * Last bitmap sent for the custom frame. customFrameTask recycles it once customData returns a
     * different bitmap.
     */
    private Bitmap lastCustomBitmap = null;

    public GL2Renderer(RendererHost host, String alienMaskPath) {
        super();
        this.alienMaskPath = alienMaskPath;
        this.host = host;
        // Beautify adds a second entry to the default filter array. The first entry, 0, is what
        // getFilterParam reports until a filter is set.
        filterParams = this.host.isBeautifyEnabled() ? new int[]{0, 0x10002} : new int[]{0};
        // The field initializer for warmupPending runs before this body, so this value is the one
        // that counts. It is true on devices failing the key frame support check, which turns on
        // the external-frame skip in renderFrame.
        warmupPending = !DeviceSupportUtils.checkSupportAllKeyFrame();
    }

    /**
     * Does nothing when the host has no players. It runs from renderFrame once pendingPlayerInit
     * was set.
     */
    private void setupPlayer() {
        if (host.getPlayers() != null) {
            initPlayer(host.getPlayers());
        }
    }

    private void releaseTextureCallBack() {
    }

    private void notifyHostState(GL2Renderer renderer, int state) {
        host.onStateChanged(renderer, state);
    }

    /**
     * Reads the whole stream in one read sized by available() and passes the bytes to native
     * filter setup under the given type. A native failure is only logged, and callers in this
     * class ignore the returned flag.
     */
    private boolean loadFilter(int type, String filePath) {
        try {
            InputStream is = host.openFilterStream(filePath);
            int lenght = is.available();
            byte[] buffer = new byte[lenght];
            is.read(buffer);
            is.close();
            if (initilizeFilter(type, buffer) < 0) {
                LogUtil.e(TAG, "Initilize camera filter failed!");
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return false;

    }

    @SuppressLint("NewApi")
    private void renderFrame() {
        // The camera target is pushed once per change. A null rect disables it with zero bounds.
        if (cameraTargetDirty) {
            cameraTargetDirty = false;
            RectF cameraRect = host.getCameraRect();
            if (cameraRect != null) {
                setCameraTarget(true, cameraRect.left, cameraRect.top,
                        cameraRect.right, cameraRect.bottom);
            } else {
                setCameraTarget(false, 0, 0, 0, 0);
            }
        }
        // Unlike the target, the offset is sent on every frame.
        setCameraTargetOffset(host.getCameraOffset());
        // Player setup requested by a resize or by requestPlayerInit happens here, at the start of
        // a frame. The flag is cleared first, so it runs once.
        if (pendingPlayerInit) {
            pendingPlayerInit = false;
            setupPlayer();
        }
        switch (renderState) {
            case 1:
                // State 1 only advances, so configuration happens no earlier than the following
                // frame.
                renderState = 2;
                break;
            case 2: {
                // Without valid sizes the state stays 2 and this check repeats on every frame.
                // invalidatePreviewSize sets -1 to force this wait.
                if ((previewWidth <= 0) || (previewHeight <= 0)
                        || (surfaceWidth <= 0) || (surfaceHeight <= 0)) {
                    return;
                }
                // Uses the same lock as updatePreviewSize, so the sizes and renderState cannot
                // change halfway through configuration.
                synchronized (frameLock) {
                    int rotation = host.getCameraRotation();
                    PreviewInfo par = new PreviewInfo();
                    par.setSurfaceSize(surfaceWidth, surfaceHeight);
                    par.setPreviewSize(previewWidth, previewHeight);
                    par.setFacingFront(facingFront);
                    RecorderManager.ScaleSize os = host.getOutputSize();
                    // Native configuration receives the surface size, the rotated preview size,
                    // the facing, the camera rotation and the host's output size.
                    initilizeConfiguration(par.getParameters(), rotation, os.width, os.height);
                    GLES20.glClearColor(.0f, .0f, .0f, 1.0f);
                    renderState = 3;
                    host.setCameraReady(false);
                    // With a texture callback the renderer starts paused, so the first state-3
                    // frame normally goes through the paused branch below.
                    if (host.getTextureCallBack() != null) {
                        setPaused(true);
                    }
                }
            }
            break;
            case 3: {
                // Reported on each state-3 frame, before the SurfaceTexture null check.
                notifyHostState(this, 0);
                if (surfaceTexture == null) {
                    return;
                }

                synchronized (host.getFrameLock()) {
                    // The newest camera image is latched before the stop and pause checks, so a
                    // frame that draws nothing still consumes it. The host's lock keeps host code
                    // holding it from running at the same time.
                    surfaceTexture.updateTexImage();
                }
                // A stop request sets paused and ends the frame. The next frame then takes the
                // paused branch and calls host.onStopped.
                if (host.isStopRequested()) {
                    setPaused(true);
                    GLES20.glClearColor(.0f, .0f, .0f, 1.0f);
                    GLES20.glFlush();
                    GLES20.glFinish();
                    break;
                }
                // A paused frame only sets the clear colour, finishes GL work, clears the native
                // face bitmap, tells the host it stopped and unpauses. If the host still pauses
                // the preview, the same happens again on the next frame.
                if (paused|| host.isPreviewPaused()) {
                    GLES20.glClearColor(.0f, .0f, .0f, 1.0f);
                    GLES20.glFlush();
                    GLES20.glFinish();
                    renderFrameFace(null);
                    host.onStopped();
                    setPaused(false);
                    break;
                }
                surfaceTexture.getTransformMatrix(transformMatrix);
                frameData.matrixValues = transformMatrix;
                frameData.dimensions = filterParams;
                frameData.viewport = beautyLevels;
                frameData.ratio = ratio_simple;
                externalTexture = host.isExternalTexture();
                if (externalTexture) {
                    // The host callback gets the camera texture and transform and returns the
                    // texture to draw. Example: the camera texture is 5 and the callback returns
                    // 9, so 9 goes to native code and into frameWidth. If it returns 5, 0 is
                    // passed instead.
                    int textureId = host.getTextureCallBack().onDrawFrame(
                            this.textureId, transformMatrix, 1);
                    if (textureId != this.textureId) {
                        frameData.frameWidth = textureId;
                        frameData.quality = 0;
                    } else {
                        frameData.frameWidth = 0;
                        frameData.quality = 0;
                        textureId = 0;
                    }
                    renderPreivewData(filterParams, frameData.viewport,
                            frameData.ratio, frameData.matrixValues,
                            host.getOrientation(), textureId, 0,
                            host.getPreviewTransform());
                } else {
                    // Without an external texture, each frame asks the main thread to refresh the
                    // custom frame bitmap and draws the host's mask bitmap over the face.
                    handler.post(customFrameTask);
                    renderFrameFace(host.getAlienMaskBitmap());
                    renderPreivewData(filterParams, frameData.viewport,
                            frameData.ratio, frameData.matrixValues,
                            host.getOrientation(), 0, 0,
                            host.getPreviewTransform());
                    frameData.frameWidth = 0;
                    // quality (the frame mode) is passed back as frameSource by renderFrameData.
                    frameData.quality = 1;
                }
                frameData.renderer = this;
                // Below API 17 there is no EGL14 context to share, so the frame stops here.
                if (!sharedContextSupported) {
                    break;
                }
                if (!externalTexture) {
                    // Camera-texture frames are handed to the host at once, before the warm-up
                    // check that follows.
                    host.onFrameRendered(this, EGL14.eglGetCurrentContext(),
                            surfaceTexture, frameData);
                    return;
                }
                // Skip the first external frame on devices without full key frame support
                if (warmupPending && warmupCount < 1) {
                    // setPaused resets warmupCount, so the skip applies to the first external
                    // frame after each call to setPaused.
                    warmupCount++;
                    break;
                }
                host.onFrameRendered(this, EGL14.eglGetCurrentContext(),
                        surfaceTexture, frameData);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads bundled filters whose names start with a numeric index before '-'; for a name such as
     * 3-x, index 3 is read from filter/3-x. It then loads every host map entry (index key to
     * path), resets the first beauty level and reloads the recorded lookups.
     */
    private void initializeAllFilters() {
        try {
            String[] filters = host.getFilterNames();
            if ((filters != null) && (filters.length > 0)) {
                boolean firstFilter = true;
                for (String name : filters) {
                    // A name that fails to parse is skipped without stopping the loop. firstFilter
                    // stays true until one name parses, and host.getFilterList is told which call
                    // is the first.
                    try {
                        String[] value = name.split("-");
                        if (value.length > 0) {
                            int filterIndex = Integer.parseInt(value[0]);
                            host.getFilterList(filterIndex, firstFilter);
                            loadFilter(filterIndex, "filter/" + name);
                            firstFilter = false;
                        }
                    } catch (Exception e) {

                    }
                }

            } else {
                // With no bundled names, the host drops its filter list.
                host.clearFilters();
            }
            Map<String, String> filterMap = host.getFilterMap();
            if (filterMap != null) {
                Set<String> keys = filterMap.keySet();
                for (String filterIndex : keys) {
                    // Map keys must be decimal integers. This parse sits outside the per-name
                    // catch, and only IOException is caught around it.
                    loadFilter(Integer.parseInt(filterIndex),
                            filterMap.get(filterIndex));
                }
            }
        } catch (IOException e) {

        }
        // Still runs when reading the filter names failed, since the catch above ends only the
        // filter loading.
        if (beautyLevels != null) {
            beautyLevels[0] = 0;
        }

        // Lookup filters are reloaded from the paths recorded for each lookup index.
        if (filterParams != null && filterParams[0] >= 0x100) {
            LogUtil.i(TAG, "initializeAllFilters: " + Arrays.toString(filterParams) + "   " + lookupPath);
            // Iterates a copy because loadLookup writes each path back into lookupPaths.
            for (Map.Entry<Integer, String> entry : new HashMap<>(lookupPaths).entrySet()) {
                loadLookup(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Runs on the main looper. A usable bitmap from customData is sent for drawing and remembered,
     * and a different earlier bitmap is recycled at that point. A null or recycled bitmap sends a
     * clear message instead.
     */
    private Runnable customFrameTask = new Runnable() {
        @Override
        public void run() {
            Bitmap bitmap = null;
            if (customData != null) {
                bitmap = customData.getBmp();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                if (lastCustomBitmap != null && lastCustomBitmap != bitmap
                        && !lastCustomBitmap.isRecycled()) {
                    lastCustomBitmap.recycle();
                }
                handler.obtainMessage(MSG_SET_CUSTOM_FRAME, bitmap)
                        .sendToTarget();
                lastCustomBitmap = bitmap;
            } else {
                handler.obtainMessage(MSG_CLEAR_CUSTOM_FRAME).sendToTarget();
            }
        }
    };

    private native int initPlayer(RdMediaPlayer[] players);

    /**
     * Draws one frame with the given filter and beauty arrays, ratio, transform, orientation and
     * preview transform. In this file, externalTextureId is 0 or a host texture, and frameSource
     * is 0 or 1.
     */
    private native int renderPreivewData(int[] newFilterParams,
            int[] newBeautyLevels, double ratio, float[] transformMatrix,
            int orientation, int externalTextureId, int frameSource,
            float[] previewTransform);

    private native int setCameraTarget(boolean enable, float left, float top,
            float right, float bottom);

    private native void setCameraTargetOffset(float offset);

    private native int initilize();

    private native int initilizeFilter(int type, byte[] fileData);

    private native int initilizeConfiguration(int[] parameters, int rotation,
            int outputWidth, int outputHeight);

    private native void setFacingFrontCamera(boolean frontCam, int orientation);

    private native int initilizeFilterLookup(int type, byte[] lookupData);

    native void release();

    /**
     * Render customized display by bitmap
     */
    public native void renderFrameFace(Bitmap bmp);

    public native void renderOSD(Bitmap bmp, int x, int y);

    /**
     * Decodes the lookup image and copies its pixels into a buffer sized at 4 bytes per pixel; a
     * 512 by 512 image gives 1,048,576 bytes. The bytes go to native code under the given index.
     * The path is recorded before the native call, so it is reloaded later even if setup failed.
     * An empty or missing path does nothing.
     */
    private boolean loadLookup(int index, String filterPath) {
        try {
            if (!TextUtils.isEmpty(filterPath) && FileUtils.isExist(filterPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(filterPath);
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth()
                        * bitmap.getHeight() * 4);
                bitmap.copyPixelsToBuffer(buffer);
                bitmap.recycle();
                byte[] array = buffer.array();
                lookupPath = filterPath;
                lookupPaths.put(index, filterPath);
                if (initilizeFilterLookup(index, array) < 0) {
                    LogUtil.e(TAG, "initializeFilterLookup camera filter failed!");
                }
                ((Buffer) buffer).reset();
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Uses lookup index 0x100, the threshold initializeAllFilters checks against filterParams[0].
     */
    private boolean loadLookup(String filterPath) {
        return loadLookup(0x100, filterPath);
    }

    /**
     * Only sets a flag; the player is set up at the start of the next frame.
     */
    public void requestPlayerInit() {
        pendingPlayerInit = true;
    }

    /**
     * Creates the native texture and enters state 1 without building a SurfaceTexture, unlike the
     * This(GL10, EGLConfig) override.
     */
    public void initialize() {
        textureId = initilize();
        renderState = 1;
        notifyHostState(this, 1);
    }

    public int getFilterParam() {
        if (filterParams != null) {
            return filterParams[0];
        }
        return 0;
    }

    /**
     * Replays a frame the host received. dimensions and viewport become the filter and beauty
     * arrays, frameWidth becomes the external texture id and quality becomes the frame source.
     * Null is ignored.
     */
    public void renderFrameData(RecorderFrameInfo frameData) {
        if (frameData != null) {
            renderPreivewData(frameData.dimensions, frameData.viewport,
                    frameData.ratio, frameData.matrixValues,
                    host.getOrientation(), frameData.frameWidth,
                    frameData.quality, host.getPreviewTransform());
        }
    }

    public void setLookupPath(String lookupPath) {
        loadLookup(lookupPath);
    }

    /**
     * factors and animationFactors must be non-null and non-empty, since their first entries are
     * the lookup indexes. Both arrays are then kept by reference and read on later frames.
     */
    public void setFilterState(String filterPath, int[] factors,
            String animationFilterPath, int[] animationFactors, double ratio) {
        loadLookup(factors[0], filterPath);
        loadLookup(animationFactors[0], animationFilterPath);
        filterParams = factors;
        beautyLevels = animationFactors;
        ratio_simple = ratio;
    }

    public native void initilizeAlienMaskBmp(Bitmap bmp);

    public native void initilizeCustomFrameBmp(Bitmap bitmap);

    @Override
    @SuppressLint("NewApi")
    public void This(GL10 gl, EGLConfig config) {
        if (!TextUtils.isEmpty(alienMaskPath)) {
            try {
                // decodeFile gives null for an unreadable file, and the mask is then skipped
                // below.
                alienMaskBitmap = BitmapFactory.decodeFile(alienMaskPath);
            } catch (Exception e) {
                alienMaskBitmap = null;
                e.printStackTrace();
            }

        }
        sharedContextSupported = Build.VERSION.SDK_INT >= 17;
        if (host.getTextureCallBack() != null) {
            releaseTextureCallBack();
        }
        textureId = initilize();
        // The SurfaceTexture wraps the native texture id, which getTextureId also returns.
        surfaceTexture = new SurfaceTexture(textureId);
        renderState = 1;
        initializeAllFilters();

        if (sharedContextSupported) {
            host.onSurfaceReady(this, surfaceTexture,
                    EGL14.eglGetCurrentContext(), this.textureId);
        }
        notifyHostState(this, 1);
        if (alienMaskBitmap != null) {
            initilizeAlienMaskBmp(alienMaskBitmap);
        }
        host.start2();
        GLES20.glClearColor(.0f, .0f, .0f, 0.0f);
    }

    @Override
    public void This(GL10 gl, int width, int height) {
        GLES20.glClearColor(.0f, .0f, .0f, 1.0f);
        surfaceWidth = width;
        surfaceHeight = height;
        host.setCameraReady(false);
        host.updatePreviewSize();
        setPaused(true);
        updatePreviewSize();
        host.requestRedraw();
        pendingPlayerInit = true;
        cameraTargetDirty = true;
    }

    @Override
    public void This(GL10 gl) {
        // Teardown order: the host is told first, then the SurfaceTexture listener is cleared and
        // the texture released, then native resources, then the mask bitmap.
        host.onRelease(this);
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        release();
        if (alienMaskBitmap != null) {
            if (!alienMaskBitmap.isRecycled()) {
                alienMaskBitmap.recycle();
            }
            alienMaskBitmap = null;
        }

    }

    public void setFacingFront(boolean facingFront) {
        this.facingFront = facingFront;
        // Native code gets the camera rotation along with the facing. The field is also read at
        // the next configuration.
        setFacingFrontCamera(this.facingFront, host.getCameraRotation());
    }

    /**
     * Field initializers run before the constructor body, which overwrites this value.
     */
    private boolean warmupPending = true;
    private int warmupCount = 0;
    /**
     * Checked on each state-3 frame. setPaused also resets warmupCount.
     */
    public boolean paused = false;

    public int getTextureId() {
        return textureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void thing(GL10 gl) {
        // Each drawing callback runs one step of renderFrame.
        renderFrame();
    }

    public void setFilterParams(int[] filterParams) {
        this.filterParams = filterParams;
    }

    public void setFilterState(int[] filterParams, int[] beauty, double ratio) {
        this.filterParams = filterParams;
        this.beautyLevels = beauty;
        ratio_simple = ratio;
    }

    /**
     * Guards the preview sizes and renderState between updatePreviewSize and the configuration
     * step of renderFrame.
     */
    private final Object frameLock = new Object();

    public void updatePreviewSize() {
        synchronized (frameLock) {
            PreviewInfo par = host.getPreviewInfo();
            int rotation = host.getCameraRotation();
            // Dropping back to 2 makes the next frame reconfigure native code with the new sizes.
            // State 1 is left alone.
            if (renderState > 2) {
                renderState = 2;
            }
            // The sizes are swapped for 90 or 270 degrees: a 1280 by 720 preview at rotation 90
            // gives previewWidth 720 and previewHeight 1280.
            if (rotation % 180 != 0) {
                previewWidth = par.getPreviewHeight();
                previewHeight = par.getPreviewWidth();
            } else {
                previewWidth = par.getPreviewWidth();
                previewHeight = par.getPreviewHeight();
            }
            if (renderState >= 2) {
                renderState = 2;
            }
            notifyHostState(this, 1);
        }
    }

    public void invalidatePreviewSize() {
        // Setting both to -1 makes renderFrame wait in state 2 until updatePreviewSize sets real
        // sizes.
        previewWidth = previewHeight = -1;
    }

    public void markCameraTargetDirty() {
        cameraTargetDirty = true;
    }

    public void setPaused(boolean paused) {
        warmupCount = 0;
        this.paused = paused;
    }

    /**
     * Everything the renderer needs from its owner: camera geometry, preview and output sizes,
     * filter sources and a frame lock. It also takes callbacks for surface readiness, state
     * changes, rendered frames, stopping and release.
     */
    interface RendererHost {
        IRecorderTextureCallBack getTextureCallBack();

        boolean isExternalTexture();

        RdMediaPlayer[] getPlayers();

        void setCameraReady(boolean ready);

        RectF getCameraRect();

        int getCameraRotation();

        float getCameraOffset();

        boolean isPreviewPaused();

        void onSurfaceReady(GL2Renderer renderer,
                SurfaceTexture surfaceTexture, EGLContext context, int textureId);

        RecorderManager.ScaleSize getOutputSize();

        PreviewInfo getPreviewInfo();

        InputStream openFilterStream(String assetPath) throws IOException;

        void onStateChanged(GL2Renderer renderer, int state);

        Object getFrameLock();

        boolean isStopRequested();

        void onStopped();

        Bitmap getAlienMaskBitmap();

        void onFrameRendered(GL2Renderer renderer, EGLContext eglContext,
                SurfaceTexture surfaceTexture, RecorderFrameInfo frameData);

        void onRelease(GL2Renderer renderer);

        void clearFilters();

        boolean isBeautifyEnabled();

        String[] getFilterNames() throws IOException;

        List<String> getFilterList(int type, boolean isFirst);

        Map<String, String> getFilterMap();

        void requestRedraw();

        int getOrientation();

        void updatePreviewSize();

        void start2();

        float[] getPreviewTransform();
    }
}
