/*
 * Walks a composition's layers at the progress last set and collects the visible image layers. It
 * descends into visible precomp layers through their refId. draw gathers those layers, looks up
 * each asset through the renderer and fetches its value. It then reports the elapsed milliseconds
 * to the composition's LayerTimeTracker under the root model's name. setProgress must come before
 * draw for the walk to use the current time.
 */
package com.rd.animation.model.layer;

import com.rd.anim.model.layer.Layer;
import com.rd.animation.AnimationComposition;
import com.rd.animation.CompositionRenderer;
import com.rd.animation.ImageAssetProvider;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of a composition's layer tree. At each progress it finds the image layers that are
 * shown (inside precomps too) and asks the renderer for their assets.
 */
public class RootLayer {
    private final CompositionRenderer renderer;
    private final Layer model;
    private final List<Layer> layers;
    private final AnimationComposition composition;
    /**
     * A fraction of the composition, 0 until setProgress is called.
     */
    private float progress;

    public RootLayer(CompositionRenderer renderer, Layer model, List<Layer> layers,
                     AnimationComposition composition) {
        this.renderer = renderer;
        this.model = model;
        this.layers = layers;
        this.composition = composition;
    }

    /**
     * Called before assets are preloaded; the layers keep no asset state of their own.
     */
    public static void beforePreload() {
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * The image layers shown at the current progress, outermost first.
     */
    public List<Layer> getVisibleImageLayers() {
        // Built afresh on each call, in depth-first order.
        List<Layer> result = new ArrayList<>();
        collect(layers, progress, result);
        return result;
    }

    private void collect(List<Layer> list, float at, List<Layer> out) {
        // Null when a precomp's refId matches no asset.
        if (list == null) {
            return;
        }
        for (Layer layer : list) {
            // A hidden precomp hides all of its children.
            if (!layer.isVisibleAt(at)) {
                continue;
            }
            if (layer.getType() == Layer.LayerType.Image) {
                out.add(layer);
            } else if (layer.getType() == Layer.LayerType.PreComp && layer.getAssets() != null) {
                // Precomp children count their frames from the precomp layer's start frame.
                float local = at - layer.getStartFrame() / composition.getDurationFrames();
                // Shifts progress by st over the composition's frame count: at 0.5, with st 30 and
                // a 90-frame range, the children are checked at 0.5 - 30/90 ≈ 0.167.
                collect(layer.getAssets().findLayers(layer.getRefId()), local, out);
            }
        }
    }

    public void draw(Canvas canvas, Matrix matrix, int alpha) {
        long begin = System.nanoTime();
        // With alpha 0 no assets are fetched, but the time is still recorded.
        if (alpha > 0) {
            for (Layer layer : getVisibleImageLayers()) {
                ImageAssetProvider.AssetHolder asset = renderer.getImageAsset(layer.getRefId());
                if (asset != null) {
                    asset.getValue();
                }
            }
        }
        // Converts nanoseconds to milliseconds: 2,500,000 ns gives 2.5.
        composition.getLayerTimeTracker().update(model.getName(), (System.nanoTime() - begin) / 1000000f);
    }
}
