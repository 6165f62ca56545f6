/*
 * Shows the camera preview on a SurfaceView, passes preview frames to the recorder and can save
 * one frame as a still image. The surface callbacks drive the camera. surfaceCreated posts
 * startPreviewTask, which opens the camera, and prepare binds the surface, queues the single
 * previewBuffer, sets the display orientation and starts the preview. Each frame reaches
 * onPreviewFrame, which hands it to the recorder while recording, copies it into frameBuffer for a
 * SnapshotThread when the flip flag is set, and then re-queues the buffer. switchCamera releases
 * the camera and reopens the next id through the same configure and prepare steps.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.rd.lib.utils.BitmapUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.config.VideoConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 摄像头录制预览view。
 *
 */
class CameraPreviewView extends CameraCoderBaseView implements Camera.PreviewCallback, SurfaceHolder.Callback
{
    private final String TAG = "CameraCoderView";
    /**
     * surfaceview For preview
     */
    private SurfaceView surfaceView;
    /**
     * surfaceview的holder
     */
    private SurfaceHolder surfaceHolder;
    /**
     * 预览的开始
     */
    private Runnable startPreviewTask = new Runnable()
    {
        // Posted from surfaceCreated with a 100 ms delay and removed again in surfaceDestroyed, so
        // a surface that is destroyed before the delay ends never opens the camera.
        @Override
        public void run()
        {
            startRequested = true;
            openCamera();
            // Reapplies the current mute state once the camera has been opened.
            applyAudioMute(isAudioMuted());
        }
    };
    /**
     * 截屏线程
     */
    private SnapshotThread snapshotThread = null;
    /**
     * Last value passed to setDisplayOrientation. saveSnapshot reads it to rotate the saved image
     * the same way as the preview.
     */
    private int displayOrientation;
    /**
     * True only inside switchCamera and reopenCamera, so prepare skips the prepared notification
     * during a switch. reopenCamera's finally block clears it on every path.
     */
    private boolean switchingCamera;
    /**
     * 预览数据缓存
     */
    private byte[] previewBuffer;
    /**
     * Copy of one preview frame for the snapshot thread, read and written under this view's
     * monitor. It is reallocated only when a larger frame arrives.
     */
    protected ByteBuffer frameBuffer;

    /**
     * 初始化View
     *
     * @param context
     */
    public CameraPreviewView(Context context)
    {
        super(context);

        startRequested = true;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, params);

        // Registering as the holder callback makes surfaceCreated, surfaceChanged and
        // surfaceDestroyed drive opening and releasing the camera.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onPreviewStart()
    {
    }

    @Override
    public void postFaceDetectionError()
    {

    }


    @Override
    public void setBeautify(boolean recording)
    {

    }

    /**
     * 绑定预览surface并开始预览
     */
    @Override
    public void prepare() throws IOException
    {
        surfaceHolder = surfaceView.getHolder();
        // With no open camera, only the holder is stored and the preview is not started.
        if (this.camera != null)
        {
            this.camera.setPreviewDisplay(surfaceHolder);
            // With setPreviewCallbackWithBuffer, frames are delivered only into queued buffers, so
            // the buffer is queued before the callback is set.
            this.camera.addCallbackBuffer(previewBuffer);
            this.camera.setPreviewCallbackWithBuffer(this);
            displayOrientation = getCameraRotation();
            this.camera.setDisplayOrientation(displayOrientation);
            this.camera.startPreview();
            this.previewStarted = true;
            // During a camera switch the prepared notification is suppressed, so listeners receive
            // it only for the first opening.
            if (!switchingCamera)
            {
                RecorderManager.getInstance().postPrepared(1, "\u6253\u5f00\u9884\u89c8\u6210\u529f");
            }
        }
    }

    @Override
    public void onPreviewStop()
    {
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // The base class handles every message first. Only message 1 is reported as consumed here.
        if (msg.what == 1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean isStreamReady()
    {
        try
        {
            // Reapplies the camera parameters and re-queues the frame buffer. Any exception,
            // including a null camera, returns false.
            applyCameraParameters();
            this.camera.addCallbackBuffer(previewBuffer);
            this.camera.setPreviewCallbackWithBuffer(this);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.i(TAG, "doStartVideoRecord error!");
            return false;
        }
    }


    /**
     * 关闭当前摄像头并打开下一个摄像头
     */
    @Override
    public boolean switchCamera()
    {
        // Set before the old camera is released so that prepare, called from reopenCamera, does
        // not post the prepared notification.
        this.switchingCamera = true;
        if (this.camera != null)
        {
            this.camera.stopPreview();
            this.previewStarted = false;
            // The callback is detached before release, so the old camera delivers no more frames
            // to this view.
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.release();
            this.camera = null;
        }
        previewStarted = false;
        // Cycles through the camera ids, e.g. with two cameras id 1 becomes (1 + 1) % 2 = 0.
        this.cameraId = (cameraId + 1) % cameraCount();
        return this.reopenCamera();
    }

    private boolean reopenCamera()
    {
        try
        {
            // Camera.open(int) needs API level 9 or later. Older versions open the default camera.
            this.camera = Build.VERSION.SDK_INT > 8 ? Camera.open(cameraId) : Camera.open();
            if (this.camera != null)
            {

                // configureRecorder runs first so that previewBuffer is sized for the new camera
                // before prepare queues it. The recorder then gets the rotation and encoding
                // parameters before the preview starts.
                this.configureRecorder();
                recorder.setFeatureParam(this.getTotalRotation());
                recorder.setVideoParams(getPreviewConfig()); //设置编码参数
                this.prepare();
                this.applyCameraParameters();
                if (this.zoomHandler != null)
                {
                    this.zoomHandler.setMainCamera(this.camera);
                    this.zoomHandler.initializeZoom();
                }
                this.invalidate();
                // Zoom is reset only when a recording has already started on the previous camera.
                if (this.recordingStarted)
                {
                    this.resetZoom();
                }
                focusCenter();
                return true;
            }
        } catch (Exception e)
        {
            return false;
        } finally
        {
            this.switchingCamera = false;
        }
        return false;
    }

    @Override
    public RecorderManager.ScaleSize getOutputSize()
    {
        VideoConfig scaleSize = getPreviewConfig();

        // At a rotation of 90 or 270 the width and height are swapped, e.g. a 1280x720 config with
        // rotation 90 gives 720x1280.
        if (getCameraRotation() % 180 != 0)
        {
            return new RecorderManager.ScaleSize(scaleSize.getVideoHeight(), scaleSize.getVideoWidth());
        } else
        {
            return new RecorderManager.ScaleSize(scaleSize.getVideoWidth(), scaleSize.getVideoHeight());
        }
    }

    @Override
    public List<String> getSupportedFormats()
    {
        // Returns the camera's supported color effects. It returns null when the parameters are
        // null or when reading them throws, for example when no camera is open.
        List<String> List = null;
        try
        {
            Camera.Parameters p = this.camera.getParameters();
            if (p != null)
            {
                return p.getSupportedColorEffects();
            } else
            {
                return List;
            }
        } catch (Exception e)
        {
            return null;
        }
    }

    public void updateDisplayOrientation()
    {
        if (this.camera != null)
        {
            // Later snapshots read displayOrientation, so they follow the new rotation too.
            displayOrientation = getCameraRotation();
            this.camera.setDisplayOrientation(displayOrientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        this.postDelayed(previewTask, 50);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        if (hasWindowFocus)
        {
            try
            {
                // A focus failure is only logged, so regaining focus still reaches the superclass.
                focusCenter();
            } catch (Exception e)
            {
                LogUtil.i(TAG, e.getMessage());
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Frames that arrive after the camera field was cleared are ignored, and the buffer is not
        // re-queued.
        if (this.camera != null)
        {
            //由preview callback with buffer所传递过来的frame视频帧
            if (recorder.isPreviewEnabled() && recordingStarted && recorder.isRecording())
            {
                handlePreviewFrame(data);
            }

            //需要截图时复制当前帧
            if (isFlipHorizontal())
            {
                startSnapshot(data);
            }
            // Re-queues the same buffer once both consumers are done. Without this the camera
            // stops delivering frames after the first one. The snapshot path has already copied
            // the data by this point.
            this.camera.addCallbackBuffer(previewBuffer);
        }
    }

    private void handlePreviewFrame(byte[] data)
    {
        recorder.onPreviewFrame(data);
    }

    private void startSnapshot(byte[] data)
    {
        // An existing pending thread is reused, so only the first flagged frame is copied until
        // that thread finishes.
        if (snapshotThread == null)
        {
            snapshotThread = new SnapshotThread(data);
        }

        // Starts the thread only when settings are unlocked and the thread is still NEW. run()
        // locks settings, so frames that arrive while a snapshot is being saved do not start it
        // again.
        if (!settings.isLocked() && snapshotThread != null)
        {
            if (snapshotThread.getState() == Thread.State.NEW)
            {
                snapshotThread.start();  //start to take snapshot
            }

        }
    }

    /**
     * Captures one preview frame at construction time and, when run, saves it as an image file and
     * broadcasts the result.
     */
    class SnapshotThread extends Thread
    {
        public SnapshotThread(byte[] data)
        {
            // The copy is made under the view's monitor, which run() also holds while saving, so a
            // new frame cannot overwrite frameBuffer during a save.
            synchronized (CameraPreviewView.this)
            {
                if (frameBuffer == null)
                {
                    frameBuffer = ByteBuffer.allocate(data.length);
                }

                if (frameBuffer.capacity() < data.length)
                {
                    frameBuffer = ByteBuffer.allocate(data.length);
                }

                // rewind resets the position to 0, so put writes the frame from the start of the
                // buffer.
                frameBuffer.rewind();
                frameBuffer.put(data);
            }

        }

        private void saveSnapshot(Camera.Size cameraSize) throws IOException
        {
            // Convert to jpg
            YuvImage yuv = new YuvImage(frameBuffer.array(), ImageFormat.NV21, cameraSize.width, cameraSize.height, null);

            ByteArrayOutputStream byteArrayOutStream = new ByteArrayOutputStream();
            // JPEG quality is at least 80, e.g. a requested 60 becomes 80 and a requested 95 stays
            // 95.
            yuv.compressToJpeg(new Rect(0, 0, cameraSize.width, cameraSize.height), Math.max(80, settings.quality),
                    byteArrayOutStream);

            //最后，把字节数组转成bitmap对象
            Bitmap tmp = BitmapFactory.decodeByteArray(byteArrayOutStream.toByteArray(), 0,
                    byteArrayOutStream.size());

            byteArrayOutStream.close();

            int cameraWidth = tmp.getWidth();
            int cameraHeight = tmp.getHeight();

            Bitmap result = null;

            Matrix matrix = new Matrix();// 使用matrix进行图像的转换。比如： 旋转、缩放和镜像
            // Mirroring is applied before rotation when checkParams() is true.
            if (checkParams())
            {
                matrix.postScale(-1f, 1f);
            }
            // A display orientation of 90 rotates by 90. Other values rotate by the inverse angle,
            // e.g. 270 gives (360 - 270) % 360 = 90, 180 stays 180, and 0 adds no rotation.
            if (displayOrientation == 90)
            {
                matrix.postRotate(90F);//对图像进行旋转90度
            } else
            {
                int rotation = (360 - displayOrientation) % 360;
                if (rotation != 0)
                {
                    matrix.postRotate(rotation);
                }
            }
            result = Bitmap.createBitmap(tmp, 0, 0, cameraWidth, cameraHeight, matrix, true);

            int rWidth = result.getWidth();
            int rHeight = result.getHeight();
            double rRatio = (rWidth + 0.0) / (rHeight + 0.0);

            // settings.orientation serves as the requested width and settings.previewHeight as the
            // requested height.
            double oRatio = (settings.orientation + 0.0) / (settings.previewHeight + 0.0);

            Bitmap output = null;


            // When both requested sizes are positive, the image is scaled to cover the requested
            // box while keeping its own ratio. For example, a 720x1280 result (ratio 0.5625) with
            // a 1080x1080 request takes the last branch and becomes 1080x1920. Otherwise it is
            // saved unscaled.
            if (settings.previewHeight > 0 && settings.orientation > 0)
            {
                int oWidth, oHeight;

                if (rRatio == oRatio)
                {
                    oWidth = settings.orientation;
                    oHeight = settings.previewHeight;
                } else if (rRatio > oRatio)
                {
                    oHeight = settings.previewHeight;
                    oWidth = (int) (settings.previewHeight * rRatio);
                } else
                {
                    oWidth = settings.orientation;
                    oHeight = (int) (settings.orientation / rRatio);
                }

                output = BitmapUtils.getScaleBitmap(result, oWidth, oHeight);
            } else
            {
                output = result;
            }

            String path = getOutputPath();

            BitmapUtils.saveBitmapToFile(output, settings.quality, path);


            // When no scaling happened, output is the same bitmap as result, and the isRecycled
            // checks keep it from being recycled twice.
            if (!result.isRecycled())
            {
                result.recycle();
            }

            if (!output.isRecycled())
            {
                output.recycle();
            }


            if (!tmp.isRecycled())
            {
                tmp.recycle();
            }

            // Broadcast
            synchronized (CameraPreviewView.this)
            {
                // Clears the request fields back to their defaults for the next snapshot.
                settings.orientation = 0;
                settings.previewHeight = 0;
                settings.quality = 80;

                // The broadcast is sent only when audioEnabled is set, and that flag is then
                // cleared, so each request is reported at most once. It is message type 9 with
                // result 1 and the saved path.
                if (settings.audioEnabled)
                {
                    getContext().sendBroadcast(
                            RecorderMessageReceiver.failedIntent(1,
                                    path));

                    settings.audioEnabled = false;
                }
            }


        }

        @Override
        public void run()
        {
            // Holding the lock for the whole run stops startSnapshot from starting another thread.
            settings.setLocked(true);
            try
            {
                // If the camera was released before the thread ran, the snapshot is dropped and
                // the lock is freed.
                if (CameraPreviewView.this.camera == null)
                {
                    settings.setLocked(false);
                    snapshotThread = null;
                    return;
                }

                Camera.Parameters parameters = CameraPreviewView.this.camera.getParameters();
                Camera.Size cameraSize = parameters.getPreviewSize();
                synchronized (CameraPreviewView.this)
                {
                    // Saves only when a preview size and a copied frame both exist. A failed save
                    // broadcasts result -1 with no path, under the same audioEnabled rule.
                    if (cameraSize != null && frameBuffer != null)
                    {
                        try
                        {
                            saveSnapshot(cameraSize);
                        } catch (Exception e)
                        {
                            synchronized (CameraPreviewView.this)
                            {
                                if (settings.audioEnabled)
                                {
                                    getContext().sendBroadcast(
                                            RecorderMessageReceiver.failedIntent(
                                                    -1, null));

                                    settings.audioEnabled = false;
                                }
                            }
                        }
                    }
                }
                // Unlocks, forgets this thread and clears the flip flag, so onPreviewFrame stops
                // copying frames for snapshots.
                settings.setLocked(false);
                snapshotThread = null;

                synchronized (CameraPreviewView.this)
                {
                    CameraPreviewView.this.setFlipHorizontal(false);
                }
                System.gc();
            } catch (Exception e)
            {
                Log.e(TAG, "snapshot failed", e);
                settings.setLocked(false);
                snapshotThread = null;
            }

        }
    }

    /**
     * Handle surface change
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        VideoConfig cfg = getPreviewConfig();
        LogUtil.e(this.toString(), "" + cfg.getPreviewWidth() + "*" + cfg.getPreviewHeight() + "surfaceChanged" + width + "*" + height + "---" + getWidth() + "*" + getHeight());
        // Fixes the surface buffer to the view's current size before the OSD is set up and
        // previewTask is posted.
        holder.setFixedSize(getWidth(), getHeight());
        setupOsd();
        post(previewTask);
    }

    @Override
    public void configureRecorder()
    {
        super.configureRecorder();
        VideoConfig scaleSize = getPreviewConfig();

        if (scaleSize != null)
        {
            // NV21 uses 1.5 bytes per pixel, e.g. 640x480 gives 460,800 bytes.
            previewBuffer = new byte[(int) (scaleSize.getPreviewHeight() * scaleSize.getPreviewWidth() * 1.5)];
            focusCenter();
        }
    }

    /**
     * Notify surface has been created
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        LogUtil.e("xxxxxxx" + this.toString(), "surfaceCreated");
        this.postDelayed(startPreviewTask, 100);
    }

    /**
     * Notify surface has been destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Pending start and preview tasks are cancelled before release, so a queued task cannot
        // reopen the camera after its surface is gone. The recorder is reset only when it is not
        // recording.
        startRequested = false;
        removeCallbacks(previewTask);
        removeCallbacks(startPreviewTask);
        this.releaseCamera();

        if (!recorder.isRecording())
        {

            resetRecorder();
        }
        LogUtil.e("surfaceDestroyed" + this.toString(), "surfaceDestroyed222");
    }

    /**
     * 有截图请求且未暂停时启动截屏线程
     */
    @Override
    public void onStart()
    {
        // Starts a snapshot thread that was created but not yet started, provided a snapshot is
        // still requested and the view is not paused.
        if (isFlipHorizontal() && !isPaused() && snapshotThread != null
                && snapshotThread.getState() == Thread.State.NEW)
        {
            this.snapshotThread.start();
        }
    }

    @Override
    public void onPausePreview()
    {
        // Unlike surfaceDestroyed, this resets the recorder even while it is recording.
        startRequested = false;
        this.releaseCamera();
        resetRecorder();
        Log.e("forceDestoryView----", this.toString());
    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "setNewConfig------------------------>");
    }

    @Override
    public void onRelease()
    {
        // Drops the child views and the frame, holder and surface references held by this view.
        super.removeAllViews();
        frameBuffer = null;
        surfaceHolder = null;
        surfaceView = null;
    }

    @Override
    public boolean isEncoderReady()
    {
        return recorder.isEncoderReady();
    }

    @Override
    public void openOrStartPreview()
    {
    }

    @Override
    public void onRecordStart()
    {
    }
}
