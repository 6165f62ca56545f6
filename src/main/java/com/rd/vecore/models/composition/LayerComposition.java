/*
 * Turns an AnimationComposition's layers into two lists of LayerInfoImpl. One list holds
 * background layers, which are matched by "background" in the name; the other holds numbered
 * material layers with their keyframe time ranges. The constructor passes each top-level layer to
 * addLayer, which descends into precomposition assets until a layer yields material, and uses
 * resolveName to find the image reference behind a layer. Both lists are filled only during
 * construction and kept free of duplicate names, and timeLines is then sorted by ascending maximum
 * end.
 */
package com.rd.vecore.models.composition;

import android.text.TextUtils;

import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.model.layer.Layer;
import com.rd.animation.AnimationComposition;
import com.rd.vecore.models.internal.LayerInfoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerComposition {
    private String compositionName = "LayerComposition";
    /**
     * Numbered material entries; once construction ends they are ordered by getMaxEnd ascending.
     */
    private List<LayerInfoImpl> timeLines = null;
    private List<LayerInfoImpl> backgrounds = null;
    private boolean includeNonDigit = false;

    public List<LayerInfoImpl> getTimeLines() {
        return timeLines;
    }

    public List<LayerInfoImpl> getBackgrounds() {
        return backgrounds;
    }

    /**
     * Composition duration divided by 1000, passed to every LayerInfoImpl and TimeLineImpl built
     * here; a duration of 5000 gives 5.0.
     */
    private float durationScale;

    public LayerComposition(AnimationComposition comp) {
        timeLines = new ArrayList<>();
        backgrounds = new ArrayList<>();
        // Must be set before the layer loop, because addLayer reads it for every entry it creates.
        durationScale = comp.getDuration() / 1000f;
        for (Layer layer : comp.getLayers())
            addLayer(layer);

        // Sorting runs after all layers are added, so entries found in nested precomps are ordered
        // too; since Collections.sort is stable, equal maximum ends keep their insertion order.
        Collections.sort(timeLines, new Comparator<LayerInfoImpl>() {
            @Override
            public int compare(LayerInfoImpl t0, LayerInfoImpl t1) {
                return Float.compare(t0.getMaxEnd(), t1.getMaxEnd());
            }
        });
    }

    // Collects the layer's time ranges; nested precomps are searched only when no new material was added
    private void addLayer(Layer layer) {
        // Set once any keyframe yields a new material name, even when resolveName finds no image;
        // it stops the descent into this layer's precomp children.
        boolean done=false;
        for (Keyframe tm : layer.getKeyframes()) {
            String name=layer.getName();
            // A background keeps only the first keyframe's range for each distinct name; later
            // keyframes and same-named layers add nothing.
            if (name.contains("background")) {
                boolean existed = false;
                for (LayerInfoImpl l : backgrounds) {
                    if (l.getName().equals(name)) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    LayerInfoImpl line = new LayerInfoImpl(name, layer.getRefId(), durationScale);
                    line.addTimeLine(new LayerInfoImpl.TimeLineImpl(tm.getStartProgress(), tm.getEndProgress(), durationScale));

                    backgrounds.add(line);
                }
            } else {
                // A keyframe is kept only when its start value is nonzero and its end progress is
                // at most 1.3; the cast expects startValue to hold a Float.
                if (!(((Float) tm.startValue) != 0f && tm.getEndProgress() <= 1.3f)) {
                    continue;
                }

                // Everything from the first dot is dropped, so "12.mp4" and "12.png" both map to
                // the name "12".
                if (name.contains("."))
                    name = name.substring(0, name.indexOf("."));

                if (includeNonDigit || TextUtils.isDigitsOnly(name)) {
                    boolean useThisTimeLine = false;
                    // A name already listed only grows when this keyframe ends later than its
                    // current maximum; otherwise the range is dropped.
                    for (LayerInfoImpl l : timeLines) {
                        if (l.getName().equals(name)) {
                            if (tm.getEndProgress() > l.getMaxEnd()) {
                                l.addTimeLine(new LayerInfoImpl.TimeLineImpl(tm.getStartProgress(), tm.getEndProgress(), durationScale));
                            }
                            useThisTimeLine = true;
                            break;
                        }
                    }
                    if (!useThisTimeLine) {
                        // The image reference is looked up only for the first keyframe of a new
                        // name; a null result, from a background or no image, adds no entry.
                        String videoUrl = resolveName(layer);
                        done=true;
                        if (videoUrl != null) {
                            LayerInfoImpl line = new LayerInfoImpl(name, videoUrl, durationScale);
                            line.addTimeLine(new LayerInfoImpl.TimeLineImpl(tm.getStartProgress(), tm.getEndProgress(), durationScale));
                            timeLines.add(line);
                        }
                    }
                }
            }
        }

        // Recursion goes only into precomps whose referenced assets exist, and each child is
        // handled like a top-level layer, so its names land in the same lists.
        if (done) {//找到素材
        } else if (layer.getType().equals(Layer.LayerType.PreComp)
                && layer.getAssets().findLayers(layer.getRefId()) != null) {
            for (Layer l : layer.getAssets().findLayers(layer.getRefId())) {
                addLayer(l);
            }
        }
    }

    // Returns the media path of the first image layer found, registering background layers on the way
    private String resolveName(Layer layer) {
        // The background check comes first, so a background layer registers itself without time
        // ranges and never counts as material.
        String name = layer.getName();

        if (name.contains("background")) {
            boolean existed = false;
            for (LayerInfoImpl l : backgrounds) {
                if (l.getName().equals(name)) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                backgrounds.add(new LayerInfoImpl(name, layer.getRefId(), durationScale));
            }
            return null;
        }

        // Image layers resolve to their own reference id; any other type searches its referenced
        // asset layers depth first.
        if (layer.getType().equals(Layer.LayerType.Image)) {
            return layer.getRefId();
        } else {
            if (layer.getAssets().findLayers(layer.getRefId()) != null) {
                for (Layer l : layer.getAssets().findLayers(layer.getRefId())) {
                    // A child that resolves is searched again for the return value; the
                    // duplicate-name check keeps backgrounds from being added twice by the repeat.
                    if (resolveName(l) != null) {
                        return resolveName(l);
                    }
                }
            }
        }
        return null;
    }
}
