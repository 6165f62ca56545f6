/*
 * Callbacks for one export: a start, repeated progress reports that can cancel the export, and an
 * end with a result code.
 */
package com.rd.vecore.listener;

/**
 * Export progress of a VirtualVideo.
 */
public interface ExportListener {
    void onExportStart();

    /**
     * @return false to cancel the export
     */
    boolean onExporting(int progress, int max);

    /**
     * @param result VirtualVideo.RESULT_SUCCESS or another non-negative value on success, a
     *               negative RESULT_ or WHAT_ code of VirtualVideo otherwise
     */
    void onExportEnd(int result);
}
