/*
 * Keeps a frame number set by the caller, clamped to the current composition's range, and calls
 * its own listener list whenever the frame changes. Progress, animated fraction and duration are
 * all derived from that frame and the composition, so setComposition should come before reading
 * them.
 */
package com.rd.animation.utils;

import android.animation.ValueAnimator;

import com.rd.animation.AnimationComposition;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current frame of a composition and tells its update listeners when it moves. The
 * frame is set by the caller, not by a running clock.
 */
public class FrameAnimator extends ValueAnimator {
    /**
     * Holds the listeners that addUpdateListener stores, since that method is overridden to add
     * them here.
     */
    private final List<AnimatorUpdateListener> updateListeners = new ArrayList<>();
    private AnimationComposition composition;
    private float frame;

    @Override
    public void addUpdateListener(AnimatorUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void setComposition(AnimationComposition composition) {
        this.composition = composition;
        // Re-clamps the stored frame into the new range; the cast drops any fraction.
        setFrame((int) frame);
    }

    public void clearComposition() {
        // The frame keeps its value, and later setFrame calls are no longer clamped.
        composition = null;
    }

    /**
     * The frame is kept inside the composition's range; listeners hear every change.
     */
    public void setFrame(int frame) {
        float value = frame;
        if (composition != null) {
            // Example: with a range of 0..90, setFrame(120) stores 90.
            value = Math.max(composition.getStartFrame(), Math.min(composition.getEndFrame(), value));
        }
        // An unchanged frame notifies nobody.
        if (value == this.frame) {
            return;
        }
        this.frame = value;
        // Iterates a copy, so a listener may add listeners during the callback.
        for (AnimatorUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onAnimationUpdate(this);
        }
    }

    /**
     * 0..1 over the composition's frame range; 0 without a composition.
     */
    public float getProgress() {
        if (composition == null || composition.getDurationFrames() <= 0) {
            return 0;
        }
        // Frame 45 in a range of 0..90 gives 0.5.
        return (frame - composition.getStartFrame()) / composition.getDurationFrames();
    }

    @Override
    public float getAnimatedFraction() {
        return getProgress();
    }

    /**
     * The composition's length in ms.
     */
    @Override
    public long getDuration() {
        // Truncates the float milliseconds.
        return composition == null ? 0 : (long) composition.getDuration();
    }
}
