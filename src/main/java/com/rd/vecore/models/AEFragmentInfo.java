/*
 * Describes an AE composition and its layers mainly for reading. A few setters let callers mark
 * how a layer or the whole fragment is used and attach media or a path to a layer. setUseAllScene
 * and LayerInfo.setLayerType return the object itself, so calls can be chained.
 */
package com.rd.vecore.models;

import java.util.List;

/**
 * An AE fragment: a composition with its size, frame rate, duration (seconds) and layers.
 */
public interface AEFragmentInfo {

    float getDuration();

    float getFPS();

    int getWidth();

    int getHeight();

    List<LayerInfo> getLayers();

    String getVersion();

    boolean isUseAllScene();

    AEFragmentInfo setUseAllScene(boolean useAllScene);

    enum LayerType {
        UNKNOWN,
        EDIT,
        NONE_EDIT
    }

    /**
     * A time range of a layer, in seconds.
     */
    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    /**
     * A layer of the fragment; its times are in seconds.
     */
    interface LayerInfo {
        float getAsp();

        float getStartTime();

        float getEndTime();

        LayerType getLayerType();

        LayerInfo setLayerType(LayerType layerType);

        MediaObject getMediaObject();

        void setMediaObject(MediaObject mediaObject);

        String getName();

        String getPath();

        void setPath(String path);

        String getRefId();

        /**
         * The layer's time ranges, each with a start and an end in seconds.
         */
        List<TimeLine> getTimeLine();
    }
}
