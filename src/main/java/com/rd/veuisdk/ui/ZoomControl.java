/*
 * Base layout for zoom buttons that turns a held button into repeated zoom steps and reports them
 * to a ZoomListener, either as absolute levels (discrete mode) or as direction codes (continuous
 * mode). setMode acts on a mode code (0 in, 1 out, 2 stop); in discrete mode it schedules
 * repeatRunnable, which calls setMode again, so a held button keeps stepping until
 * onButtonReleased removes the callback. The three protected image views are not assigned here, so
 * a subclass must set them before setActivated or onButtonReleased run.
 */
package com.rd.veuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;

/**
 * ZoomControl has continuous mode and discrete mode. In the discrete mode,
 * zoom changes are notified through
 * {@link ZoomListener#onZoomChanged(int)}. In the continuous mode, the
 * events are notified through
 * {@link ZoomListener#onContinuousZoom(int)}.
 */
public abstract class ZoomControl extends RelativeLayout implements Rotatable {
    private boolean continuous;
    private int zoomStep = 1;
    protected int maxZoom;
    protected int zoomValue;
    protected int orientation;

    private Handler handler = new Handler();
    private ZoomListener zoomListener;
    private int mode;

    protected ImageView zoomIconView;
    protected ImageView zoomInView;
    protected ImageView zoomOutView;

    public ZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes false as the second argument, so setMode steps again even though the mode has not
     * changed.
     */
    protected final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            setMode(mode, false);
        }
    };

    /**
     * Acts when the mode changes or when date is false; with date true the pending repeat is
     * removed first, so only one repeat chain runs. In discrete mode the next step follows after
     * 1000 / maxZoom ms, so maxZoom 10 steps every 100 ms, and maxZoom must not be 0.
     */
    private void setMode(int mode, boolean date) {
        if (this.mode != mode || !date) {
            if (date)
                handler.removeCallbacks(repeatRunnable);
            this.mode = mode;
            switch (mode) {
                case 0:
                    zoomIn();
                    break;
                case 1:
                    zoomOut();
                    break;
                case 2:
                    stopContinuousZoom();
                    break;
            }
            if (!continuous) {
                long delay = 1000 / maxZoom;
                handler.postDelayed(repeatRunnable, delay);
            }
        }
    }

    private void stopContinuousZoom() {
        if (continuous && zoomListener != null)
            zoomListener.onContinuousZoom(2);
    }

    private boolean zoomOut() {
        if (zoomValue == 0)
            return false;
        return applyZoom(zoomValue - zoomStep);
    }

    private boolean applyZoom(int newZoom) {
        if (zoomListener != null)
            if (continuous) {
                // Direction 1 means zooming out and 0 zooming in; nothing is sent once zoomValue
                // is already at that limit, and zoomValue itself stays unchanged in continuous
                // mode.
                int direction = newZoom < zoomValue ? 1 : 0;
                if ((direction == 0 && zoomValue != maxZoom)
                        || (direction == 1 && zoomValue != 0))
                    zoomListener.onContinuousZoom(direction);
            } else {
                // Discrete levels are clamped to 0..maxZoom before the listener sees them.
                if (newZoom > maxZoom)
                    newZoom = maxZoom;
                if (newZoom < 0)
                    newZoom = 0;
                zoomListener.onZoomChanged(newZoom);
                this.zoomValue = newZoom;
            }
        return true;
    }

    private boolean zoomIn() {
        if (zoomValue == maxZoom)
            return false;
        return applyZoom(zoomValue + zoomStep);
    }

    public void onButtonReleased() {
        this.zoomOutView.setPressed(false);
        stopContinuousZoom();
        if (!continuous)
            handler.removeCallbacks(repeatRunnable);

    }

    public void setZoomRatio(double zoomRatio) {
        // A ratio from 0 to 1 scales to a level, so 0.5 with maxZoom 20 gives 10.
        int value = (int) (zoomRatio * maxZoom);
        if (zoomValue != value)
            applyZoom(value);
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        requestLayout();
    }

    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    @SuppressLint("NewApi")
    @Override
    public void setActivated(boolean activated) {
        // setActivated exists only from API 11; on older versions the call is ignored.
        if (Build.VERSION.SDK_INT >= 11) {
            super.setActivated(activated);
            this.zoomInView.setActivated(activated);
            this.zoomIconView.setActivated(activated);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        int childID = getChildCount();
        for (int i = 0; i < childID; i++) {
            View child = getChildAt(i);
            if (child instanceof RotateImageView)
                ((RotateImageView) child).setOrientation(orientation);
        }
    }

    /**
     * Unlike applyZoom, this rejects out-of-range values instead of clamping them and does not
     * notify the listener.
     */
    public void setZoomValue(int value) {
        if (value < 0 || value > maxZoom)
            throw new IllegalArgumentException("Invalid zoom value:" + value);
        this.zoomValue = value;
        invalidate();
    }

    public static interface ZoomListener {
        public void onZoomChanged(int newZoom);

        public void onContinuousZoom(int delta);
    }
}
