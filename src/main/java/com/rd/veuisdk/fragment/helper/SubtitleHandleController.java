/*
 * Wires six alignment marks in a subtitle layout to one shared click listener, which passes the
 * clicked view's id to a SubtitleHandleListener. It also converts such an id into a new center
 * point for a subtitle box. Clicks are reported only after bind; getHandlePoint works on its own.
 */
package com.rd.veuisdk.fragment.helper;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import status.deovi.statusvideo.maker.R;

public class SubtitleHandleController {

    private SubtitleHandleListener listener;

    public interface SubtitleHandleListener {
        void onHandleClick(int id);
    }

    /**
     * Forwards the view id only while a listener is set, so passing null to bind makes the marks
     * do nothing when clicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onHandleClick(v.getId());
            }
        }
    };

    /**
     * Returns a center that moves the box flush with one edge or onto a middle line, keeping the
     * other axis. For bound (0.2, 0.1, 0.6, 0.3) the center is (0.4, 0.2): left gives (0.2, 0.2),
     * putting the left edge at 0, and right gives (0.8, 0.2), putting the right edge at 1. The two
     * mid ids set one coordinate to 0.5, and any other id gives (0.5, 0.5).
     */
    public PointF getHandlePoint(RectF bound, int id) {
        PointF pt = new PointF();
        if (id == R.id.ivSubtitleLeft) {
            pt.set(bound.centerX() - bound.left, bound.centerY());
        } else if (id == R.id.ivSubtitleRight) {
            pt.set(bound.centerX() + (1 - bound.right), bound.centerY());
        } else if (id == R.id.ivSubtitleTop) {
            pt.set(bound.centerX(), bound.centerY() - bound.top);
        } else if (id == R.id.ivSubtitleBottom) {
            pt.set(bound.centerX(), bound.centerY() + (1 - bound.bottom));
        } else if (id == R.id.ivSubtitleVertMid) {
            pt.set(bound.centerX(), 0.5f);
        } else if (id == R.id.ivSubtitleHoriMid) {
            pt.set(0.5f, bound.centerY());
        } else {
            pt.set(0.5f, 0.5f);
        }
        return pt;
    }

    /**
     * Replaces any earlier listener. All six views must exist in parentView, because the
     * findViewById results are used without a null check.
     */
    public void bind(View parentView, SubtitleHandleListener listener) {
        this.listener = listener;
        View leftMark = parentView.findViewById(R.id.ivSubtitleLeft);
        View rightMark = parentView.findViewById(R.id.ivSubtitleRight);
        View topMark = parentView.findViewById(R.id.ivSubtitleTop);
        View bottomMark = parentView.findViewById(R.id.ivSubtitleBottom);
        View vertMark = parentView.findViewById(R.id.ivSubtitleVertMid);
        View horiMark = parentView.findViewById(R.id.ivSubtitleHoriMid);

        leftMark.setOnClickListener(clickListener);
        rightMark.setOnClickListener(clickListener);
        topMark.setOnClickListener(clickListener);
        bottomMark.setOnClickListener(clickListener);
        vertMark.setOnClickListener(clickListener);
        horiMark.setOnClickListener(clickListener);
    }
}
