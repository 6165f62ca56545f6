/*
 * Places one animation fragment at a start time on a timeline and drives its composition renderer.
 * The visible duration can be clipped below the fragment's own duration, and the ratio between the
 * two scales the time passed to the renderer. Groups, audio, effects and asset lists are collected
 * here. initRenderer must run before applyEffects, and render, flush and finish do nothing until
 * it has. finish converts the asset spans from seconds to milliseconds before handing them over.
 */
package com.rd.vecore.models.internal;

import android.content.Context;

import com.rd.animation.CompositionRenderer;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.utils.internal.LottieThumb;
import com.rd.vecore.utils.internal.RenderEffect;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTimeLine implements RenderableTimeLine{

    /**
     * wrapped fragment info
     */
    public final FragmentInfoImpl fragmentInfo;

    /**
     * start time of this fragment on the timeline
     */
    private final float startTime;

    /**
     * Length this fragment occupies on the timeline; durationRatio equals it divided by the
     * fragment's full duration.
     */
    private float clippedDuration;
    private float durationRatio = 1;

    //Objects need to render
    private List<MGroup> groups;
    private List<AudioObject> audioObjects;
    private List<RenderEffect> frameEffects;
    private List<RenderEffect> overlayEffects;
    private final List<LottieThumb> replaceItems = new ArrayList<>();
    private final List<LottieThumb> extraItems = new ArrayList<>();
    private boolean overlapVideo;

    private CompositionRenderer renderer;

    private String infoTag = "AEFragTimeLineInfo";
    private boolean visible;
    public final boolean fullScene;
    /**
     * Whether the replaceable layers are read from the composition itself (numbered layers)
     * rather than from the fragment's layer list.
     */
    public boolean useComposition;

    public FragmentTimeLine(FragmentInfoImpl fragmentInfo, float start, float clippedDuration, boolean fullScene) {
        this.fullScene = fullScene;
        this.fragmentInfo = fragmentInfo;
        this.startTime = start;

        this.groups = new ArrayList<>();
        this.frameEffects = new ArrayList<>();
        this.overlayEffects = new ArrayList<>();
        this.audioObjects = new ArrayList<>();

        // Example: a 4 s fragment clipped to 3 gives duration 3 and ratio 0.75. A clip of 6 is
        // capped to 4 with ratio 1, and zero or negative keeps the full duration with ratio 1.
        if (clippedDuration > 0) {
            float fragDuration = getFragmentDuration();
            this.clippedDuration = Math.min(clippedDuration, fragDuration);
            durationRatio = this.clippedDuration / fragDuration;
        } else this.clippedDuration = getFragmentDuration();
    }

    @Override
    public float getDuration() {
        return clippedDuration;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * release all resources
     */
    public void release() {
        groups.clear();
        frameEffects.clear();
        overlayEffects.clear();

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    public float getFragmentDuration() {
        return fragmentInfo.getDuration();
    }

    /**
     * Get the wrapped fragment info
     *
     * @return fragment info
     */
    public AEFragmentInfo getFragmentInfo() {
        return fragmentInfo;
    }


    /**
     * Set the playback ratio
     *
     * @param radio playback ratio
     */
    public FragmentTimeLine setDurationRatio(float radio) {
        durationRatio = radio;
        // The ratio is not bounded, so 1.5 on a 4 s fragment makes the duration 6.
        clippedDuration = durationRatio * getFragmentDuration();
        return this;
    }

    /**
     * init renderer
     */
    public void initRenderer(Context context) {
        // Created once; later calls keep the first renderer and its composition.
        if (renderer == null) {
            renderer = new CompositionRenderer(context);
            renderer.setComposition(fragmentInfo.getComposition());
        }
    }

    @Override
    public void render(Canvas canvas, float currentTime) {
        if (renderer != null) {
            // Time is scaled by the ratio: with ratio 0.75, a time of 2 draws the composition at
            // 1.5.
            renderer.setTime(currentTime * durationRatio);
            renderer.draw(canvas);
        }
    }

    public void addAudioObject(AudioObject a) {
        audioObjects.add(a);
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * clear render cache
     */
    public void flush() {
        if (renderer != null)
            renderer.flush();
    }

    public CompositionRenderer getRenderer() {
        return renderer;
    }

    public List<RenderEffect> getFrameEffects() {
        return frameEffects;
    }

    public void clearGroupsAndAudio() {
        this.groups.clear();
        this.audioObjects.clear();
        // Also hides the fragment until setVisible(true) is called again.
        setVisible(false);
    }

    @Override
    public float getEndTime() {
        // Uses the clipped duration, so clipping or a ratio change moves the end.
        return startTime + getDuration();
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    public void applyEffects() {
        // Requires initRenderer first, because the renderer is used without a null check.
        renderer.setEffects(frameEffects,overlayEffects);
    }

    public List<RenderEffect> getOverlayEffects() {
        return overlayEffects;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    /**
     * The replaceable assets with their media or files, spans in seconds.
     */
    public List<LottieThumb> getReplaceItems() {
        return replaceItems;
    }

    /**
     * The fixed (background) assets with their files, spans in seconds.
     */
    public List<LottieThumb> getExtraItems() {
        return extraItems;
    }

    /**
     * Empties the asset lists and the groups and audio before they are filled again.
     */
    public void prepareAssets() {
        // Groups and audio are cleared too, so everything must be added again after this call.
        replaceItems.clear();
        extraItems.clear();
        groups.clear();
        audioObjects.clear();
    }

    /**
     * Hands the filled assets to the renderer, spans in ms, for preloading.
     */
    public void finish() {
        // Without a renderer the collected assets stay here and are not passed on.
        if (renderer == null) {
            return;
        }
        List<LottieThumb> all = new ArrayList<>();
        List<LottieThumb> replaced = new ArrayList<>();
        // Replaceable assets go into both lists and fixed ones only into the full list. Each is a
        // converted copy, so the stored items keep their seconds.
        for (LottieThumb item : replaceItems) {
            LottieThumb ms = toMillis(item);
            all.add(ms);
            replaced.add(ms);
        }
        for (LottieThumb item : extraItems) {
            all.add(toMillis(item));
        }
        renderer.setPaths(all, replaced);
    }

    private static LottieThumb toMillis(LottieThumb item) {
        // Keeps the media object when present and the file otherwise; a 1.5..3 s span becomes
        // 1500..3000.
        return item.getMediaObject() != null
                ? new LottieThumb(item.getStart() * 1000, item.getEnd() * 1000, item.getLottieKey(), item.getMediaObject())
                : new LottieThumb(item.getStart() * 1000, item.getEnd() * 1000, item.getLottieKey(), item.getFile());
    }

    /**
     * Set when video layers of this fragment overlap in time.
     */
    public void setOverlapVideo(boolean overlapVideo) {
        this.overlapVideo = overlapVideo;
    }

}
