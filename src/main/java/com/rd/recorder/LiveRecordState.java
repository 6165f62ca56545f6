/*
 * Keeps one process-wide live file path in a static field, which reset clears to null.
 */
package com.rd.recorder;

/**
 * 直播录制状态: the file being recorded during a live session.
 */
class LiveRecordState {
    private static String liveFile;

    static void setLiveFile(String file) {
        liveFile = file;
    }

    static void reset() {
        liveFile = null;
    }
}
