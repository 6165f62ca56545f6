/*
 * Builds a composition from a JSON stream. The loader reads the whole stream as UTF-8 text and
 * checks the frame range. It then stores bounds, range, rate and duration through init. Next it
 * fills the precomp and image maps from "assets", and only then reads the top-level "layers". Each
 * layer gets in/out visibility keyframes and a transform whose five properties parseProperty
 * reads, with one ValueReader per value shape. The outer class only adds views on the inherited
 * state: asset sizes, and the duration in ms.
 */
package com.rd.anim;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.rd.anim.keyframe.Keyframe;
import com.rd.anim.keyframe.ScaleFactor;
import com.rd.anim.model.animatable.AnimatablePathValue;
import com.rd.anim.model.animatable.AnimatableTransform;
import com.rd.anim.model.animatable.BaseAnimatableValue;
import com.rd.anim.model.layer.Layer;
import com.rd.animation.AnimationComposition;
import com.rd.animation.ImageAssetInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A composition read from its JSON description ("w", "h", "fr", "ip", "op", "layers", "assets").
 */
public class Composition extends AnimationComposition {

    /**
     * The sizes of the image assets, by asset id.
     */
    public Map<String, AssetSize> getAssetSizes() {
        // Returns a new map, so adding or removing entries here leaves the composition's image map
        // unchanged; the values are the same objects.
        return new HashMap<String, AssetSize>(getImages());
    }

    /**
     * @param duration ms
     */
    public void setDuration(float duration) {
        // Replaces the duration computed at parse time; the frame range and frame rate are not
        // changed, so afterwards the two can disagree.
        setDurationInternal(duration);
    }

    public float getDurationMillis() {
        return getDuration();
    }

    /**
     * Static parsing helpers; callers use parse(InputStream, boolean), which turns any read or
     * JSON failure into null.
     */
    public static class CompositionLoader {
        private static final String TAG = "CompositionLoader";

        /**
         * Reads a composition; null when the stream is not a valid composition.
         *
         * @param close whether the stream is closed afterwards
         */
        public static Composition parse(InputStream stream, boolean close) {
            // Any IOException or JSONException, including the frame-range check in
            // parse(JSONObject), is logged and becomes a null result.
            try {
                return parse(new JSONObject(readText(stream)));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "parse: " + e);
                return null;
            } finally {
                // Runs on success and on failure alike; a failure while closing is ignored, so it
                // cannot replace the result.
                if (close) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        private static String readText(InputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads to end of stream in 8 KB chunks; the whole text is held in memory before JSON
            // parsing.
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes all bytes at once, so a multi-byte UTF-8 character split across two reads
            // still decodes correctly.
            return out.toString("UTF-8");
        }

        /**
         * Package-private entry that throws JSONException instead of returning null.
         */
        static Composition parse(JSONObject json) throws JSONException {
            Composition composition = new Composition();
            // fr, ip and op are required; getDouble throws JSONException when one is missing.
            float frameRate = (float) json.getDouble("fr");
            float startFrame = (float) json.getDouble("ip");
            float endFrame = (float) json.getDouble("op");
            // Rejects a zero or negative rate and an empty or reversed range, which would make the
            // duration zero or negative.
            if (frameRate <= 0 || endFrame <= startFrame) {
                throw new JSONException("invalid frame range");
            }
            // Duration in ms is frames divided by rate: ip 0, op 90 and fr 30 give 90 / 30 * 1000
            // = 3000 ms. Bounds start at the origin with the required w and h.
            composition.init(new Rect(0, 0, json.getInt("w"), json.getInt("h")), startFrame, endFrame,
                    frameRate, (endFrame - startFrame) / frameRate * 1000f);

            // assets is optional; an entry with its own layers is a precomp keyed by id, and any
            // other entry is an image asset with optional w, h, p and u.
            JSONArray assets = json.optJSONArray("assets");
            if (assets != null) {
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject asset = assets.getJSONObject(i);
                    String id = asset.getString("id");
                    JSONArray layers = asset.optJSONArray("layers");
                    if (layers != null) {
                        // Precomp layers are built with this same composition, so their in/out
                        // keyframes are measured against the top-level frame range.
                        composition.getPrecomps().put(id, parseLayers(composition, layers));
                    } else {
                        composition.getImages().put(id, new ImageAssetInfo(asset.optInt("w"),
                                asset.optInt("h"), id, asset.optString("p"), asset.optString("u")));
                    }
                }
            }
            // Top-level layers come last, and getJSONArray makes layers required.
            composition.getLayers().addAll(parseLayers(composition, json.getJSONArray("layers")));
            return composition;
        }

        /**
         * Keeps JSON order; a non-object entry throws JSONException and fails the whole parse.
         */
        private static List<Layer> parseLayers(Composition composition, JSONArray array) throws JSONException {
            List<Layer> layers = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                layers.add(parseLayer(composition, array.getJSONObject(i)));
            }
            return layers;
        }

        private static Layer parseLayer(Composition composition, JSONObject json) throws JSONException {
            // A missing or unknown ty becomes Unknown through fromCode.
            Layer.LayerType type = Layer.LayerType.fromCode(json.optInt("ty", -1));
            float timeStretch = (float) json.optDouble("sr", 1);
            // The in and out frames come pre-scaled by the time stretch.
            float inFrame = (float) json.optDouble("ip", 0) / timeStretch;
            float outFrame = (float) json.optDouble("op", 0) / timeStretch;
            // A missing or non-positive op means the layer lasts to the composition's end frame;
            // otherwise sr 2 and op 60 give an outFrame of 30.
            if (outFrame <= 0) {
                outFrame = composition.getEndFrame();
            }
            // Builds step keyframes: value 0 from frame 0 to ip when ip is above 0, value 1 from
            // ip to op, and value 0 from op onward. With ip 10 and op 50 the list is 0 over 0..10,
            // 1 over 10..50, 0 over 50..MAX.
            List<Keyframe<Float>> inOut = new ArrayList<>();
            if (inFrame > 0) {
                inOut.add(new Keyframe<Float>(composition, 0f, 0f, null, 0f, inFrame));
            }
            inOut.add(new Keyframe<Float>(composition, 1f, 1f, null, inFrame, outFrame));
            inOut.add(new Keyframe<Float>(composition, 0f, 0f, null, outFrame, Float.MAX_VALUE));

            // The name defaults to empty, refId to null and st to 0; ks is optional.
            return new Layer(composition, json.optString("nm", ""), type, json.optString("refId", null),
                    (float) json.optDouble("st", 0), inOut, parseTransform(composition, json.optJSONObject("ks")));
        }

        private static AnimatableTransform parseTransform(Composition composition, JSONObject ks) throws JSONException {
            // A layer without ks gets an empty object, so every property falls back to its default
            // value below.
            if (ks == null) {
                ks = new JSONObject();
            }
            // Rotation is read from r, or from rz when r is absent.
            JSONObject rotation = ks.has("r") ? ks.optJSONObject("r") : ks.optJSONObject("rz");
            return new AnimatableTransform(
                    new AnimatablePathValue(parseProperty(composition, ks.optJSONObject("a"), POINT, new PointF())),
                    new AnimatablePathValue(parseProperty(composition, ks.optJSONObject("p"), POINT, new PointF())),
                    new BaseAnimatableValue<>(parseProperty(composition, ks.optJSONObject("s"), SCALE, new ScaleFactor())),
                    new BaseAnimatableValue<>(parseProperty(composition, rotation, FLOAT, 0f)),
                    new BaseAnimatableValue<>(parseProperty(composition, ks.optJSONObject("o"), PERCENT, 100)));
        }

        /**
         * Turns the JSON value of a k, s or e entry into a typed value, throwing on a shape it
         * cannot read.
         */
        private interface ValueReader<T> {
            T read(Object json) throws JSONException;
        }

        /**
         * Takes a bare number or the first element of an array, so 45 and [45] both read as 45;
         * any other type throws ClassCastException, which propagates out of parse.
         */
        private static float first(Object json) throws JSONException {
            if (json instanceof JSONArray) {
                return (float) ((JSONArray) json).getDouble(0);
            }
            return ((Number) json).floatValue();
        }

        private static final ValueReader<PointF> POINT = new ValueReader<PointF>() {
            @Override
            public PointF read(Object json) throws JSONException {
                // Needs an array; a one-element array gives y 0, so [5] reads as (5, 0).
                JSONArray a = (JSONArray) json;
                return new PointF((float) a.getDouble(0), a.length() > 1 ? (float) a.getDouble(1) : 0f);
            }
        };

        private static final ValueReader<ScaleFactor> SCALE = new ValueReader<ScaleFactor>() {
            @Override
            public ScaleFactor read(Object json) throws JSONException {
                // Converts percent to a factor and uses a single value for both axes: [50] gives
                // 0.5 by 0.5, and [200, 50] gives 2 by 0.5.
                JSONArray a = (JSONArray) json;
                return new ScaleFactor((float) a.getDouble(0) / 100f,
                        (float) (a.length() > 1 ? a.getDouble(1) : a.getDouble(0)) / 100f);
            }
        };

        private static final ValueReader<Float> FLOAT = new ValueReader<Float>() {
            @Override
            public Float read(Object json) throws JSONException {
                return first(json);
            }
        };

        private static final ValueReader<Integer> PERCENT = new ValueReader<Integer>() {
            @Override
            public Integer read(Object json) throws JSONException {
                // Rounds to the nearest integer, so 99.6 reads as 100.
                return Math.round(first(json));
            }
        };

        /**
         * A property is either static ({"k": value}) or a list of keyframes ({"k": [{"t", "s",
         * "e"}, ...]}); each keyframe ends where the next one starts.
         */
        private static <T> List<Keyframe<T>> parseProperty(Composition composition, JSONObject property,
                                                           ValueReader<T> reader, T defaultValue) throws JSONException {
            // A missing property, or one without k, gives one static keyframe holding the default.
            if (property == null || !property.has("k")) {
                return Collections.singletonList(new Keyframe<T>(defaultValue));
            }
            Object k = property.get("k");
            // Animated only when k is a non-empty array whose first element is an object; a plain
            // array such as [0, 0] is a static point.
            boolean animated = k instanceof JSONArray && ((JSONArray) k).length() > 0
                    && ((JSONArray) k).get(0) instanceof JSONObject;
            if (!animated) {
                List<Keyframe<T>> list = new ArrayList<>();
                list.add(new Keyframe<T>(reader.read(k)));
                return list;
            }
            JSONArray frames = (JSONArray) k;
            List<Keyframe<T>> list = new ArrayList<>();
            // Example: [{t:0,s:[0],e:[100]},{t:30,s:[100]},{t:60}] gives 0 to 100 over 0..30 and
            // 100 to 100 over 30..60.
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frame = frames.getJSONObject(i);
                float time = (float) frame.getDouble("t");
                Keyframe<T> previous = list.isEmpty() ? null : list.get(list.size() - 1);
                if (previous != null) {
                    // Each keyframe's end frame comes from the next entry's t, and the last one
                    // keeps Float.MAX_VALUE.
                    previous.endFrame = time;
                }
                if (!frame.has("s")) {
                    // A closing keyframe only marks where the previous one ends.
                    continue;
                }
                T start = reader.read(frame.get("s"));
                // When the previous keyframe had no e, it animates toward this keyframe's s.
                if (previous != null && previous.endValue == null) {
                    previous.endValue = start;
                }
                // h 1 holds the start value; otherwise e is used if present, else null until the
                // next s or the final pass fills it.
                T end = frame.optInt("h") == 1 ? start
                        : frame.has("e") ? reader.read(frame.get("e")) : null;
                list.add(new Keyframe<T>(composition, start, end, null, time, Float.MAX_VALUE));
            }
            // Any keyframe still lacking an end value holds its start value, so no returned
            // keyframe has a null endValue.
            for (Keyframe<T> keyframe : list) {
                if (keyframe.endValue == null) {
                    keyframe.endValue = keyframe.startValue;
                }
            }
            return list;
        }
    }
}
