/*
 * Plays an AnimationComposition by building a RootLayer tree from it and driving that tree with a
 * FrameAnimator. On each animator update, assets around the current time are preloaded and the
 * progress is pushed to the layers. If setFrame or setProgress is called before a composition
 * exists, the call is queued as a CompositionListener and replayed when setComposition runs.
 * Drawing scales the composition to fit the canvas while keeping its aspect ratio. Frame effects
 * are drawn under the layers and overlay effects over them. Image assets come from an
 * ImageAssetManager that is created lazily and shared with the PreloadHandler.
 */
package com.rd.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.rd.animation.model.layer.RootLayer;
import com.rd.animation.parser.LayerModelFactory;
import com.rd.animation.utils.FrameAnimator;
import com.rd.animation.utils.MathUtils;
import com.rd.lottie.assets.ImageAssetManager;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Matrix;
import com.rd.vecore.utils.internal.LottieThumb;
import com.rd.vecore.utils.internal.RenderEffect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompositionRenderer {
    private static String tag = int.class.getSimpleName();

    private boolean mergePaths;
    private RootLayer compositionLayer;
    private ImageAssetManager assetManager;
    private String imagesFolder;
    private ImageAssetProvider imageAssetDelegate;
    private AnimationComposition composition;
    private float scale = 1f;
    private int alpha = 255;

    private final Set<Object> references = new HashSet<>();

    private final FrameAnimator animator;
    /**
     * Calls deferred until a composition is set; setComposition replays them once and then empties
     * the list.
     */
    private final ArrayList<CompositionListener> pendingListeners = new ArrayList<>();
    private boolean enabled;

    private final Matrix matrix = new Matrix();

    private Context mContext;
    private PreloadHandler mPreLoadHandler;
    private List<RenderEffect> frameEffects = new ArrayList<>();
    private List<RenderEffect> overlayEffects = new ArrayList<>();

    public CompositionRenderer(Context context){
        this.mContext=context;
        animator=new FrameAnimator();
        tag="LottieDrawable";
        mPreLoadHandler=new PreloadHandler();
        // The preload time is the animator duration times progress, e.g. 10000 × 0.25 gives 2500,
        // so assets are loaded ahead of what the layers will draw next.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (compositionLayer !=null) {
                    float progress = animator.getProgress();
                    // Preload the assets around the current playback time
                    preload(animation.getDuration() * progress);
                    compositionLayer.setProgress(progress);
                }
            }
        });
        // No composition exists yet, so this only stores the flag; on SDK levels below 19 the flag
        // stays false.
        setMergePaths(true);
    }

    private void refreshScale(){
        if (composition !=null) {
            getScale();
        }
    }
    private Context getContext(){
        return mContext;
    }

    /**
     * Creating a manager reads composition.getImages(), so a composition must be set before the
     * first call.
     */
    private ImageAssetManager getAssetManager() {
        // Drop a manager that was created for another context
        if (assetManager != null && !assetManager.hasSameContext(getContext())) {
            assetManager.recycleBitmaps();
            assetManager = null;
        }
        if (assetManager == null) {
            assetManager = new ImageAssetManager(mContext, imageAssetDelegate,
                    composition.getImages());
        }
        // The folder is re-applied on every call, so a changed imagesFolder takes effect without
        // rebuilding the manager.
        assetManager.setImagesFolder(imagesFolder);
        return assetManager;
    }


    /**
     * Replaces the whole layer tree and gives the preload handler the same manager, so preloaded
     * bitmaps land in the cache the layers read from.
     */
    private void createLayers() {
        Log.d("xxxxxxxxxx",""+composition.getLayers());
        compositionLayer=new RootLayer(this,
                LayerModelFactory.create(composition),
                composition.getLayers(),
                composition);
        mPreLoadHandler.setAssetManager(getAssetManager());
    }

    /**
     * Fit-inside factor, e.g. a 1080x1920 canvas with 540x540 bounds gives min(2.0, 3.56) = 2.0.
     */
    private float computeScale(Canvas canvas){
        return Math.min(canvas.getWidth()/
                (float)composition.getBounds().width(),
                canvas.getHeight()/
                        (float)composition.getBounds().height());
    }
    public float getScale(){
        return scale;
    }

    /**
     * Layers resolve images by id through this method; the manager is created on demand.
     */
    public ImageAssetProvider.AssetHolder getImageAsset(String id) {
        ImageAssetManager am = getAssetManager();
        if (am != null) {
            return am.get(id);
        }else {
            Log.e(tag, "getImageAsset: is null "+id );
        }
        return null;
    }

    /**
     * Rewinds the preload position to 0 and schedules a preload from the start of the timeline.
     */
    public void release() {
        if(mPreLoadHandler != null){
            mPreLoadHandler.reset();
        }
    }

    public void preload(float time){
        RootLayer.beforePreload();
        mPreLoadHandler.preload(time);
    }

    /**
     * Queued while no composition exists, because the animator has no frame range to apply the
     * value to.
     */
    public void setFrame(final int frame) {
        if (composition == null) {
            pendingListeners.add(new CompositionListener() {
                @Override
                public void onCompositionChanged(AnimationComposition composition) {
                    setFrame(frame);
                }
            });
        } else {
            animator.setFrame(frame);
        }
    }

    /**
     * Stored so that a manager created later uses it, and pushed to the current manager if one
     * exists.
     */
    public void setImageAssetDelegate(ImageAssetProvider delegate) {
        imageAssetDelegate = delegate;
        if (assetManager != null) {
            assetManager.setDelegate(delegate);
        }
    }

    public void draw(Canvas canvas) {
        if (compositionLayer ==null) {
            return;
        }
        // The user scale multiplies the fit factor, e.g. 0.5 × 2.0 draws at 1.0.
        float scale = this.scale * computeScale(canvas);
        matrix.reset();
        matrix.preScale(scale, scale);
        float progress = animator.getProgress();
        // Both effect lists get the same progress as the layers, so they stay in step with the
        // composition.
        for (RenderEffect effect : frameEffects) {
            effect.draw(canvas, progress);
        }
        compositionLayer.draw(canvas, matrix, alpha);
        for (RenderEffect effect : overlayEffects) {
            effect.draw(canvas, progress);
        }
    }

    public void setPaths(List<LottieThumb> copy, List<LottieThumb> loadPaths){

        mPreLoadHandler.setPaths(copy,loadPaths);
    }

    /**
     * When a composition is present, changing the flag rebuilds the layers so the new setting
     * takes effect.
     */
    public void setMergePaths(boolean enabled) {
        if (Build.VERSION.SDK_INT < 19) {
            Log.w(tag, ("Merge paths are not supported pre-Kit Kat."));
            return;
        }
        mergePaths = enabled;
        if (composition != null) {
            createLayers();
        }
    }

    /**
     * Returns false and changes nothing when the same instance is passed again.
     */
    public boolean setComposition(AnimationComposition comp) {
        if (composition == comp) {
            return false;
        }
        // clear() cancels playback and drops the old manager, so createLayers builds a fresh one
        // for the new composition's images.
        clear();
        composition = comp;
        createLayers();
        animator.setComposition(comp);
        // Now that a composition is set, this applies immediately instead of being queued.
        setProgress(animator.getAnimatedFraction());
        setScale(scale);
        refreshScale();
        // Iterates over a copy; replayed calls now find a composition and do not add new entries.
        Iterator<CompositionListener> it = new ArrayList<>(pendingListeners).iterator();
        while (it.hasNext()){
            CompositionListener listener = it.next();
            listener.onCompositionChanged(comp);
            it.remove();
        }
        pendingListeners.clear();
        comp.setPerformanceTrackingEnabled(enabled);
        return true;
    }
    public AnimationComposition getComposition(){
        return composition;
    }

    /**
     * Bitmaps are recycled before the manager reference is dropped, so they are freed while still
     * reachable.
     */
    public void clear() {
        recycleImageAssets();
        if (animator.isRunning()) {
            animator.cancel();
        }
        composition = null;
        compositionLayer = null;
        assetManager = null;
        animator.clearComposition();
    }
    public void recycleImageAssets() {
        if (assetManager != null) {
            assetManager.recycleBitmaps();
        }
    }

    public void setScale(float scale){
        this.scale=scale;
        refreshScale();
    }

    /**
     * Maps progress linearly onto the frame range and truncates, e.g. start 0 and end 120 with 0.5
     * gives frame 60, and 0.999 gives 119.
     */
    public void setProgress(final float progress) {
        if (composition == null) {
            pendingListeners.add(new CompositionListener() {
                @Override
                public void onCompositionChanged(AnimationComposition composition) {
                    setProgress(progress);
                }
            });
        } else {
            setFrame((int) MathUtils.lerp(composition.getStartFrame(),composition.getEndFrame(),
                    progress));
        }
    }

    public boolean isMergePaths(){
        return mergePaths;
    }


    /**
     * @param progress 0..1 of the composition
     */
    public void setTime(float progress) {
        setProgress(progress);
    }

    /**
     * Drops the cached image assets; they are fetched again when drawn.
     */
    public void flush() {
        recycleImageAssets();
    }

    /**
     * Effects drawn under (frame) and over (overlay) the composition.
     */
    public void setEffects(List<RenderEffect> frameEffects, List<RenderEffect> overlayEffects) {
        // The lists are kept as passed, so later changes to them show on the next draw; draw
        // iterates both, so they must not be null.
        this.frameEffects = frameEffects;
        this.overlayEffects = overlayEffects;
    }

    /**
     * Callback used for calls deferred until a composition arrives.
     */
    interface CompositionListener {
        void onCompositionChanged(AnimationComposition composition);
    }
}
