/*
 * Shows and hides a controller view and can hide it again after a delay posted on the view's own
 * message queue. show and hide both cancel any pending hide, so only the latest show's timeout
 * counts. The player is only stored here.
 */
package com.rd.veuisdk.ui.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.Player;

/**
 * Controller overlay of {@link RdExoPlayerView}. show() makes it visible and, with a positive
 * timeout, hides it again after that many milliseconds; a timeout of 0 or less keeps it up.
 */
public class RdPlaybackControlView extends View {

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Player player;
    private int showTimeoutMs;

    public RdPlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    /** Takes effect on the next show(). */
    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Cancelling first makes a repeated show restart the timeout. With a 3000 ms timeout,
        // calls to show at 0 and at 2000 hide the view at 5000, not at 3000.
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    public void hide() {
        setVisibility(GONE);
        // Dropping the pending hide means it cannot later cut short a show that comes after this
        // hide.
        removeCallbacks(hideAction);
    }
}
