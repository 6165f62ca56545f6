/*
 * Shows the camera preview through an OpenGL view and feeds its frames to the recorder, to
 * optional preview callbacks and to single-frame captures. The renderer reports a ready surface to
 * onSurfaceReady. That method initialises the recorder with the EGL context and, 100 ms later,
 * runs PreviewStartTask to open the camera, queue a callback buffer and start preview on the
 * renderer's SurfaceTexture. Each new texture frame requests a render, and onFrameRendered then
 * posts the frame to the encoder while recording and serves a pending capture. Camera switching,
 * preview restarts and pauses share the previewReady, switching and previewStarted flags and the
 * reusable previewBuffer, and deferred steps are posted to the main thread through the handler or
 * the view.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.rd.lib.utils.BitmapUtils;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.IRecorderPreivewCallBack;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.model.PreviewInfo;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 预览实现类.
 */
class CameraCoderTextureView extends CameraCoderBaseView implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback,
        GL2Renderer.RendererHost {

    /**
     * Orders strings by their integer values, ascending unless descending is set; every entry must
     * parse as an int or parseInt throws NumberFormatException. getSupportedFormats uses it so
     * "10" follows "2", where plain string order would put it first.
     */
    static class NumericStringComparator implements Comparator<String> {
        private boolean descending;

        NumericStringComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(String s1, String s2) {
            if (descending)
                return Integer.parseInt(s2) - Integer.parseInt(s1);
            return Integer.parseInt(s1) - Integer.parseInt(s2);
        }
    }

    /**
     * Pending preview-opening task, kept so resetPreview can remove it before it runs;
     * PreviewStartTask clears it itself when it finishes.
     */
    private PreviewStartTask previewStartTask;
    /**
     * 滤镜名称列表
     */
    private ArrayList<String> filterNames;

    final String logTag = "CameraCoderTextureView";
    private GLSurfaceView glView;
    private GL2Renderer renderer;
    private int orientation;
    /**
     * Set true by onPreviewStart and set to the given value by setCameraReady, and read back by
     * isCameraReady; only setCameraReady(false) clears it.
     */
    boolean recording = false;
    /**
     * Copied from renderer.facingFront at the moment a capture starts, and used by rotateBitmap to
     * pick the transform for the captured frame.
     */
    private boolean flipped = false;
    /**
     * Message code handled by the main-looper handler, which answers it by calling onPausePreview;
     * onRelease sends it.
     */
    final int MSG_START_PREVIEW = 566;

    public CameraCoderTextureView(Context context, String resPath) {
        super(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        // Only a non-empty path beginning with '/' sets the flag; null, empty or relative paths
        // leave it false.
        boolean isFromSdcard = !TextUtils.isEmpty(resPath) && resPath.startsWith("/");
        glView = new GLSurfaceView(context, isFromSdcard);

        renderer = new GL2Renderer(this, resPath);
        glView.setRenderer(renderer);
        addView(glView, layoutParams);
    }

    private byte[] previewBuffer;

    /**
     * 重新申请预览缓存.
     */
    private void allocatePreviewBuffer() {

        PreviewInfo info = getPreviewConfig();

        // Reserves 1.5 bytes per pixel, the size of a 4:2:0 YUV frame, so a 1280x720 preview gives
        // 1.5 * 921600 = 1,382,400 bytes. onPreviewFrame treats any frame of another length as
        // dropped, so this must be redone whenever the preview size changes.
        previewBuffer = new byte[(int) (1.5 * info.getPreviewHeight() * info.getPreviewWidth())];
    }

    /**
     * Set by onDestroy when it stops the preview, and consumed by openOrStartPreview to run the
     * restart at once instead of after the delay.
     */
    private boolean restartPending = false;
    /**
     * Runs on the main looper, so the onPausePreview triggered from onRelease executes on the main
     * thread whichever thread sent the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START_PREVIEW) {
                onPausePreview();
            }
        }
    };

    /**
     * Lets the base class see the message first, then reports message 1 as handled and every other
     * code as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (what == 1) {
            return true;
        }
        return false;
    }

    /**
     * Scheduled 50 ms after preview start; marks the renderer's camera target dirty and reapplies
     * the display rotation.
     */
    private Runnable renderTask = new Runnable() {
        @Override
        public void run() {
            refreshRenderer();
            updateDisplayOrientation();
        }
    };

    /**
     * Cancels the OSD refresh and any preview-opening task that has not run yet, then posts
     * clearOsd to the main looper rather than calling it directly.
     */
    private void resetPreview() {

        cancelDelayedTask();
        if (previewStartTask != null) {
            removeCallbacks(previewStartTask);
            previewStartTask = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearOsd();
            }
        });
    }

    public void refreshRenderer() {
        renderer.markCameraTargetDirty();
    }

    /**
     * Recomputes the rotation and applies it to the open camera, also caching it in orientation
     * for rotateBitmap; does nothing while no camera is open.
     */
    public void updateDisplayOrientation() {

        if (camera != null) {
            orientation = getCameraRotation();
            camera.setDisplayOrientation(orientation);
        }

    }

    /**
     * Null-checked because onPause releases and nulls the renderer.
     */
    public void pauseRenderer() {
        if (renderer != null) {
            renderer.setPaused(true);
        }
    }

    public void resumeRenderer() {
        if (renderer != null) {
            renderer.setPaused(false);
        }
    }

    @Override
    public RdMediaPlayer[] getPlayers() {
        return RecorderManager.getInstance().getMediaPlayers();
    }

    /**
     * Drops pending renderTask and refreshTask runs and posts a single refreshTask, so a burst of
     * requests collapses into one refresh; a removed renderTask is not rescheduled.
     */
    @Override
    public void requestRedraw() {
        handler.removeCallbacks(renderTask);
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    /**
     * Creates the OSD refresh task on first use and posts it 300 ms later; a second call before it
     * runs posts it again, because the earlier post is not removed.
     */
    @Override
    public void start2() {
        if (delayedTask == null)
            delayedTask = new Runnable() {
                @Override
                public void run() {
                    refreshOsd();
                }
            };
        handler.postDelayed(delayedTask, 300);
    }


    private Runnable delayedTask = null;

    /**
     * Removes a pending OSD refresh and drops the task, so start2 builds a fresh one next time.
     */
    public void cancelDelayedTask() {
        if (delayedTask != null) {
            handler.removeCallbacks(delayedTask);
            delayedTask = null;
        }

    }

    @Override
    public void onStopped() {
    }

    @Override
    public RectF getCameraRect() {

        return RecorderManager.getInstance().focusRect;
    }

    /**
     * 返回摄像头的角度【0,90,180,270】.
     */
    @Override
    public int getCameraRotation() {
        return super.getCameraRotation();
    }

    @Override
    public float[] getPreviewTransform() {
        return RecorderManager.getInstance().faceRects;
    }

    /**
     * 初始化默认滤镜列表.
     */
    @Override
    public void clearFilters() {
        // Creates the list if needed and appends "0" through "4"; existing entries are kept, so a
        // second call adds the five again.
        if (filterNames == null) {
            filterNames = new ArrayList<String>();
        }
        filterNames.add("0");
        filterNames.add("1");
        filterNames.add("2");
        filterNames.add("3");
        filterNames.add("4");
    }

    /**
     * 添加滤镜编号, 需要时先清空列表.
     */
    @Override
    public List<String> getFilterList(int filterType, boolean clear) {
        // A fresh list is seeded with "0" to "4" before the new entry, so getFilterList(7, false)
        // on first use returns [0, 1, 2, 3, 4, 7]; with clear set on an existing list the result
        // is just [7]. The returned list is the live field, not a copy.
        if (filterNames == null) {
            filterNames = new ArrayList<String>();
            clearFilters();
        } else if (clear) {
            filterNames.clear();
        }
        filterNames.add(filterType + "");
        return filterNames;
    }

    @Override
    public String[] getFilterNames() throws IOException {
        // Returns the entry names directly under the assets "filter" folder, without the folder
        // prefix.
        AssetManager am = getResources().getAssets();
        String[] flist = am.list("filter");
        return flist;
    }


    /**
     * Returns either the same bitmap for the cases that need no change, or a new ARGB_8888 copy
     * drawn through a mirror or a 180-degree rotation chosen by checkParams, the cached
     * orientation and flipped. Callers compare the result with the input to know whether to
     * recycle the input.
     */
    private Bitmap rotateBitmap(Bitmap bitmap) {
        Paint paint = new Paint();
        Matrix matrix = new Matrix();

        if (checkParams()) {
            if (orientation == 90) {
                if (flipped) {
                    return bitmap;
                } else {
                    // postScale(-1, 1) then postTranslate(width, 0) maps x to width - x, a
                    // left-right mirror; for width 720, x = 0 lands at 720.
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                }
            }
            else if (orientation == 0) {
                if (!flipped) {
                    // Maps y to height - y, a top-bottom mirror.
                    matrix.postScale(1, -1);
                    matrix.postTranslate(0, bitmap.getHeight());
                }
                else {
                    // Rotating 180 degrees about the centre maps (x, y) to (width - x, height -
                    // y).
                    matrix.postRotate(180.0f, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                }
            }
            else if (orientation == 180) {
                if (!flipped) {
                    matrix.postScale(1, -1);
                    matrix.postTranslate(0, bitmap.getHeight());
                }
                else {
                    matrix.postRotate(180.0f, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                }
            }
            else if (orientation == 270) {
                if (flipped) {
                    return bitmap;
                }
                else {
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                }
            }
        }
        else {
            if (orientation == 90) {
                matrix.postScale(-1, 1);
                matrix.postTranslate(bitmap.getWidth(), 0);
            }
            else if (orientation == 0) {
                if (!flipped) {
                    // The three steps compose as follows: the rotation gives (w - x, h - y), the
                    // mirror gives (x - w, h - y) and the translation gives (x, h - y), so the net
                    // effect is a top-bottom mirror.
                    matrix.postRotate(180.0f, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                }
                else {
                    matrix.postScale(1, -1);
                    matrix.postTranslate(0, bitmap.getHeight());
                }
            }
            else if (orientation == 180) {
                matrix.postScale(1, -1);
                matrix.postTranslate(0, bitmap.getHeight());
            }
            else if (orientation == 270) {
                if (!flipped) {
                    return bitmap;
                }
                else {
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                }
            }
        }

        paint.setAntiAlias(true);
        // Orientations other than 0, 90, 180 and 270 leave the matrix as identity and produce a
        // plain copy.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizeBmp);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.save();
        return resizeBmp;
    }

    /**
     * 保存bitmap.
     */
    private void saveBitmap(Bitmap bitmap, int timeStamp, String savePath) {
        Bitmap bitmapTemp = null;
        // Compares the aspect ratio of settings.orientation over settings.previewHeight with the
        // bitmap's. For example, 720/1280 = 0.5625 matches a 1080x1920 bitmap, so getZoomBitmap is
        // used, while a 1080x1080 bitmap (ratio 1.0) goes through getScaleBitmap. Adding 0.0
        // forces floating-point division.
        if (settings.orientation / (settings.previewHeight + 0.0) != bitmap.getWidth() / (bitmap.getHeight() + 0.0))
            bitmapTemp = BitmapUtils.getScaleBitmap(bitmap, settings.orientation, settings.previewHeight);
        else
            bitmapTemp = BitmapUtils.getZoomBitmap(bitmap, settings.orientation, settings.previewHeight);
        // When a resized copy exists, it is saved and both bitmaps are recycled; the original is
        // saved only if no copy was produced.
        if (bitmapTemp != null) {
            try {
                BitmapUtils.saveBitmapToFile(bitmapTemp, timeStamp, savePath);
                bitmapTemp.recycle();
                bitmap.recycle();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            BitmapUtils.saveBitmapToFile(bitmap, timeStamp, savePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.recycle();

    }

    /**
     * 读取filter下的滤镜.
     */
    @Override
    public InputStream openFilterStream(String fullName) throws IOException {
        if (!fullName.startsWith("filter")) {

            if (!fullName.startsWith("asset://")) {
                return new FileInputStream(fullName);
            }
            // The three-slash prefix is tested first so that its extra slash is stripped too.
            fullName = fullName.replace(fullName.startsWith("asset:///") ? "asset:///" : "asset://", "");
        }
        AssetManager am = getResources().getAssets();
        return am.open(fullName);

    }

    /**
     * 捕捉渲染前的Texture.
     */
    private boolean captureRequested = false;

    /**
     * Created only when onStart finds both horizontal flip and fit-screen set; onFrameRendered
     * checks it for null before capturing.
     */
    private EglShotPreviewer bitmapSaver;

    /**
     * Arms a one-frame capture 300 ms after start; the callback then rotates, saves and reports
     * the frame.
     */
    @Override
    public void onStart() {
        if (this.isFlipHorizontal() && this.isFitScreen()) {
            bitmapSaver = new EglShotPreviewer(new EglShotPreviewer.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        if (bitmap != null) {
                            Bitmap rotated = rotateBitmap(bitmap);
                            // Recycles the input only when rotateBitmap drew a new bitmap; in the
                            // same-object cases the input is still needed for saving.
                            if (bitmap != rotated) {
                                bitmap.recycle();
                            }
                            saveBitmap(rotated, bitmapSaver.getQuality(), bitmapSaver.getFilePath());
                        }
                        // settings.audioEnabled gates a single broadcast per capture: it is
                        // cleared once the success or failure broadcast has been sent.
                        if (settings.audioEnabled) {
                            getContext().sendBroadcast(RecorderMessageReceiver.failedIntent(1, bitmapSaver.getFilePath()));
                            settings.audioEnabled = false;
                        }
                    } else {
                        if (settings.audioEnabled) {
                            getContext().sendBroadcast(RecorderMessageReceiver.failedIntent(-1, null));
                            settings.audioEnabled = false;
                        }
                    }
                    // Quality is reset to 80 after every capture, whatever the outcome.
                    settings.quality = 80;
                }
            });
            // Frames rendered within the first 300 ms never trigger the capture; the first
            // onFrameRendered after the flag is set consumes it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureRequested = true;
                }
            }, 300);
        }
    }

    @Override
    public void onPreviewStart() {
        // Clears stale face-mask state and reports the orientation, then schedules renderTask
        // after 50 ms and refreshTask after 300 ms. Earlier posts are removed first, so repeated
        // starts leave one of each pending.
        recycleFaceBitmap();
        notifyOrientationChanged();
        recording = true;
        handler.removeCallbacks(renderTask);
        handler.postDelayed(renderTask, 50);
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 300);
    }

    public IRecorderPreivewCallBack getPreviewCallback() {
        return RecorderManager.getInstance().getPreviewCallBack();
    }

    @Override
    public boolean isExternalTexture() {
        // True only when RecorderManager is acknowledged and both a texture callback and a preview
        // callback are registered.
        return RecorderManager.getInstance().acknowledged && this.getTextureCallBack() != null && getPreviewCallback() != null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // previewReady is set by onDestroy and switchCamera. The first frame after such a restart
        // refreshes the renderer's preview size once and clears the flag, which lets switchCamera
        // and onDestroy run again.
        if (previewReady) {
            renderer.updatePreviewSize();
            previewReady = false;
        }
        glView.requestRender();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Returning here skips re-queuing the buffer; a camera opened later queues its own buffer
        // before starting preview.
        if (this.camera == null)
            return;
        if (RecorderManager.getInstance().acknowledged && RecorderManager.getInstance().getPreviewCallBack() != null) {
            PreviewInfo info = getPreviewConfig();
            // A null frame, or one whose length differs from the queued buffer as after a size
            // change, is reported as onPreviewFrame(null, 0, 0).
            if (data != null && data.length == previewBuffer.length) {
                RecorderManager.getInstance().getPreviewCallBack().onPreviewFrame(data, info.getPreviewWidth(), info.getPreviewHeight());
            } else {
                // 丢帧了.
                RecorderManager.getInstance().getPreviewCallBack().onPreviewFrame(null, 0, 0);
            }
        }
        // With setPreviewCallbackWithBuffer, frames are delivered only while a buffer is
        // queued, so the buffer is returned after every frame, even when the callback is off.
        this.camera.addCallbackBuffer(previewBuffer);
    }


    @Override
    @SuppressLint("NewApi")
    public void onSurfaceReady(GL2Renderer renderer, SurfaceTexture texture, EGLContext eglContext, int texName) {

        // startRequested is set before the delayed open, so an onPausePreview within the next 100
        // ms, which clears it, stops PreviewStartTask from opening the camera.
        startRequested = true;
        recorder.setColorSpace(-1);
        recorder.setFeatureFlag(RecorderManager.getInstance().getParams().isEnableHW());
        recorder.initialize(eglContext);

        // Stored so resetPreview can remove it if the preview is torn down before it runs.
        previewStartTask = new PreviewStartTask(texture);
        postDelayed(previewStartTask, 100);
    }

    @Override
    public void onStateChanged(GL2Renderer renderer, int texName) {
        glView.setTextureId(texName);
    }

    @Override
    public void onRelease(GL2Renderer renderer) {
        // Cancels any pending restart and clears switching, then hands the teardown to the
        // main-looper handler, which calls onPausePreview.
        handler.removeCallbacks(previewRestartTask);
        switching = false;
        handler.obtainMessage(MSG_START_PREVIEW).sendToTarget();
        recorder.uninitializeTransmit();
    }

    private boolean switching = false;


    @Override
    public void onFrameRendered(GL2Renderer renderer, final EGLContext eglContext, final SurfaceTexture texture, final RecorderFrameInfo frameTextureListener) {
        // Frames go to the encoder only while it is both available and recording.
        if (recorder.isEncodeAvailable() && recorder.isRecording()) {
            long timestamp = texture.getTimestamp();
            // SurfaceTexture timestamps are in nanoseconds; a zero timestamp is replaced with
            // System.nanoTime(), which uses the same unit.
            if (timestamp == 0) {
                timestamp = System.nanoTime();
            }
            recorder.postFrame(timestamp, frameTextureListener);
        }

        if (captureRequested) {
            // Cleared first so that one request captures only one frame; flipped is read from the
            // renderer now, for rotateBitmap to use when the bitmap arrives.
            captureRequested = false;
            if (camera != null) {
                flipped = this.renderer.facingFront;
                if (bitmapSaver != null)
                    bitmapSaver.start(eglContext, settings.orientation, settings.previewHeight, getOutputPath(), settings.quality, new ShotRequest(frameTextureListener));
            }
        }
    }

    /**
     * The input type is 0x100 only when the input file exists, and the lookup type is 0x101 only
     * when the lookup file exists; otherwise each is 0. With beautify on and acknowledged false,
     * each array gains 0x10002, so both files present give {0x100, 0x10002} and {0x101, 0x10002};
     * otherwise they give {0x100} and {0x101}.
     */
    public void applyFilterFiles(String tmInputPath, String tmLookUpPath, double lev) {
        int tInput = 0;
        if (!TextUtils.isEmpty(tmInputPath) && FileUtils.isExist(tmInputPath))
            tInput = 0x100;
        int[] types = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().acknowledged ? new int[]{tInput, 0x10002} : new int[]{tInput};

        int tLoolUp = 0x101;

        if (TextUtils.isEmpty(tmLookUpPath) || !FileUtils.isExist(tmLookUpPath))
            tLoolUp = 0;
        int[] tLookUpType = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().acknowledged ? new int[]{tLoolUp, 0x10002} : new int[]{tLoolUp};

        if (this.renderer != null) {
            this.renderer.setFilterState(tmInputPath, types, tmLookUpPath, tLookUpType, lev);
        }
    }

    /**
     * Stores the path in outputParams, passes it to the renderer as the lookup path and selects
     * type 256 (0x100) through setFilterType. The renderer is used without a null check, so this
     * needs a live renderer.
     */
    public void setFilterPath(String path) {
        this.outputParams = path;
        this.renderer.setLookupPath(path);
        setFilterType("256");

    }

    /**
     * 应用滤镜资源
     */
    public void applyFilterLevels(final int tmInputPath, final int tmLookUpPath, double level) {
        // Ignored unless both types are zero or greater; the 0x10002 entry is appended under the
        // same beautify rule as in applyFilterFiles.
        if (tmInputPath >= 0 && tmLookUpPath >= 0) {
            int[] types = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().acknowledged ? new int[]{tmInputPath, 0x10002} : new int[]{tmInputPath};
            int[] type2 = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().acknowledged ? new int[]{tmLookUpPath, 0x10002} : new int[]{tmLookUpPath};

            if (renderer != null) {
                renderer.setFilterState(types, type2, level);
            }
        }
    }

    /**
     * Reapplies the display rotation, posts the base view's previewTask, marks the renderer target
     * dirty and refreshes the OSD.
     */
    public void refreshPreview() {
        updateDisplayOrientation();
        post(previewTask);
        refreshRenderer();
        refreshOsd();
    }


    /**
     * Opens the camera onto the renderer's SurfaceTexture; it does nothing when startRequested was
     * cleared before it ran.
     */
    class PreviewStartTask implements Runnable {

        SurfaceTexture texture;

        public PreviewStartTask(SurfaceTexture texture) {
            this.texture = texture;
        }

        @Override
        public void run() {
            if (startRequested) {
                openCamera();
                if (camera != null) {
                    texture.setOnFrameAvailableListener(CameraCoderTextureView.this);
                    try {
                        // The buffer is queued and the buffered callback set before the texture is
                        // attached and preview starts, so the first preview frames already have a
                        // buffer to fill.
                        allocatePreviewBuffer();
                        camera.addCallbackBuffer(previewBuffer);
                        camera.setPreviewCallbackWithBuffer(CameraCoderTextureView.this);
                        camera.setPreviewTexture(texture);

                        orientation = getCameraRotation();
                        camera.setDisplayOrientation(orientation);
                        camera.startPreview();
                        previewStarted = true;
                        // Focus work is posted to faceHandler once preview runs, and success is
                        // reported with code 1.
                        faceHandler.post(focusTask);
                        RecorderManager.getInstance().postPrepared(1, "打开预览成功");

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtil.e(RecorderManager.getInstance().tag, "onSetCameraTexture->-2-msg:->" + ex.getMessage() + "------viewPrepared:" + startRequested);
                        // Any failure is logged and reported as a RecorderStateException with code
                        // -2 while a start is still requested, then followed by onPause, which
                        // releases the renderer.
                        if (startRequested) {
                            RecorderManager.getInstance().sendExceptionBroadcast(getContext(), 0, new RecorderStateException(-2, ex.getMessage()));
                        }
                        onPause();
                    }
                }

            }
            // Cleared whether or not the camera opened, so resetPreview has nothing left to
            // cancel.
            previewStartTask = null;
        }
    }

    @Override
    public RecorderManager.ScaleSize getOutputSize() {
        PreviewInfo recorderInfo = getPreviewConfig();
        // For rotations of 90 or 270 the output width and height are swapped: a 1280x720 output at
        // 90 degrees gives ScaleSize(720, 1280).
        if (getCameraRotation() % 180 != 0)
            return new RecorderManager.ScaleSize(recorderInfo.getOutputHeight(), recorderInfo.getOutputWidth());
        else
            return new RecorderManager.ScaleSize(recorderInfo.getOutputWidth(), recorderInfo.getOutputHeight());
    }

    @Override
    public Map<String, String> getFilterMap() {
        return RecorderManager.getInstance().getIdMap();
    }

    @Override
    public Bitmap getAlienMaskBitmap() {
        return faceBitmap;
    }

    @Override
    public boolean isBeautifyEnabled() {
        return RecorderManager.getInstance().isBeautifyEnabled();
    }

    @Override
    public boolean isStreamReady() {
        return recordingStarted;
    }

    /**
     * Recycles the face bitmap only if it is not already recycled, and always drops the reference.
     */
    public void recycleFaceBitmap() {
        if (faceBitmap != null) {
            if (!faceBitmap.isRecycled()) {
                faceBitmap.recycle();
            }
            faceBitmap = null;
        }
    }

    @Override
    public void openOrStartPreview() {
        // Acts only after onDestroy has set restartPending; the delayed previewRestartTask is
        // replaced by an immediate post.
        if (restartPending) {
            restartPending = false;
            handler.removeCallbacks(previewRestartTask);
            handler.post(previewRestartTask);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The base view's previewTask is posted 50 ms after the configuration change has been
        // handled.
        postDelayed(previewTask, 50);
    }

    @Override
    public void setCameraReady(boolean lock) {
        recording = lock;
    }

    @Override
    public void onDestroy() {
        // Stops and restarts the preview only when no switch or restart is in progress and the
        // recorder is neither recording nor stopping. previewReady blocks further switches until
        // the next frame arrives, and switching is reported through isStopRequested while the
        // camera is stopped.
        if (!previewReady && !recorder.isRecording() && !recorder.isStopping()) {
            restartPending = true;
            previewReady = true;
            try {
                if (camera != null) {
                    switching = true;
                    camera.stopPreview();
                    onPreviewStop();
                    previewStarted = false;
                    updatePreviewSize();
                    refreshPreview();

                    handler.removeCallbacks(previewRestartTask);
                    // The restart runs 500 ms later, unless openOrStartPreview reposts it at once
                    // or onRelease cancels it.
                    handler.postDelayed(previewRestartTask, 500);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Runnable previewRestartTask = new Runnable() {
        @Override
        public void run() {
            // Reallocates the buffer because updatePreviewSize may have changed the preview size,
            // then requeues it before startPreview; switching is cleared even when no camera is
            // open.
            allocatePreviewBuffer();
            if (camera != null) {
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(CameraCoderTextureView.this);
                camera.startPreview();
            }
            switching = false;
            previewStarted = true;
        }
    };

    public boolean isCameraReady() {
        return recording;
    }

    @Override
    public void updatePreviewSize() {
        // Order matters: the base sizes are updated first, then the renderer and preview, and
        // finally the buffer, which is sized from the new config.
        super.updatePreviewSize();
        renderer.updatePreviewSize();
        refreshPreview();
        allocatePreviewBuffer();
    }

    @Override
    public boolean isStopRequested() {
        return switching;
    }


    @Override
    public void onPause() {
        // Releases and nulls the renderer and drops the filter list and the preview buffer.
        // Methods that null-check renderer keep working afterwards, and a later getFilterList
        // starts again from "0" to "4".
        super.onPause();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (filterNames != null) {
            filterNames.clear();
            filterNames = null;
        }
        previewBuffer = null;
    }

    @Override
    public Object getFrameLock() {
        return recorder.lock;
    }

    @Override
    public IRecorderTextureCallBack getTextureCallBack() {
        return RecorderManager.getInstance().getTextureCallBack();
    }

    @Override
    public List<String> getSupportedFormats() {

        // Returns null before any filter list exists; otherwise it returns a sorted copy, so ["4",
        // "10", "2"] becomes ["2", "4", "10"] while filterNames keeps its own order.
        if (filterNames == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        items.addAll(filterNames);
        Collections.sort(items,
                new NumericStringComparator(false));
        return items;
    }

    @Override
    public float getCameraOffset() {
        return RecorderManager.getInstance().zoom;
    }

    @Override
    public PreviewInfo getPreviewInfo() {
        return getPreviewConfig();
    }

    @Override
    public int getOrientation() {
        return userRotation;
    }

    @Override
    public boolean switchCamera() {
        // Refuses while a switch or restart is still waiting for its first frame; after a
        // successful switch previewReady stays true until onFrameAvailable clears it.
        if (previewReady)
            return false;
        previewReady = true;
        if (camera != null) {
            // Both preview callbacks are cleared, preview is stopped and the texture is detached
            // before the camera is released; a failure to detach the texture is only logged.
            stopPreview();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            previewStarted = false;
            try {
                camera.setPreviewTexture(null);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            camera.release();
            camera = null;

            LogUtil.i(logTag, "switchCamera released ..");
        }
        // Cycles through camera ids: with two cameras, 0 goes to 1 and 1 goes back to 0.
        cameraFacing = (cameraFacing + 1) % this.cameraCount();

        try {
            // When CoreUtils.hasFroyo() is false, the default camera is opened with Camera.open()
            // instead of the chosen id.
            camera = CoreUtils.hasFroyo()? Camera.open(cameraFacing) : Camera.open();

            if (camera != null) {
                if (zoomHandler != null)
                    zoomHandler.setMainCamera(camera);
                configureRecorder();
                recorder.setFeatureParam(getTotalRotation());
                applyCameraParameters();
                if (zoomHandler != null)
                    zoomHandler.initializeZoom();

                // The renderer's preview size is refreshed both before and after the new buffer
                // and texture are attached.
                renderer.updatePreviewSize();

                orientation = getCameraRotation();
                camera.setDisplayOrientation(orientation);
                try {
                    allocatePreviewBuffer();
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                    camera.setPreviewTexture(renderer.getSurfaceTexture());
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                renderer.updatePreviewSize();
                camera.startPreview();
                LogUtil.i(logTag, "switchCamera startPreview ed ..");
                previewStarted = true;
                focusCenter();
                faceHandler.postDelayed(focusTask, 1000);
                // Zoom is reset only when recording has started, after preview and focus are
                // running on the new camera.
                if (recordingStarted)
                    resetZoom();

                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An exception or a null camera leaves the switch undone and clears previewReady, so
        // another switch may be tried.
        previewReady = false;
        return false;
    }

    public void setFilterType(String type) {
        if (TextUtils.isEmpty(type))
            return;
        // An unparseable type falls back to 0, so "abc" becomes {0} or {0, 0x10002}.
        int nType = 0;
        try {
            nType = Integer.parseInt(type);
        }
        catch (Exception e) {
        }
        int[] types = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().acknowledged ? new int[]{nType, 0x10002} : new int[]{nType};
        if (renderer != null) {
            renderer.setFilterParams(types);
        }
    }

    @Override
    public void setBeautify(boolean fitScreen) {
        if (renderer != null) {
            // Rebuilds the renderer's types from its current filter param, adding or dropping the
            // 0x10002 entry to match the current beautify state.
            int[] types = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().acknowledged ? new int[]{renderer.getFilterParam(), 0x10002}
                    : new int[]{renderer.getFilterParam()};

            renderer.setFilterParams(types);
        }
    }

    @Override
    public void onPausePreview() {
        // startRequested is cleared first so that a pending PreviewStartTask does nothing; pending
        // tasks are then cancelled before the camera and recorder are released.
        startRequested = false;
        resetPreview();
        releaseCamera();
        resetRecorder();
    }

    @Override
    public boolean isPreviewPaused() {
        // Reports paused until a start, restart or switch sets previewStarted.
        return !previewStarted;
    }

    @Override
    public boolean isEncoderReady() {
        return recorder.isEncoderReady();
    }

    /**
     * The texture preview is opened by PreviewStartTask once the renderer's surface exists.
     */
    @Override
    public void prepare() throws IOException {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void postFaceDetectionError() {
    }

    @Override
    public void onPreviewStop() {
    }

    @Override
    public void onRelease() {
    }

    public void refreshMediaPlayers() {
        if (renderer != null) {
            renderer.requestPlayerInit();
        }
    }

}
