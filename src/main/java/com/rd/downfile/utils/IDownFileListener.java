/*
 * Download callbacks keyed by download id: progress in percent, then either finished with the file
 * path or canceled.
 */
package com.rd.downfile.utils;

/**
 * Callbacks of DownLoadUtils, on the main thread.
 */
public interface IDownFileListener {
    void onProgress(long id, int percent);

    void Finished(long id, String path);

    void Canceled(long id);
}
