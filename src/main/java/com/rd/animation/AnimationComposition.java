/*
 * Holds a parsed composition's bounds, frame range, rate, duration and layer collections. It
 * implements AnimationTimeline so that keyframes measure progress against its range. A subclass
 * fills it: init sets the scalar values, then the loader adds to the live collections returned by
 * getLayers, getPrecomps and getImages. A LayerTimeTracker collects per-layer draw times when
 * tracking is enabled.
 */
package com.rd.animation;

import android.graphics.Rect;

import com.rd.anim.AnimationTimeline;
import com.rd.anim.model.layer.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed composition as the renderer sees it: bounds, frame range, frame rate, the top-level
 * layers, the precomps by asset id and the image assets by id. Keyframe progress is measured
 * against its frame range.
 */
public class AnimationComposition implements AnimationTimeline {
    /**
     * Final and copied into by init, so the Rect handed out by getBounds is always this same
     * object.
     */
    private final Rect bounds = new Rect();
    private float startFrame;
    private float endFrame;
    private float frameRate;
    /**
     * In ms; set by init from the frame range or later by setDurationInternal, and never
     * recomputed from the frames.
     */
    private float duration;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, List<Layer>> precomps = new HashMap<>();
    private final Map<String, ImageAssetInfo> images = new HashMap<>();
    private final LayerTimeTracker layerTimeTracker = new LayerTimeTracker();

    /**
     * @param duration in ms
     */
    protected void init(Rect bounds, float startFrame, float endFrame, float frameRate, float duration) {
        // Copies the values, so the caller may reuse its own Rect.
        this.bounds.set(bounds);
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
        this.duration = duration;
    }

    public Rect getBounds() {
        // The live Rect, not a copy; changing it changes the composition.
        return bounds;
    }

    /**
     * @return ms
     */
    public float getDuration() {
        return duration;
    }

    /**
     * @param duration ms
     */
    protected void setDurationInternal(float duration) {
        this.duration = duration;
    }

    public float getFrameRate() {
        return frameRate;
    }

    @Override
    public float getStartFrame() {
        return startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    @Override
    public float getDurationFrames() {
        // Used as a divisor in progress math; the loader ensures it is positive.
        return endFrame - startFrame;
    }

    public List<Layer> getLayers() {
        // The live list; the loader appends to it directly.
        return layers;
    }

    public Map<String, ImageAssetInfo> getImages() {
        return images;
    }

    protected Map<String, List<Layer>> getPrecomps() {
        return precomps;
    }

    /**
     * The layers of the precomp asset with this id, or null.
     */
    public List<Layer> findLayers(String refId) {
        // Null when no precomp has this id, including when refId is null.
        return precomps.get(refId);
    }

    public LayerTimeTracker getLayerTimeTracker() {
        return layerTimeTracker;
    }

    public void setPerformanceTrackingEnabled(boolean enabled) {
        layerTimeTracker.setEnabled(enabled);
    }
}
