/*
 * Renders into an offscreen EGL surface on a dedicated looper thread and hands one bitmap back per
 * start. start creates an EGL helper that shares the caller's context. startThread spawns the
 * worker and blocks until its handler exists, then queues the start message, which builds the
 * surface and makes it current. The capture message queued after it calls the request listener,
 * reads the surface into a bitmap for the callback, and queues shutdown and looper stop. Those
 * release the surface and EGL helper and reset the state so a later start can run again.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.EglHelper;
import unnamed.EglOffscreenSurface;

/**
 * 摘要：在工作线程中离屏渲染并截图
 */

class EglShotPreviewer implements Runnable{

    /**
     * Guards the handoff of ready, running and handler between the calling thread and the worker.
     */
    private Object lock = new Object();
    /**
     * Written by the worker. stopThread reads it without the lock.
     */
    private volatile PreviewHandler handler;
    private boolean ready;
    private boolean running;

    private BitmapCallback callback;

    private EglHelper eglHelper;//egl处理
    private EglOffscreenSurface surface;                //simple gl surface
    private String filePath;    //文件名
    private int quality;        //质量

    public String getFilePath() {
				return filePath;
		}

		public interface BitmapCallback{ void onBitmap(Bitmap b); }

    public EglShotPreviewer(BitmapCallback callback){
        this.callback = callback;
    }

    /**
     * 初始化要渲染内容区域的宽高 (渲染区域为特效显示的宽高)
     * @param context   EGLContext对象
     * @param vwidth    渲染区域宽度
     * @param vheight   渲染区域高度
     * @param filePath  文件名字
     * @param quality 图片质量
     * @param tag  回调标识
     */
    public void start(EGLContext context, int vwidth, int vheight, String filePath, int quality,ShotRequest tag) {
        // Shutdown sets eglHelper to null, so each start after a finished capture builds a fresh
        // helper.
        if (eglHelper == null)
							eglHelper = new EglHelper(context, 0);
        startThread(new PreviewConfig(vwidth, vheight, filePath, quality));

        // Queued after the start message on the same looper, so the surface exists before the
        // capture runs.
        requestCapture(tag);
    }

    /**
     * 启动工作线程并发送预览参数
     *
     * @param config
     */
    public void startThread(PreviewConfig config) {
        synchronized (lock) {
            // A second start while running only logs and sends no config. The capture request from
            // start is still queued.
            if (running) {
                Log.w("EglShotView", "Previewer thread already running");
                return;
            }
            running = true;
            new Thread(this, "ScreenShot").start();//启动工作线程
            // The loop re-checks ready after every wake-up. Interrupts are ignored and waiting
            // continues.
            while (!ready) {
                try {
                    //阻塞方式等待
                    lock.wait();
                } catch (InterruptedException ie) {/*not expected */}
            }
            handler.sendMessage(handler.obtainMessage(0/*MSG_START*/, config));
        }
    }

    /**
     * 请求截图
     *
     * @param tag
     */
    public void requestCapture(ShotRequest tag) {
        synchronized (lock) {
            // If the worker is not ready, the request is dropped without notice.
            if (ready) {
                handler.sendMessage(handler.obtainMessage(2/*MSG_CAPTURE*/, 0, 0, tag));
            }
        }
    }


    private void cleanup() {
        releaseResources();
    }

    private void handleStart(PreviewConfig config) {
        filePath = config.filePath;
        quality = config.quality;
        createSurface(config.width, config.height);

    }

    /**
     * 创建surface
     */
    private void createSurface(int vwidiht, int vheight) {
        surface = new EglOffscreenSurface(eglHelper, vwidiht, vheight);
        // Makes the surface current on the worker thread, which is where captureFrame later reads
        // it.
        surface.makeCurrent();
    }

    /**
     * 释放渲染对象与egl资源
     */
    private void releaseResources() {
        if (surface != null) {
            surface.release();//销毁渲染对象
            surface = null;
        }
        if (eglHelper != null) {
            eglHelper.release();
            eglHelper = null;
        }
    }

    /**
     * Capture the current screen contents.  We only expect to receive a single frame.
     */
    private void handleCapture(final ShotRequest tag) {
        // With no listener, nothing is captured or delivered, but the thread is still stopped.
        if (tag.listener != null) {
            tag.listener.onCapture(tag);
            captureFrame();
        }
        stopThread();
    }

    /**
     * 释放资源并停止工作线程
     */
    public void stopThread(){
        if(handler != null){
            // Shutdown is queued before the looper stop, so the surface and EGL helper are
            // released on the worker before its loop exits.
            handler.sendMessage(handler.obtainMessage(1/*MSG_SHUTDOWN*/));
            handler.sendMessage(handler.obtainMessage(5/*MSG_STOP_LOOPER*/));
        }
    }


    private void captureFrame() {
        try {
            Bitmap b = surface.getBitmap();
            if (callback != null) {
                callback.onBitmap(b);
            }
        } catch (IOException ioe) {
            // A read failure still calls back, with a null bitmap.
            if (callback != null) {
                callback.onBitmap(null);
            }
        }
    }

    @Override
    public void run() {
        // The looper must be prepared first, because the Handler binds to the current thread's
        // looper when constructed.
        Looper.prepare();
        synchronized (lock) {
            handler = new PreviewHandler(this);//绑定handler(新线程)
            ready = true;
            lock.notify();
        }
        Looper.loop();
        // Resets the state after the loop ends, so startThread can start a new worker.
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }
    }

    public int getQuality() {
				return quality;
		}
    /**
     * 功能类
     */
    static class PreviewHandler extends Handler {//持有对象弱引用handler

        /**
         * The weak reference lets the previewer be collected. Messages that arrive after that are
         * logged and dropped.
         */
        private WeakReference<EglShotPreviewer> previewer;

        /**
         * @param texturePreviewer 预览器
         */
        public PreviewHandler(EglShotPreviewer texturePreviewer) {
            previewer = new WeakReference<>(texturePreviewer);
        }

        @Override  // runs on the worker thread
        public void handleMessage(Message msg) {
            int what = msg.what;

            Object obj = msg.obj;
            EglShotPreviewer thiz = previewer.get();
            if (thiz == null) {
                Log.w("EglShotView", "PreviewerHandler.handleMessage: Previewer is null");
                return;
            }

            switch (what) {
                case 0://MSG_START
                    thiz.handleStart((PreviewConfig) obj);
                    break;
                case 1://MSG_SHUTDOWN://释放清理了 surface 资源
                    thiz.cleanup();
                    break;
                case 2://MSG_CAPTURE:回调数据
                    thiz.handleCapture((ShotRequest) obj);
                    break;
                case 5://MSG_STOP_LOOPER
                    Looper.myLooper().quit();
                    break;
                default:
                    // An unknown message code throws on the worker thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * 预览参数
     */
    class PreviewConfig {
        int width;
        int height;
        String filePath;
        int quality;

        public PreviewConfig(int vwidth, int vheight, String vfilepath, int vquality) {
            width = vwidth;
            height = vheight;
            filePath = vfilepath;
            quality = vquality;
        }

        @Override
        public String toString() {
            return "TexturePreviewConfig [mWidth=" + width + ", mHeight=" + height + ", mfilepath=" + filePath + "]";
        }
    }
}
