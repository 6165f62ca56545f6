/*
 * Carries one frame to draw for a screenshot, fixed at construction. The default listener renders
 * that frame with the frame's own renderer when onCapture is called. It skips the frame when
 * either the frame or its renderer is null.
 */
package com.rd.recorder;

/**
 * 截图请求: the frame to draw into the screenshot surface.
 */
class ShotRequest {
    interface CaptureListener {
        void onCapture(ShotRequest request);
    }

    final RecorderFrameInfo frame;

    /**
     * Draws the request's frame with its renderer into the current surface.
     */
    CaptureListener listener = new CaptureListener() {
        @Override
        public void onCapture(ShotRequest request) {
            if (request.frame != null && request.frame.renderer != null) {
                request.frame.renderer.renderFrameData(request.frame);
            }
        }
    };

    ShotRequest(RecorderFrameInfo frame) {
        this.frame = frame;
    }
}
