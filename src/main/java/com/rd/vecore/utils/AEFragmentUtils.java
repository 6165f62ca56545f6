/*
 * Parses an AE composition from a stream into an AEFragmentInfo, either on a thread pool with a
 * listener callback or synchronously. parseAEFragment drives the work: when custom text entries
 * are given, collectTimeLines finds a time window for each replaceable image layer, and
 * shiftLayers pushes later keyframes so each window ends at its entry's end time, growing the
 * composition's duration by the same amounts. addTimeLines then walks the layer tree, descending
 * into precompositions, and groups each visible keyframe range of image layers by reference id.
 * Shifting changes the parsed keyframes in place, so it must finish before ranges are collected.
 */
package com.rd.vecore.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.anim.AssetSize;
import com.rd.anim.Composition;
import com.rd.anim.model.animatable.AnimatablePathValue;
import com.rd.anim.model.animatable.AnimatableValue;
import com.rd.anim.model.layer.Layer;
import com.rd.anim.keyframe.Keyframe;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.AECustomTextInfo;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.AETextFocusTimeLine;
import com.rd.vecore.models.internal.FragmentInfoImpl;
import com.rd.vecore.models.internal.LayerInfoImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AEFragmentUtils {
    /**
     * Receives the outcome of the asynchronous stream load: onEnd calls onLoadComplete when
     * parsing produced a result and onLoadFailed otherwise.
     */
    public interface AEFragmentListener {
        /**
         * @param aeFragmentInfo 加载完成后得到的数据对象
         */
        void onLoadComplete(AEFragmentInfo aeFragmentInfo);

        /**
         * 当加载出错时回调
         *
         * @param errorCode 错误码
         * @param message   提示消息
         */
        void onLoadFailed(int errorCode, String message);
    }

    /**
     * 遍历所有可替换的层
     */
    private static List<Layer> collectReplaceableLayers(Layer layer) {
        List<Layer> layers = new ArrayList<Layer>();

        // Only image layers whose name contains the marker "Replaceable" qualify.
        if (layer.getType().equals(Layer.LayerType.Image)) {
            if (layer.getName().contains("Replaceable"))
                layers.add(layer);
        }

        // A precomposition layer is not collected itself; its referenced sub-layers are searched
        // recursively, so results come in depth-first order.
        if (layer.getType().equals(Layer.LayerType.PreComp)) {
            List<Layer> subLayers =
                layer.getAssets().findLayers(layer.getRefId());
            if (subLayers != null) {
                for (Layer subLayer : subLayers) {
                    layers.addAll(collectReplaceableLayers(subLayer));
                }
            }
        }

        return layers;
    }

    /**
     * Builds one focus window per replaceable image layer in the whole composition, ordered by the
     * frame at which each layer becomes visible.
     */
    private static List<AETextFocusTimeLine> collectTimeLines(Composition composition) {
        List<AETextFocusTimeLine> timeLines = new ArrayList<AETextFocusTimeLine>();

        List<Layer> preLayers = new ArrayList<Layer>();
        Layer mainLayer;
        for (int i = 0; i < composition.getLayers().size(); i++) {
            // 遍历所有可替换文字的图片组合，寻找图片片段图出现的时间
            mainLayer = composition.getLayers().get(i);
            preLayers.addAll(collectReplaceableLayers(mainLayer));
        }
        // 将片段层排序
        Collections.sort(preLayers, new Comparator<Layer>() {
            @Override
            public int compare(Layer lhs, Layer rhs) {
                // The appearance frame is the start of the last keyframe whose value is 1, and a
                // layer with none sorts as if it appears at frame 0. The float difference is
                // truncated to int, so layers appearing less than one frame apart compare equal;
                // e.g. appearance frames 30 and 10 give 20, putting the second layer first.
                float lFrame, rFrame;
                lFrame = rFrame = 0f;
                for (Keyframe<Float> keyframe : lhs.getKeyframes()) {
                    if (keyframe.startValue == 1)
                        lFrame = keyframe.startFrame;
                }
                for (Keyframe<Float> keyframe : rhs.getKeyframes()) {
                    if (keyframe.startValue == 1)
                        rFrame = keyframe.startFrame;
                }
                return (int) (lFrame - rFrame);
            }
        });
        for (int i = 0; i < preLayers.size(); i++) {
            mainLayer = preLayers.get(i);
            // A window normally starts once the layer's transform settles after it appears; the
            // first window is overwritten below to start where its layer appears.
            float startFrame = findNextTime(mainLayer);
            float endFrame = 0;
            // The window ends where the next sorted layer becomes visible, while the last layer
            // uses the end frame of its own visible keyframe. With no visible keyframe the end
            // stays 0.
            if (i != preLayers.size() - 1) {
                Layer nextMainLayer = preLayers.get(i + 1);
                for (Keyframe<Float> keyframe : nextMainLayer.getKeyframes()) {
                    if (keyframe.startValue == 1)
                        endFrame = keyframe.startFrame;
                }
            } else {
                for (Keyframe<Float> keyframe : mainLayer.getKeyframes()) {
                    if (keyframe.startValue == 1)
                        endFrame = keyframe.endFrame;
                }
            }
            if (i == 0) {
                for (Keyframe<Float> keyframe : mainLayer.getKeyframes()) {
                    if (keyframe.startValue == 1)
                        startFrame = keyframe.startFrame;
                }
            }
            timeLines.add(new AETextFocusTimeLine(startFrame, endFrame));
        }

        return timeLines;
    }

    /**
     * 偏移所有层的时间
     */
    private static void shiftLayers(Layer layer, float startFrame, float offset) {

        // update keyframes
        Log.e("AEFragmentUtils", "name:" + layer.getName() + ",type:" + layer.getType() + "---------------------------");
        // Moves every keyframe boundary lying strictly after startFrame by offset, across the
        // in/out keyframes and each transform property, then recurses into precomposition
        // sub-layers. Boundaries at or before startFrame stay put, so a keyframe straddling it is
        // stretched rather than moved.
        for (Keyframe<Float> keyframe : layer.getKeyframes()) {
            if (keyframe.startFrame > startFrame) {
                keyframe.startFrame += offset;
            }
            if (keyframe.endFrame > startFrame) {
                keyframe.endFrame += offset;
            }
            Log.e("AEFragmentUtils", "inout:value:" + keyframe.startValue + ",se:" + keyframe.startFrame + "---" + keyframe.endFrame);
        }


        // position
        for (Keyframe<PointF> keyframe : layer.getTransform().getPosition().getKeyframes()) {
            if (keyframe.startFrame > startFrame) {
                keyframe.startFrame += offset;
            }
            if (keyframe.endFrame > startFrame) {
                keyframe.endFrame += offset;
            }
            Log.e("AEFragmentUtils", "ap:" + keyframe.startFrame + "---" + keyframe.endFrame);
        }

        // scale
        for (Keyframe keyframe : (List<Keyframe>) layer.getTransform().getScale().getKeyframes()) {
            if (keyframe.startFrame > startFrame) {
                keyframe.startFrame += offset;
            }
            if (keyframe.endFrame > startFrame) {
                keyframe.endFrame += offset;
            }
        }

        // rotation
        for (Keyframe keyframe : (List<Keyframe>) layer.getTransform().getRotation().getKeyframes()) {
            if (keyframe.startFrame > startFrame) {
                keyframe.startFrame += offset;
            }
            if (keyframe.endFrame > startFrame) {
                keyframe.endFrame += offset;
            }
        }

        // opacity
        for (Keyframe<Integer> keyframe : layer.getTransform().getOpacity().getKeyframes()) {
            if (keyframe.startFrame > startFrame) {
                keyframe.startFrame += offset;
            }
            if (keyframe.endFrame > startFrame) {
                keyframe.endFrame += offset;
            }
        }

        // Path keyframes are shifted only when the transform's path is an AnimatablePathValue.
        AnimatableValue<PointF, PointF> path = layer.getTransform().getPath();
        if (path instanceof AnimatablePathValue) {
            for (Keyframe<PointF> keyframe : ((AnimatablePathValue) path).getKeyframes()) {
                if (keyframe.startFrame > startFrame) {
                    keyframe.startFrame += offset;
                }
                if (keyframe.endFrame > startFrame) {
                    keyframe.endFrame += offset;
                }
            }
        }

        if (layer.getType().equals(Layer.LayerType.PreComp)) {
            List<Layer> layers =
                layer.getAssets().findLayers(layer.getRefId());
            if (layers != null) {
                for (Layer subLayer : layers) {
                    shiftLayers(subLayer, startFrame, offset);
                }
            }
        }
    }

    /**
     * 添加时间片段
     *
     * @param sizes 资源尺寸
     * @param timeLines 时间片段集合
     * @param layer 待统计的层
     * @param parentStartTime 父层的开始时间
     * @param parentEndTime 父层的结束时间
     */
    private static void addTimeLines(final Map<String, AssetSize> sizes,
                                     final List<LayerInfoImpl> timeLines, Layer layer,
                                     float parentStartTime, float parentEndTime) {

        // Asset duration in seconds, handed to every range built below.
        float totalTime = layer.getAssets().getDurationMillis() / 1000.0F;

        if (layer.getType().equals(Layer.LayerType.Image)) {
            keyframes:
            for (Keyframe<Float> keyframe : layer.getKeyframes()) {
                // Keyframes with value 0 mark hidden spans; only visible spans become ranges,
                // offset by the parent precomposition's start.
                if (keyframe.startValue.floatValue() == 0)
                    continue;
                float startFrame = keyframe.getStartProgress() + parentStartTime;
                float endFrame = keyframe.getEndProgress() + parentStartTime;

                // Ranges are grouped per reference id: a start/end pair already stored for that id
                // is skipped, a new pair is appended to the existing entry, and only an unseen id
                // creates a new entry.
                for (LayerInfoImpl timeLine : timeLines) {
                    if (timeLine.getRefId().equals(layer.getRefId())) {
                        for (AEFragmentInfo.TimeLine subTimeLine : timeLine.getTimeLine()) {
                            LayerInfoImpl.TimeLineImpl subTimeLineImpl = (LayerInfoImpl.TimeLineImpl) subTimeLine;
                            if (subTimeLineImpl.getStart() == startFrame
                                    && subTimeLineImpl.getEnd() == endFrame) {
                                continue keyframes;
                            }
                        }
                        timeLine.addTimeLine(new LayerInfoImpl.TimeLineImpl(
                            startFrame, endFrame, totalTime));
                        continue keyframes;
                    }
                }
                LayerInfoImpl timeLine = new LayerInfoImpl(
                    layer.getName(), layer.getRefId(), totalTime);
                timeLine.addTimeLine(new LayerInfoImpl.TimeLineImpl(
                    startFrame, endFrame, totalTime));

                // The aspect rectangle is set only when the asset sizes know this reference id.
                AssetSize compoSize = sizes.get(layer.getRefId());
                if (compoSize != null) {
                    timeLine.setAspect(new RectF(0, 0, compoSize
                        .getWidth(), compoSize.getHeight()));
                }

                timeLines.add(timeLine);
            }
        } else if (layer.getType().equals(Layer.LayerType.PreComp)) {
            // A precomposition's window comes from its last visible keyframe, and its start
            // becomes the base added to every child range; with no visible keyframe the base is 0.
            float compoStart, compoEnd;
            compoStart = compoEnd = 0;
            for (Keyframe<Float> keyframe : layer.getKeyframes()) {
                if (keyframe.startValue.floatValue() == 0)
                    continue;
                compoStart = keyframe.getStartProgress();
                compoEnd = keyframe.getEndProgress();
            }

            List<Layer> layers =
                layer.getAssets().findLayers(layer.getRefId());
            if (layers != null) {
                for (Layer subLayer : layers) {
                    addTimeLines(sizes, timeLines, subLayer, compoStart,
                        compoEnd);
                }
            }
        }
    }

    public static void load(final InputStream stream,
                            final AEFragmentListener listener) throws InvalidArgumentException {
        if (stream == null)
            throw new InvalidArgumentException("null stream");

        try {
            // Parsing runs in onBackground and the listener is called from onEnd, so the stream
            // must stay open until the task finishes. A null result or any parsing exception is
            // reported as RESULT_EDITOR_NO_MEDIA; only failure to schedule the task surfaces as an
            // exception.
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                AEFragmentInfo result;
                private String errorMessage;
                private int errorCode;

                @Override
                public void onBackground() {
                    try {
                        result = parseAEFragment(stream, null);
                        if (result == null) {
                            errorCode = VirtualVideo.RESULT_EDITOR_NO_MEDIA;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = VirtualVideo.RESULT_EDITOR_NO_MEDIA;
                        errorMessage = "Invalid AE fragment.";
                    }
                }

                @Override
                public void onEnd() {
                    if (result != null)
                        listener.onLoadComplete(result);
                    else listener.onLoadFailed(errorCode, errorMessage);
                }
            });
        } catch (Exception e) {
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    public static void load(String filename, AEFragmentListener listener)
        throws InvalidArgumentException {
        try {
            load(new FileInputStream(filename), listener);
        } catch (IOException e) {
            // A file that cannot be opened is reported through the listener as
            // RESULT_CORE_ERROR_UNKNOWN instead of thrown; with a null listener that failure goes
            // unreported.
            if (listener != null)
                listener.onLoadFailed(VirtualVideo.RESULT_CORE_ERROR_UNKNOWN,
                    e.getMessage());
        }
    }

    /**
     * 同步加载一个AE片段
     */
    public static AEFragmentInfo loadSync(InputStream stream)
        throws InvalidArgumentException {
        return loadSync(stream, null);
    }

    /**
     * 同步加载一个AE片段
     *
     * @param customTextInfoList 自定义文字信息列表
     */
    public static AEFragmentInfo loadSync(InputStream stream, List<AECustomTextInfo> customTextInfoList)
        throws InvalidArgumentException {
        if (stream == null)
            throw new InvalidArgumentException("null stream");

        // Any failure, including the null-result exception thrown just below, is caught and
        // rethrown as a new InvalidArgumentException, so callers see one error type.
        try {
            AEFragmentInfo result = parseAEFragment(stream, customTextInfoList);
            if (result == null)
                throw new InvalidArgumentException("Invalid AE fragment.");
            else
                return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }
    }

    public static AEFragmentInfo loadSync(String filename)
        throws InvalidArgumentException {
        return loadSync(filename, null);
    }

    public static AEFragmentInfo loadSync(String filename, List<AECustomTextInfo> customTextInfoList)
        throws InvalidArgumentException {
        FileInputStream stream = null;

        // The stream is opened and closed within this call; a missing file becomes an
        // InvalidArgumentException carrying the IO message.
        try {
            stream = new FileInputStream(filename);
            return loadSync(stream, customTextInfoList);
        } catch (IOException e) {
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回层显示后最早结束的变换关键帧时间
     */
    private static float findNextTime(Layer layer) {
        // Collects the end frames of transform keyframes that end after the layer appears and
        // returns the smallest. E.g. a layer appearing at frame 20 with position keyframes ending
        // at 15 and 40 and a scale keyframe ending at 35 gives 35.
        List<Float> times = new ArrayList<Float>();
        // Appearance frame: start of the last keyframe whose value is 1, or 0 if there is none.
        float startFrame = 0;
        for (Keyframe<Float> keyframe : layer.getKeyframes()) {
            if (keyframe.startValue == 1)
                startFrame = keyframe.startFrame;
        }
        // position
        for (Keyframe<PointF> keyframe : layer.getTransform()
            .getPosition().getKeyframes()) {
            if (keyframe.endFrame > startFrame) {
                times.add(keyframe.endFrame);
            }
        }
        // scale
        for (Keyframe keyframe : (List<Keyframe>) layer.getTransform()
            .getScale().getKeyframes()) {
            if (keyframe.endFrame > startFrame) {
                times.add(keyframe.endFrame);
            }
        }
        // rotation
        for (Keyframe keyframe : (List<Keyframe>) layer.getTransform()
            .getRotation().getKeyframes()) {
            if (keyframe.endFrame > startFrame) {
                times.add(keyframe.endFrame);
            }
        }
        // opacity
        for (Keyframe<Integer> keyframe : layer.getTransform()
            .getOpacity().getKeyframes()) {
            if (keyframe.endFrame > startFrame) {
                times.add(keyframe.endFrame);
            }
        }
        // path
        AnimatableValue<PointF, PointF> path = layer.getTransform()
            .getPath();
        if (path instanceof AnimatablePathValue) {
            for (Keyframe<PointF> keyframe : ((AnimatablePathValue) path)
                .getKeyframes()) {
                if (keyframe.endFrame > startFrame) {
                    times.add(keyframe.endFrame);
                }
            }
        }
        // A layer whose transform no longer moves once shown takes the frame where it appears.
        return times.isEmpty() ? startFrame : Collections.min(times);
    }

    private static AEFragmentInfo parseAEFragment(InputStream stream, List<AECustomTextInfo> customTextInfoList) {
        Composition composition = Composition.CompositionLoader
            .parse(stream, true);
        // A null composition makes this return null, which both load paths report as an invalid
        // fragment.
        if (composition != null) {
            FragmentInfoImpl result = new FragmentInfoImpl(
                composition);
            List<LayerInfoImpl> layers = new ArrayList<LayerInfoImpl>();
            // Without custom text entries the timing is reported as parsed; with them each window
            // is stretched first.
            if (customTextInfoList != null) {
                List<AETextFocusTimeLine> timeLines = collectTimeLines(composition);
                // Only the first min(entries, windows) pairs are used; surplus entries or windows
                // are left untouched.
                int length = customTextInfoList.size() < timeLines.size() ? customTextInfoList.size() : timeLines.size();
                float newDuration = 0;
                for (int j = 0; j < length; j++) {
                    AETextFocusTimeLine timeLine = timeLines.get(j);
                    // The offset moves the window's end to the entry's end time converted to
                    // frames, plus one. At 25 fps an end time of 4 gives frame 100, and a window
                    // ending at frame 80 gets offset 21, so it then ends at 101; a negative offset
                    // shrinks the window.
                    float offset = customTextInfoList.get(j).getEndTime() * composition.getFrameRate() - timeLine.getEndFrame() + 1;
                    newDuration += offset;
                    float startFrame = timeLine.getStartFrame();
                    // All top-level layers are shifted so every keyframe after this window's start
                    // moves together.
                    for (Layer layer : composition.getLayers()) {
                        shiftLayers(layer, startFrame, offset);
                    }
                    // Later windows use the same strictly-after rule as the keyframes so window
                    // j+1 still matches the shifted layers; this window's end moves too, but its
                    // start does not.
                    for (AETextFocusTimeLine tf : timeLines) {
                        if (tf.getStartFrame() > startFrame) {
                            tf.setStartFrame(tf.getStartFrame() + offset);
                        }
                        if (tf.getEndFrame() > startFrame) {
                            tf.setEndFrame(tf.getEndFrame() + offset);
                        }
                    }
                }
                // The duration grows by the sum of all offsets.
                composition.setDuration(composition.getDuration() + newDuration);
            }
            // Ranges are collected only after every shift so they reflect the new timing.
            for (Layer layer : composition.getLayers())
                addTimeLines(composition.getAssetSizes(), layers, layer, 0, 0);
            result.setLayers(layers);
            return result;
        }
        return null;
    }
}
