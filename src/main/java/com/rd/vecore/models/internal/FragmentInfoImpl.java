/*
 * Wraps an animation composition as fragment info: width and height come from its bounds, duration
 * and frame rate from the composition itself. setLayers stores the layers sorted by earliest
 * timeline start and fills in a type for untyped ones. classifyLayers must run afterwards to split
 * them into editable and fixed lists. Every list getter returns a copy.
 */
package com.rd.vecore.models.internal;

import com.rd.animation.AnimationComposition;
import com.rd.vecore.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentInfoImpl implements AEFragmentInfo {

    /**
     * wrapped composition
     */
    private AnimationComposition composition;
    private List<AEFragmentInfo.LayerInfo> layers;
    private int width, height;
    private List<LayerInfoImpl> editableLayers;
    private List<LayerInfoImpl> noneEditLayers;
    private String infoTag = "AEFragmentInfoImpl";
    private boolean useAllScene;


    /**
     * Create fragment info from a composition
     *
     * @param composition the wrapped composition
     */
    public FragmentInfoImpl(AnimationComposition composition) {
        editableLayers = new ArrayList<>();
        noneEditLayers = new ArrayList<>();
        layers = new ArrayList<>();

        this.composition = composition;
        // Width and height are copied as ints here, so later changes to the bounds do not show.
        this.width = composition.getBounds().width();
        this.height = composition.getBounds().height();

    }

    public AnimationComposition getComposition() {
        return composition;
    }

    public List<LayerInfoImpl> getEditableLayers() {
        List<LayerInfoImpl> ret = new ArrayList<>();
        ret.addAll(editableLayers);

        return ret;
    }

    public void setLayers(List<LayerInfoImpl> layers) {
        // The old list is emptied even when the new one is null or empty.
        this.layers.clear();
        if (layers == null || layers.size() <= 0)
            return;
        for (AEFragmentInfo.LayerInfo layerInfo : layers) {
            // An untyped layer whose name contains a background marker becomes fixed; all other
            // untyped layers become editable, and typed layers keep their type.
            if (layerInfo.getLayerType() == LayerType.UNKNOWN)
                layerInfo.setLayerType(layerInfo.getName().contains("background") || layerInfo.getName().contains("背景") ? LayerType.NONE_EDIT : LayerType.EDIT);
        }
        // Sorts the caller's own list in place with LayerInfoImpl.compareTo before copying it in.
        Collections.sort(layers);
        this.layers.addAll(layers);
    }

    public float getAspectRatio() {
        // Float division: 1280 by 720 gives about 1.78, and a zero height yields infinity or NaN.
        return width * 1.0f / height;
    }

    @Override
    public float getDuration() {
        // Divides the composition's duration by 1000, so 2500 becomes 2.5.
        return composition.getDuration() / 1000f;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public List<LayerInfo> getLayers() {
        List<LayerInfo> ret = new ArrayList<>();
        ret.addAll(this.layers);

        return ret;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    public void classifyLayers() {
        editableLayers.clear();
        noneEditLayers.clear();
        // Layers of any type other than NONE_EDIT or EDIT go into neither list. The casts hold
        // because setLayers accepts only LayerInfoImpl.
        for (LayerInfo layer : layers) {
            if (layer.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) layer);
            } else if (layer.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) layer);
            }
        }
    }

    @Override
    public AEFragmentInfo setUseAllScene(boolean bUseAllScene) {
        this.useAllScene = bUseAllScene;
        // Returns this so calls can be chained.
        return this;
    }


    public List<LayerInfoImpl> getNoneEditableLayers() {
        List<LayerInfoImpl> ret = new ArrayList<>();
        ret.addAll(noneEditLayers);

        return ret;
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{" +
                "mLottieComposition=" + composition +
                ", mListLayerinfo=" + layers +
                ", width=" + width +
                ", height=" + height +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }
}
