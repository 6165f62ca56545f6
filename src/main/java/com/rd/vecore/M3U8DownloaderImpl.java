/*
 * Adapts the M3U8Downloader interface onto a native context. The constructor gets a handle from
 * nativeInit, and each public operation passes that handle to the matching static native method.
 * finalize frees the handle. The native side receives a WeakReference to this object, so it can
 * report progress through notifyFromNative without keeping the downloader alive. Progress goes to
 * the last listener set, and is dropped when no listener is set or the object has been collected.
 */
package com.rd.vecore;

import java.lang.ref.WeakReference;

class M3U8DownloaderImpl implements RdVECoreHelper.M3U8Downloader {
    private long m_lNativeContext; // handle returned by nativeInit
    private RdVECoreHelper.DownloadListener downloadListener;

    public M3U8DownloaderImpl() {
        // A weak reference lets native code call back into this instance while still letting it be
        // garbage collected; after collection, callbacks do nothing.
        m_lNativeContext = nativeInit(new WeakReference<M3U8DownloaderImpl>(this));
    }

    @Override
    public void setOnDownloadListener(RdVECoreHelper.DownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Receives the same weak reference that was given to nativeInit, and returns quietly when the
     * reference or its referent is null.
     */
    public static void notifyFromNative(Object weakThiz, int current) {
        WeakReference weakRef = (WeakReference) weakThiz;
        if (weakRef == null || weakRef.get() == null) {
            return;
        }
        if (((M3U8DownloaderImpl) weakRef.get()).downloadListener != null) {
            ((M3U8DownloaderImpl) weakRef.get()).downloadListener.onDownload(current);
        }
    }

    @Override
    public void CloseM3U8() {
        CloseM3U8(m_lNativeContext);
    }

    @Override
    public double Duration(int nIndex) {
        return Duration(m_lNativeContext, nIndex);
    }

    @Override
    public boolean IsOpened() {
        return IsOpened(m_lNativeContext);
    }

    @Override
    public boolean OpenM3U8(String strFilePath) {
        return OpenM3U8(m_lNativeContext, strFilePath);
    }

    @Override
    public boolean PlaylistEof() {
        return PlaylistEof(m_lNativeContext);
    }

    @Override
    public boolean StartDownload(String szPath, double dStart, double dEnd) {
        return StartDownload(m_lNativeContext, szPath, dStart, dEnd);
    }

    @Override
    public void StopDownload() {
        StopDownload(m_lNativeContext);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // Setting the handle to zero after release means a second finalize call cannot free
            // the native context again.
            if (m_lNativeContext != 0) {
                nativeFinalize(m_lNativeContext);
                m_lNativeContext = 0;
            }

            super.finalize();
        } catch (Throwable t) {
            super.finalize();
        }
    }

    private static native boolean IsOpened(long lContext);

    private static native boolean PlaylistEof(long lContext);

    private static native boolean StartDownload(long lContext, String szPath, double dStart, double dEnd);

    private static native boolean OpenM3U8(long lContext, String szM3U8Path);

    private static native void CloseM3U8(long lContext);

    private static native double Duration(long lContext, int nIndex);

    private static native long nativeInit(Object self);

    private static native void nativeFinalize(long lContext);

    private static native void StopDownload(long lContext);
}
