/*
 * Drives an Android camera preview into an off-screen GL renderer and, when a SurfaceView is
 * given, into a second renderer that draws onto that view. Two handlers share handleMessage:
 * mainHandler on the main looper opens the camera and reports prepare and error results, while
 * renderHandler on a HandlerThread owns all EGL work. initialize must run first: it builds
 * settings and posts setup of the off-screen target. onSurfaceReady marks the renderer ready, so
 * startPreview can open the camera, and camera frames then flow as onFrameAvailable, a draw on the
 * render thread, and onFrameRendered, which forwards output to the view renderer. On KitKat and
 * later, rendered frames also come back through an ImageReader as bytes for the preview callback.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.ICameraPreviewer;
import com.rd.recorder.api.IRecorderPreivewCallBack;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.model.PreviewInfo;
import com.rd.recorder.utils.CameraUtils;
import com.rd.recorder.util.RecorderLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.EglHelper;

/**
 * 相机预览功能实现类
 */
class CameraPreviewer implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback, Handler.Callback,
        GL2Renderer.RendererHost, ICameraPreviewer {
    private static final String TAG = "CameraPreviewer";

    /**
     * Codes 0 to 6 are only ever sent through renderHandler and so run on the render thread; codes
     * 257 to 259 are sent through mainHandler and run on the main thread.
     */
    private static final int MSG_SETUP_RENDER_SURFACE = 0;
    private static final int MSG_DESTROY_PREVIEW = 1;
    private static final int MSG_DRAW_FRAME = 2;
    private static final int MSG_WINDOW_CREATED = 3;
    private static final int MSG_WINDOW_SIZE_CHANGED = 4;
    private static final int MSG_UPDATE_FRAME = 5;
    private static final int MSG_WINDOW_DESTROYED = 6;
    private static final int MSG_CAMERA_PREPARED = 257;
    private static final int MSG_OPEN_CAMERA = 258;
    private static final int MSG_CAMERA_ERROR = 259;

    /**
     * Bound to the main looper with this class as callback; it also delivers ImageReader images
     * and, on Lollipop and later, SurfaceTexture frame events.
     */
    private Handler mainHandler;
    private HandlerThread renderThread;
    /**
     * Set to null in onDestroy, after which postPreviewState silently drops requests.
     */
    private Handler renderHandler;
    private Context context;
    private SurfaceTexture surfaceTexture;
    private SurfaceView surfaceView;
    /**
     * Created in setupRenderSurface and shared by the off-screen surface and the SurfaceView
     * window surface, so both renderers use its context on the render thread.
     */
    private EglHelper eglHelper;
    /**
     * Off-screen target: an ImageReader-backed window surface on KitKat and later, a pbuffer
     * before that.
     */
    private EGLSurface eglSurface;
    /**
     * Window surface for the SurfaceView; null when no view surface exists, which makes
     * updateFrame skip drawing.
     */
    private EGLSurface holderEglSurface;
    private GL2Renderer renderer;
    private GL2Renderer viewRenderer;
    private RecorderSettings settings;
    private int cameraId;
    private Camera camera;
    private ArrayList<String> colorEffects;
    /**
     * The single callback buffer handed to the camera; onPreviewFrame queues it again after each
     * frame.
     */
    private byte[] previewBuffer;
    private ICameraPreviewerCallback previewCallback;
    private IRecorderTextureCallBack textureCallback;
    private IRecorderPreivewCallBack frameCallback;//预览帧回调
    /**
     * rendererReady is set by onSurfaceReady and cleared by onRelease; startPending records a
     * start requested before that; switching lasts from switchCamera until the next frame arrives;
     * previewing is set once startPreview succeeds; flashOn is kept so reopened cameras get the
     * same flash state.
     */
    private boolean rendererReady, startPending, switching, previewing, flashOn;
    private ICameraZoomHandler zoomHandler;
    private ImageReader imageReader;

    /**
     * Binding to the main looper makes every mainHandler message run handleMessage on the main
     * thread.
     */
    CameraPreviewer() {
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Forwards SurfaceView lifecycle events to the render thread, so the window EGL surface is
     * created, resized and destroyed on the thread that owns the EGL context.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The new size travels as arg1 and arg2 and is read back in MSG_WINDOW_SIZE_CHANGED.
            renderHandler.obtainMessage(MSG_WINDOW_SIZE_CHANGED, width, height).sendToTarget();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            renderHandler.obtainMessage(MSG_WINDOW_CREATED).sendToTarget();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Waits for the EGL surface to go before the window surface does; a quit looper takes
            // no message, so then nothing is waited for.
            CountDownLatch released = new CountDownLatch(1);
            if (renderHandler.sendMessage(renderHandler.obtainMessage(MSG_WINDOW_DESTROYED, released))) {
                try {
                    released.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller and returns without waiting
                    // longer.
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    /**
     * Runs on the render thread for MSG_DESTROY_PREVIEW. The off-screen surface is made current
     * before renderer.This is called and the ImageReader is closed; only then are the surface and
     * the EglHelper released, and both fields are nulled so later draw messages skip.
     */
    private void releaseSurfaces() {
        if (eglSurface != null) {
            eglHelper.makeCurrent(eglSurface);
            renderer.This((GL10) null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageReader.close();
            }
        }
        if (eglHelper != null) {
            if (eglSurface != null) {
                eglHelper.releaseSurface(eglSurface);
                eglSurface = null;
            }
            eglHelper.release();
            eglHelper = null;
        }
    }

    /**
     * Runs on the render thread after surfaceCreated. It relies on eglHelper from
     * MSG_SETUP_RENDER_SURFACE: initialize posts that message before registering the view
     * callback, and the looper handles messages in order, so setup always comes first.
     */
    private void createWindowSurface() {
        Surface surface = surfaceView.getHolder().getSurface();
        holderEglSurface = eglHelper.createWindowSurface(surface);
        eglHelper.makeCurrent(holderEglSurface);
        viewRenderer.initialize();
    }

    /**
     * Returns a listener only on KitKat and later, null otherwise. The listener keeps its crop
     * rectangle, pixel format and output array across images, so it allocates them once.
     */
    private ImageReader.OnImageAvailableListener createImageListener() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            ImageReader.OnImageAvailableListener m_aAvailableListener = new ImageReader.OnImageAvailableListener() {
                private PixelFormat pixelFormat = null;
                private Rect cropRect = null;
                byte []imageData;
                @TargetApi(Build.VERSION_CODES.KITKAT)
                private byte[] convertImage(Image image) {
                    int format = image.getFormat();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    if (cropRect == null) {
                        cropRect = new Rect();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cropRect.set(image.getCropRect());
                        width = cropRect.width();
                        height = cropRect.height();
                    } else {
                        cropRect.set(0, 0, width, height);
                    }
                    Image.Plane[] aPlane = image.getPlanes();
                    int iPlaneNumber = aPlane != null ? aPlane.length : 0;

                    int bitsPerPixel = 0;
                    if (pixelFormat == null) {
                        pixelFormat = new PixelFormat();
                    }
                    try {
                        // Asks PixelFormat first; when the format is not a PixelFormat the call
                        // throws and ImageFormat supplies the bit depth instead.
                        PixelFormat.getPixelFormatInfo(format, pixelFormat);
                        bitsPerPixel = pixelFormat.bitsPerPixel;
                    } catch (Exception e) {
                        bitsPerPixel = android.graphics.ImageFormat.getBitsPerPixel(format);
                    }
                    // Sized from the first image only and reused afterwards; for a 1280x720 crop
                    // at 12 bits per pixel that is 1280 * 720 * 12 / 8 = 1,382,400 bytes.
                    if (imageData == null) {
                        imageData = new byte[width * height * bitsPerPixel / 8];
                    }
                    LogUtil.v(TAG, "get m_aImageData from " + aPlane.length + " planes");
                    int iCurrent = 0;
                    for (int i = 0; i < aPlane.length; i++) {
                        // planes after the first one are subsampled by two
                        int shift = (i == 0) ? 0 : 1;
                        ByteBuffer buffer = aPlane[i].getBuffer();
                        int rowStride = aPlane[i].getRowStride();
                        int pixelStride = aPlane[i].getPixelStride();
                        // For a 1280x720 crop the first plane copies 1280x360... no: the first
                        // plane copies 1280x720 and later planes copy 640x360, since shift halves
                        // both sides.
                        int cropW = cropRect.width() >> shift;
                        int cropH = cropRect.height() >> shift;
                        ((Buffer) buffer).position(rowStride * (cropRect.top >> shift) + pixelStride * (cropRect.left >> shift));
                        for (int row = 0; row < cropH; row++) {
                            // Integer division, so 12 bits per pixel gives 1 byte; planes with
                            // pixel stride 1 then take the bulk copy branch.
                            int bytesPerPixel = (bitsPerPixel / 8);
                            int length;
                            if (pixelStride == bytesPerPixel) {
                                // here we only counts pixel in crop area, push all of them
                                length = cropW * bytesPerPixel;
                                buffer.get(imageData, iCurrent, length);
                                iCurrent += length;
                            } else {
                                // pixels are interleaved, so pick every pixelStride-th byte of the row
                                byte[] intermediary = new byte[aPlane[0].getRowStride()];
                                // Reads from the first sampled byte to the end of the last one,
                                // not a whole stride; with cropW 640, pixelStride 2 and 1 byte per
                                // pixel that is 639 * 2 + 1 = 1279 bytes.
                                length = (cropW - 1) * pixelStride + bytesPerPixel;
                                buffer.get(intermediary, 0, length);
                                for (int col = 0; col < cropW; ++col) {
                                    imageData[iCurrent] = intermediary[col * pixelStride];
                                    iCurrent += 1;
                                }
                            }
                            // Skips the row padding to reach the next row; the advance after the
                            // last row is left out because that row need not be padded to a full
                            // stride, and moving the position past the buffer limit throws.
                            if (row < cropH - 1) {
                                ((Buffer) buffer).position(buffer.position() + rowStride - length);
                            }
                        }
                    }
                    // Returns the shared array, which the next image overwrites, so receivers must
                    // copy the data to keep it.
                    return imageData;
                }

                @Override
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void onImageAvailable(ImageReader reader) {
                    try {
                        Image image = reader.acquireNextImage();
                        if (image != null) {
                            byte[] data = convertImage(image);
                            if (previewCallback != null) {
                                previewCallback.onPreviewFrame(CameraPreviewer.this, image.getFormat(), data, cropRect.width(), cropRect.height());
                            }
                            image.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            return m_aAvailableListener;
        } else{
            return null;
        }
    }

    /**
     * Runs on the render thread; the window surface must be current before the view renderer gets
     * its new size.
     */
    private void onSurfaceSizeChanged(int width, int height) {
        eglHelper.makeCurrent(holderEglSurface);
        viewRenderer.This(null, width, height);
    }

    @Override
    public int getOrientation() {
        // The extra rotation on top of the camera's, which the renderer takes from
        // getCameraRotation. This previewer has no user rotation, so none is added.
        return 0;
    }

    /**
     * Builds settings with a requested preview size that configurePreviewSize later fits to the
     * camera. From Android 4.3, a non-square output on 4.4 or later asks for 1280x720 and anything
     * else for 640x480, with the output size taken from the config; for example, a 720x720 output
     * gets 640x480. Below 4.3 the output size equals the 640x480 preview.
     */
    private void initRecorder(PreviewerConfig config) {
        settings = new RecorderSettings();
        settings.setVideoSize(config.outputWidth, config.outputHeight);
        settings.setEnableFront(config.isEnableFront);
        PreviewInfo previewConfig = new PreviewInfo();
        final int DEFAULT_FPS = 30;
        previewConfig.setFrameRate(DEFAULT_FPS);
        if(CoreUtils.hasJELLY_BEAN_MR2()) {
            if(config.outputWidth!=config.outputHeight&&CoreUtils.hasKitKat())//4.4和以上使用高分辩率
                previewConfig.setPreviewSize(1280,720);
            else
                previewConfig.setPreviewSize(640,480);

            previewConfig.setOutputSize(config.outputWidth, config.outputHeight);
        }else {
            previewConfig.setPreviewSize(640,480);
            previewConfig.setOutputSize(previewConfig.getPreviewWidth(),previewConfig.getPreviewHeight());
        }

        settings.setPreviewInfo(previewConfig);
    }

    /**
     * Runs on the render thread for MSG_UPDATE_FRAME; it draws only while the window surface
     * exists. A null frame, sent by postPreviewState(false), calls viewRenderer.thing instead of
     * renderFrameData.
     */
    private void updateFrame(RecorderFrameInfo frame) {
        if (holderEglSurface != null && viewRenderer != null) {
            eglHelper.makeCurrent(holderEglSurface);
            if (frame != null)
                viewRenderer.renderFrameData(frame);
            else {
                viewRenderer.thing(null);
            }
            eglHelper.swapBuffers(holderEglSurface);
        }
    }

    /**
     * 打开相机
     */
    private boolean openCamera() {
        // Runs on the main thread through MSG_OPEN_CAMERA, or on the caller's thread from
        // switchCamera. Any exception, including from Camera.open, is reported through
        // MSG_CAMERA_ERROR with arg1 -2, and the method returns false.
        try {
            if (CoreUtils.hasFroyo())
                camera = Camera.open(cameraId);
            else
                camera = Camera.open();
            if (camera != null) {
                // The zoom handler gets the camera before the parameters are applied, so
                // applyCameraParameters can read its zoom value.
                if (zoomHandler != null) {
                    zoomHandler.setMainCamera(camera);
                }
                // Must run before applyCameraParameters and the facing calls below, because it
                // records whether the camera faces front, and both read that flag.
                configurePreviewSize();
                applyCameraParameters();
                if (zoomHandler != null) {
                    zoomHandler.initializeZoom();
                }
                renderer.setFacingFront(getPreviewInfo().isFacingFront());
                if (viewRenderer != null) {
                    viewRenderer.setFacingFront(getPreviewInfo().isFacingFront());
                }
                camera.setDisplayOrientation(getCameraRotation());
                try {
                    // The default NV21 preview format takes 12 bits, or 1.5 bytes, per pixel; a
                    // 1280x720 preview needs 1,382,400 bytes.
                    int mPreviewBufferSize = (int) (getPreviewInfo().getPreviewWidth() * getPreviewInfo().getPreviewHeight() * 1.5f);
                    previewBuffer = new byte[mPreviewBufferSize];
                    camera.addCallbackBuffer(previewBuffer);
                    // With a buffered callback the camera only delivers frames while a buffer is
                    // queued, which is why onPreviewFrame adds previewBuffer back every time.
                    camera.setPreviewCallbackWithBuffer(this);
                    // An IOException here is only printed, and the preview is still started.
                    camera.setPreviewTexture(surfaceTexture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                renderer.setPaused(false);
                camera.startPreview();
                previewing = true;
                cameraAutoFocus();
                return true;
            }
        } catch (Exception e) {
            mainHandler.obtainMessage(MSG_CAMERA_ERROR, -2, 0).sendToTarget();
        }
        return false;
    }
    @SuppressLint("NewApi")
    private boolean applyCameraParameters() {
        if (camera == null) {
            LogUtil.i(TAG, "The Camera is closed the time!");
            return false;
        }
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            CameraUtils.setPreviewFpsRange(parameters, 30000);
            List<String> limitedFocusModes = parameters.getSupportedFocusModes();
            if (CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, limitedFocusModes)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (CameraUtils.isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, limitedFocusModes)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            // Vendor-specific keys: spot metering is requested only for the front camera and only
            // when its listed exposure values mention it.
            if (isFacingFront()) {
                String key = "auto-exposure-values";
                String data = parameters.get(key);
                if (data != null && data.contains("spot-metering"))
                    parameters.set("auto-exposure", "spot-metering");
            }
            if (parameters.isZoomSupported() && zoomHandler != null) {
                parameters.setZoom(zoomHandler.getZoomValue());
            }
            // Uses the stored flash state, so a flash set before opening or switching is carried
            // to the new camera.
            parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            String key = "video-stabilization-supported";
            String data = parameters.get(key);
            // Stabilization is turned on only when the camera reports it as supported.
            if ("true".equals(data)) {
                parameters.set("video-stabilization", "true");
            }
            // Applies the stored exposure compensation again, which setExposureCompensation saved.
            CameraUtils.setExposureCompensation(camera,settings.getExposureCompensation());
            camera.setParameters(parameters);
        } catch (Exception ex) {
            RecorderLog.error("setCameraParameters->" + ex.getMessage() + "..");
            return false;
        }
        return true;
    }


    /**
     * Runs on the render thread. It calls viewRenderer.This with the window surface current, then
     * releases that surface; the null it leaves makes updateFrame stop drawing.
     */
    private void destroyWindowSurface() {
        if (holderEglSurface != null) {
            eglHelper.makeCurrent(holderEglSurface);
            viewRenderer.This((GL10) null);
            eglHelper.releaseSurface(holderEglSurface);
            holderEglSurface = null;
        }
    }

    /**
     * Low-preview or low-beautify settings take CameraCoderBaseView.chooseSize, falling back to
     * 1280x720 when that gives null. Otherwise the requested size goes through
     * CameraUtils.fitPreviewSize and its fields are read back. If anything throws, the method
     * retries from 1280x720 the same way. Errors inside the retry propagate to openCamera's error
     * report. The facing flag comes from CameraInfo on Froyo and later and is false before that.
     */
    private void configurePreviewSize() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = null;
            if(settings.isEnableLowPreview()||settings.isEnableLowBeautify()){
                size = CameraCoderBaseView.chooseSize(camera, parameters.getSupportedPreviewSizes());
                if(size!=null) {
                    parameters.setPreviewSize(size.width, size.height);
                    getPreviewInfo().setPreviewSize(size.width, size.height);
                }else{
                    parameters.setPreviewSize(1280, 720);
                    getPreviewInfo().setPreviewSize(1280, 720);
                }
            } else{
                size = camera.new Size(getPreviewInfo().getPreviewWidth(), getPreviewInfo().getPreviewHeight());
                CameraUtils.fitPreviewSize(size, parameters.getSupportedPreviewSizes());
                getPreviewInfo().setPreviewSize(size.width, size.height);
                parameters.setPreviewSize(getPreviewInfo().getPreviewWidth(), getPreviewInfo().getPreviewHeight());
            }
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "preparePreview->" + e.getMessage() + "..");
            Camera.Size size = camera.new Size(1280, 720);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size lowSize;
            boolean lowMachine=false;
            if(settings.isEnableLowPreview()||settings.isEnableLowBeautify())
                if((lowSize = CameraCoderBaseView.chooseSize(camera, parameters.getSupportedPreviewSizes())) != null) {
                    parameters.setPreviewSize(lowSize.width, lowSize.height);
                    getPreviewInfo().setPreviewSize(lowSize.width, lowSize.height);
                    lowMachine=true;
                }
            if(!lowMachine) {
                CameraUtils.fitPreviewSize(size, parameters.getSupportedPreviewSizes());
                parameters.setPreviewSize(size.width, size.height);
                getPreviewInfo().setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
        }
        if(CoreUtils.hasFroyo()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            getPreviewInfo().setFacingFront(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }else
            getPreviewInfo().setFacingFront(false);
    }

    /**
     * Clears both preview callbacks before stopping, and stops only if previewing, then releases
     * the camera. The null camera field makes onPreviewFrame ignore any late frame.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Runs on the render thread and replaces any earlier EglHelper. The target takes the rotated
     * output size from getOutputSize. On KitKat and later it is a window surface over an
     * ImageReader holding one image, so each swap yields an Image delivered on the main thread;
     * earlier versions use a pbuffer with no readback. Failure reports MSG_CAMERA_PREPARED with
     * arg1 -1, and success is reported later with 1 by onSurfaceReady.
     */
    private void setupRenderSurface() {
        try {
            if (eglHelper != null)
                eglHelper.release();
            eglHelper = new EglHelper();
            RecorderManager.ScaleSize size = getOutputSize();

            EGLSurface surface;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageReader = ImageReader.newInstance(size.width,
                        size.height, DeviceSupportUtils.getImageReaderFormat(), 1);
                imageReader.setOnImageAvailableListener(createImageListener(), mainHandler);
                surface = eglHelper.createWindowSurface(imageReader.getSurface());
            } else
                surface = eglHelper.createPbufferSurface(size.width, size.height);

            eglSurface = surface;
            eglHelper.makeCurrent(eglSurface);
            renderer.This(null, (EGLConfig) null);
            renderer.This(null, size.width, size.height);

        } catch (Exception e) {
            mainHandler.obtainMessage(MSG_CAMERA_PREPARED, -1, 0).sendToTarget();
        }
    }

    /**
     * true posts an off-screen draw; false posts MSG_UPDATE_FRAME with no frame, which makes the
     * view renderer call thing(null).
     */
    private void postPreviewState(boolean started) {
        if (renderHandler != null) {
            Message msg = renderHandler.obtainMessage(started ? MSG_DRAW_FRAME : MSG_UPDATE_FRAME);
            msg.sendToTarget();
        }
    }

    @Override
    public RdMediaPlayer[] getPlayers() {
        return null;
    }

    @Override
    public void start2() {

    }

    @Override
    public RectF getCameraRect() {
        return null;
    }

    /**
     * Feeds the display orientation set in openCamera and the width-height swap in getOutputSize.
     */
    @Override
    public int getCameraRotation() {
        return CameraUtils.getCameraOrientation(context, cameraId);
    }

    /**
     * Paths starting with "filter" are read from the app assets; any other path is opened as a
     * file.
     */
    @Override
    public InputStream openFilterStream(String path) throws IOException {
        return path.startsWith("filter") ? context.getResources().getAssets().open(path) :
                new FileInputStream(path);
    }

    /**
     * The first call seeds "0" to "4" through clearFilters and then appends the level, so level 5
     * gives ["0","1","2","3","4","5"]. Later calls append again, so repeats add duplicates, unless
     * loadCustomFilter empties the list first. The returned list is the live field, not a copy.
     */
    @Override
    public List<String> getFilterList(int level, boolean loadCustomFilter) {
        if (colorEffects == null) {
            colorEffects = new ArrayList<String>();
            clearFilters();
        } else if (loadCustomFilter) {
            colorEffects.clear();
        }
        colorEffects.add(level + "");
        return colorEffects;
    }

    /**
     * Acts only for a back camera whose focus mode is auto, using an empty callback; the
     * coordinates are not used, and exceptions are ignored.
     */
    public void autoFocus(float x, float y) {
        if (camera != null && !getPreviewInfo().isFacingFront()) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                String focusMode = parameters.getFocusMode();
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                        }
                    };
                    camera.autoFocus(callback);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only the main renderer's release clears readiness, which in turn blocks startPreview,
     * stopPreview, filter changes and isBeautifyEnabled.
     */
    @Override
    public void onRelease(GL2Renderer glTextureView) {
        if (glTextureView == renderer) {
            rendererReady = false;
        }
    }

    /**
     * Only state 1 matters: from the main renderer it posts an off-screen draw, and from the view
     * renderer it posts an empty view update.
     */
    @Override
    public void onStateChanged(GL2Renderer glTextureView, int zOrder) {
        if (zOrder == 1)
            postPreviewState(glTextureView == renderer);
    }

    /**
     * Only the main renderer's surface counts. Frame events are registered through the handler
     * overload on Lollipop and later, and by posting the registration to the main thread before
     * that.
     */
    @Override
    public void onSurfaceReady(GL2Renderer glTextureView, SurfaceTexture surfaceTexture, EGLContext eglContext, int textureId) {
        if (glTextureView == renderer) {
            this.surfaceTexture = surfaceTexture;
            if (CoreUtils.hasL())
                this.surfaceTexture.setOnFrameAvailableListener(this, mainHandler);
            else
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraPreviewer.this.surfaceTexture.setOnFrameAvailableListener(CameraPreviewer.this);
                    }
                });
            rendererReady = true;
            // Camera 1 is chosen when front is enabled and more than one camera exists; otherwise
            // camera 0.
            cameraId = settings.isEnableFront() && Camera.getNumberOfCameras() > 1 ? 1 : 0;
            mainHandler.obtainMessage(MSG_CAMERA_PREPARED, 1, 0).sendToTarget();
            // Starts a preview that was requested before the renderer was ready.
            if (startPending) {
                startPreview();
            }
        }
    }

    /**
     * Forwards the main renderer's output to the render thread for the view renderer. A frameWidth
     * of 0 is filled with the renderer's texture id before posting.
     */
    @Override
    public void onFrameRendered(GL2Renderer glTextureView, EGLContext eglContext, SurfaceTexture surfaceTexture, RecorderFrameInfo output) {
        if (glTextureView == renderer) {
            if (viewRenderer != null) {
                if (output.frameWidth == 0)
                    output.frameWidth = glTextureView.getTextureId();
                renderHandler.obtainMessage(MSG_UPDATE_FRAME, output).sendToTarget();
            }
        }
    }

    @Override
    public void setCameraReady(boolean boxMode) {
    }

    @Override
    public String[] getFilterNames() throws IOException {
        return context.getResources().getAssets().list("filter");
    }

    @Override
    public IRecorderTextureCallBack getTextureCallBack() {
        return textureCallback;
    }

    @Override
    public float getCameraOffset() {
        return 0;
    }

    @Override
    public void onStopped() {

    }

    /**
     * The main handler doubles as the shared lock object for frame access.
     */
    @Override
    public Object getFrameLock() {
        return mainHandler;
    }

    @Override
    public void cameraAutoFocus() {
        autoFocus(0, 0);
    }

    @Override
    public boolean isPreviewPaused() {
        return false;
    }

    /**
     * Stores the flag, then applies the renderer's current filter again through setColorEffect, so
     * the 65538 entry is added or dropped to match.
     */
    @Override
    public ICameraPreviewer enableBeautify(boolean beautify) {
        if (rendererReady) {
            settings.setEnableBeautify(beautify);
            setColorEffect(renderer.getFilterParam() + "");
        }
        return this;
    }

    /**
     * Returns 0 when no camera is open; the min and max getters below follow the same rule.
     */
    @Override
    public int getExposureCompensation() {
        int value=0;
        if(camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if(parameters!=null) {
                value = parameters.getExposureCompensation();
            }
        }
        return value;
    }

    @Override
    public boolean getFlashMode() {
        return flashOn;
    }

    @Override
    public int getMaxExposureCompensation() {
        int value=0;
        if(camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if(parameters!=null) {
                value = parameters.getMaxExposureCompensation();
            }
        }
        return value;
    }

    @Override
    public int getMinExposureCompensation() {
        int value=0;
        if(camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if(parameters!=null) {
                value = parameters.getMinExposureCompensation();
            }
        }
        return value;

    }

    /**
     * Returns a sorted copy, so callers cannot change the stored list. It is null until
     * getFilterList or clearFilters has created it.
     */
    @Override
    public List<String> getSupportedColorEffects() {
        List<String> effects = null;
        if (colorEffects != null) {
            effects = new ArrayList<String>();
            effects.addAll(colorEffects);
            Collections.sort(effects, new CameraCoderTextureView.NumericStringComparator(false));
        }
        return effects;
    }

    /**
     * Both handlers use this method, so a case runs on the main or the render thread depending on
     * which handler sent it. Returning false adds no meaning, since the handlers have no messages
     * of their own to handle.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_WINDOW_CREATED:
                createWindowSurface();
                break;
            case MSG_WINDOW_SIZE_CHANGED:
                onSurfaceSizeChanged(msg.arg1, msg.arg2);
                break;
            case MSG_WINDOW_DESTROYED:
                destroyWindowSurface();
                ((CountDownLatch) msg.obj).countDown();
                break;
            // Skipped when setup failed or after release. On KitKat and later, the swap sends the
            // drawn frame to the ImageReader.
            case MSG_DRAW_FRAME:
                if (eglSurface != null) {
                    eglHelper.makeCurrent(eglSurface);
                    renderer.thing(null);
                    eglHelper.swapBuffers(eglSurface);
                }
                break;
            case MSG_DESTROY_PREVIEW:
                releaseSurfaces();
                break;
            case MSG_UPDATE_FRAME:
                updateFrame((RecorderFrameInfo) msg.obj);
                break;
            case MSG_SETUP_RENDER_SURFACE:
                setupRenderSurface();
                break;
            case MSG_OPEN_CAMERA:
                openCamera();
                break;
            case MSG_CAMERA_PREPARED:
                if (previewCallback != null)
                    previewCallback.onPrepared(this, msg.arg1, null);
                break;
            case MSG_CAMERA_ERROR:
                if (previewCallback != null)
                    previewCallback.onCamera(this, msg.arg1, null);
                break;
            default:
                LogUtil.w(TAG, "unknown msg what:" + msg.what);
                break;
        }
        return false;
    }

    /**
     * Swaps the sides when the camera rotation is 90 or 270; an output of 720x1280 with rotation
     * 90 becomes 1280x720.
     */
    @Override
    public RecorderManager.ScaleSize getOutputSize() {
        int width, height;
        PreviewInfo preview = getPreviewInfo();
        if (getCameraRotation() % 180 != 0) {
            width = preview.getOutputHeight();
            height = preview.getOutputWidth();
        } else {
            width = preview.getOutputWidth();
            height = preview.getOutputHeight();
        }
        return new RecorderManager.ScaleSize(width, height);
    }

    @Override
    public Map<String, String> getFilterMap() {
        return null;
    }

    /**
     * Only the first call sets things up; later calls report -301 through the listener's
     * onPrepared. initRecorder runs before the setup message is posted, because setupRenderSurface
     * reads the preview info.
     */
    @Override
    public void initialize(Context context, PreviewerConfig previewConfig, ICameraPreviewerCallback listener, SurfaceView videoSurface) {
        if (renderThread == null) {
            this.previewCallback = listener;
            this.context = context.getApplicationContext();
            renderer = new GL2Renderer(this, null);
            renderThread = new HandlerThread("PreviewerRendererThread");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper(), this);
            initRecorder(previewConfig);
            renderHandler.obtainMessage(MSG_SETUP_RENDER_SURFACE).sendToTarget();
            if (videoSurface != null) {
                this.surfaceView = videoSurface;
                surfaceView.getHolder().addCallback(surfaceCallback);
                viewRenderer = new GL2Renderer(this, null);
            }
        } else if (listener != null)
            listener.onPrepared(this, -301, null);
    }

    @Override
    public Bitmap getAlienMaskBitmap() {
        return null;
    }

    @Override
    public boolean isBeautifyEnabled() {
        return rendererReady && settings.isEnableBeautify();
    }

    @Override
    public boolean isFacingFront() {
        return getPreviewInfo().isFacingFront();
    }

    @Override
    public boolean isExternalTexture() {
        // True only when both a texture callback and a preview-frame callback are set.
        return textureCallback != null && frameCallback != null;
    }

    @Override
    public boolean isStopRequested() {
        return false;
    }

    @Override
    public void requestRedraw() {

    }

    @Override
    public void updatePreviewSize() {

    }

    @Override
    public PreviewInfo getPreviewInfo() {
        return settings.getPreviewInfo();
    }

    /**
     * Stops the camera, queues surface release, and drops pending draws. On Android 4.3 and later,
     * quitSafely lets the queued release run before the thread ends.
     */
    @Override
    public void onDestroy() {
        if (previewing)
            stopPreview();
        if (renderHandler != null) {
            renderHandler.obtainMessage(MSG_DESTROY_PREVIEW).sendToTarget();
            renderHandler.removeMessages(MSG_DRAW_FRAME);
            renderHandler = null;
        }
        if (renderThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                renderThread.quitSafely();
            } else
                renderThread.quit();
            renderThread = null;
        }
        if (surfaceView != null)
            surfaceView.getHolder().removeCallback(surfaceCallback);
        renderHandler = null;
        previewCallback = null;
        frameCallback = null;
        textureCallback = null;
        context = null;
    }

    /**
     * On the first frame after a switch, it unpauses the renderer and clears switching so another
     * switch is allowed; every frame then posts an off-screen draw.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (switching) {
            renderer.setPaused(false);
            switching = false;
        }
        postPreviewState(true);
    }

    /**
     * Passes the camera bytes on only when their length matches previewBuffer, and otherwise sends
     * null with zero sizes. The same buffer is queued again for the next frame, so receivers must
     * copy the data.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera != null) {
            if (frameCallback != null) {
                PreviewInfo info = getPreviewInfo();
                if (data == null || data.length != previewBuffer.length)
                    frameCallback.onPreviewFrame(null, 0, 0);
                else
                    frameCallback.onPreviewFrame(data, info.getPreviewWidth(), info.getPreviewHeight());
            }
            this.camera.addCallbackBuffer(previewBuffer);
        }
    }

    @Override
    public ICameraPreviewer setBeautifyLevel(int level) {
        // Only stored; nothing is applied to the renderer here.
        settings.setBeauitifyLevel(level);
        return this;
    }

    @Override
    public ICameraPreviewer setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
        this.zoomHandler = zoomHandler;
        return this;
    }

    /**
     * Ignored until the renderer is ready or when the id is empty, and a non-numeric id becomes 0.
     * For example, "3" with beautify on and no texture callback gives {3, 65538}.
     */
    @Override
    public ICameraPreviewer setColorEffect(String one) {
        if (rendererReady && !TextUtils.isEmpty(one)) {
            int effect = 0;
            try {
                effect = Integer.parseInt(one);
            } catch (Exception e) {
            }
            // 65538 is appended while beautify is enabled and no texture callback is set
            int[] newEffect = isBeautifyEnabled() && getTextureCallBack() == null
                    ? new int[]{effect, 65538} : new int[]{effect};
            if (renderer != null)
                renderer.setFilterParams(newEffect);
        }
        return this;
    }

    /**
     * Applies the same rule to both ids and passes progress to the renderer to blend them. If the
     * second id is not numeric, effect keeps the first id's value.
     */
    @Override
    public ICameraPreviewer setColorEffect(String one, String two, double progress) {
        if (rendererReady && !TextUtils.isEmpty(one) && !TextUtils.isEmpty(two)) {
            int effect = 0;
            try {
                effect = Integer.parseInt(one);
            } catch (Exception e) {
            }
            int[] newOne = isBeautifyEnabled() && getTextureCallBack() == null
                    ? new int[]{effect, 65538} : new int[]{effect};
            try {
                effect = Integer.parseInt(two);
            } catch (Exception e) {
            }
            int[] newTwo = isBeautifyEnabled() && getTextureCallBack() == null
                    ? new int[]{effect, 65538} : new int[]{effect};
            if (renderer != null)
                renderer.setFilterState(newOne, newTwo, progress);
        }
        return this;
    }

    /**
     * Stores and applies the value only while a camera is open, and returns false in every case.
     */
    @Override
    public boolean setExposureCompensation(int exposure) {
      boolean isSuccess=false;
        if(camera!=null) {
            settings.setExposureCompensation(exposure);
            CameraUtils.setExposureCompensation(camera, exposure);
        }
        return isSuccess;
    }

    /**
     * The flag is stored even with no camera, so the next open applies it. Torch is set only when
     * supported, and the method returns true even when setting it fails.
     */
    @Override
    public boolean setFlashMode(boolean on) {
        boolean success = true;
        flashOn = on;
        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                if (CameraUtils.isSupported(Camera.Parameters.FLASH_MODE_TORCH, param.getSupportedFlashModes())) {
                    param.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "setFlashMode->" + e.getMessage() + "..");
                e.printStackTrace();
            }
        }
        return success;
    }

    @Override
    public ICameraPreviewer setPreviewCallBack(IRecorderPreivewCallBack callback) {
        this.frameCallback = callback;
        return this;
    }

    @Override
    public ICameraPreviewer setTextureCallBack(IRecorderTextureCallBack callback) {
        this.textureCallback = callback;
        return this;
    }

    /**
     * Before the renderer is ready it only marks the start as pending, and onSurfaceReady calls it
     * again. Otherwise the camera is opened on the main thread.
     */
    @Override
    public void startPreview() {
        if (rendererReady) {
            startPending = false;
            mainHandler.obtainMessage(MSG_OPEN_CAMERA).sendToTarget();
        } else
            startPending = true;
    }

    /**
     * Does nothing before the renderer is ready.
     */
    @Override
    public void stopPreview() {
        if (rendererReady)
            releaseCamera();
    }

    /**
     * Refused while a previous switch still waits for its first frame. The old camera is torn down
     * and detached from the texture, then the id cycles (with two cameras, 0, 1, 0) and the new
     * camera opens at once on the calling thread.
     */
    @Override
    public boolean switchCamera() {
        if(switching)
            return false;
        switching = true;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        return openCamera();
    }

    @Override
    public float[] getPreviewTransform() {
        return new float[0];
    }

    /**
     * Appends the default ids "0" to "4", creating the list if needed. Existing entries are kept,
     * so a second call adds each id again.
     */
    @Override
    public void clearFilters() {
        if (colorEffects == null)
            colorEffects = new ArrayList<String>();
        colorEffects.add("0");
        colorEffects.add("1");
        colorEffects.add("2");
        colorEffects.add("3");
        colorEffects.add("4");
    }
}
