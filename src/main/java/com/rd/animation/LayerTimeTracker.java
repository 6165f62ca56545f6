/*
 * Collects frame-rate samples per layer name into ValueAccumulators. It does nothing until
 * setEnabled(true) is called, because it is disabled by default. Each sample for the layer named
 * "__container" is also forwarded to every registered FloatListener.
 */
package com.rd.animation;

import android.util.Pair;

import com.rd.animation.utils.ValueAccumulator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LayerTimeTracker {
    /**
     * Orders pairs by their float value in descending order, e.g. ("a", 3) sorts before ("b", 1),
     * and equal values compare as 0.
     */
    private final Comparator<Pair<String, Float>> comparator = new Comparator<Pair<String, Float>>() {
        @Override
        public int compare(Pair<String, Float> o1, Pair<String, Float> o2) {
            float v1 = o1.second;
            float v2 = o2.second;
            if (v2 > v1) {
                return 1;
            }
            if (v1 > v2) {
                return -1;
            }
            return 0;
        }
    };
    private boolean enabled = false;
    private final Map<String, ValueAccumulator> layers = new HashMap<>();
    private final Set<FloatListener> listeners = new HashSet<>();

    public void update(String layer, float frameRate) {
        if (!enabled) {
            return;
        }
        // An accumulator is created the first time a layer name is seen; later samples for that
        // name add to the same one.
        ValueAccumulator fpsRange = layers.get(layer);
        if (fpsRange == null) {
            fpsRange = new ValueAccumulator();
            layers.put(layer, fpsRange);
        }
        fpsRange.add(frameRate);
        // Only the root container notifies the listeners
        if (layer.equals("__container")) {
            for (FloatListener listener : listeners) {
                listener.onValueChanged(frameRate);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface FloatListener {
        void onValueChanged(float value);
    }
}
