/*
 * Adds a failure callback carrying the download id and an error code.
 */
package com.rd.downfile.utils;

/**
 * Also hears of failure; code -1 is {@link DownLoadUtils#RESULT_NET_UNCONNECTED}.
 */
public interface IDownListener extends IDownFileListener {
    void onFailed(long id, int code);
}
