/*
 * Preloads image assets for timeline segments on a thread pool. The position field marks the end
 * of the range already requested. When playback comes within one window of it, the LottieThumbs
 * overlapping the next two windows are preloaded through the asset manager, and the loading flag
 * keeps background jobs from overlapping. setPaths replaces the thumb list, trims the manager's
 * cache to the given keys and reloads them.
 */
package com.rd.animation;

import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.lottie.assets.ImageAssetManager;
import com.rd.vecore.utils.internal.LottieThumb;

import java.util.ArrayList;
import java.util.List;

class PreloadHandler {
    private ImageAssetManager assetManager;
    private final int windowSize = 2800;
    private String tag = "LottiePreLoadHandler";

    private float position = 0;
    private List<LottieThumb> paths;
    private boolean loading = false;


    private void preloadRange(float beg,float end){
        List<LottieThumb> list  = findPaths(beg,end);
        int size = list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                LottieThumb data = list.get(i);
                assetManager.preload(data.getLottieKey());
            }
            list.clear();
        }
    }

    private List<LottieThumb> findPaths(float beginTime,float endTime){
        ArrayList<LottieThumb> list = new ArrayList<>();
        for (int i = 0,n = paths.size();i < n;i++){
            LottieThumb data = paths.get(i);
            // This is an overlap test, so a thumb from 1000 to 2000 matches the window 1500 to
            // 7100 even though it starts before it.
            if (data.getStart() <= endTime && data.getEnd() >= beginTime) {
                list.add(data);
            }
        }
        return list;
    }

    public void reset() {
        this.position = 0;
        preload(0.0F);
    }


    /**
     * Loads the assets of the next two windows once playback comes within one window
     * of the loaded range; near the end the start of the timeline is loaded as well.
     */
    void preload(final float nextPosition) {
        // For example, with position 0 and nextPosition 0, the check passes and position becomes
        // 5600. A request at 2000 is skipped because 5600 is not below 4800, and a request at 3000
        // passes and sets position to 8600.
        if (this.position < nextPosition + windowSize) {
            this.position = nextPosition + windowSize * 2;
            if (!loading && null!=paths) {
                loading = true;
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {
                        float startTime = nextPosition;
                        float endTime = startTime + windowSize * 2;
                        preloadRange(startTime,endTime);
                        // When the window runs past the last thumb's end, the first window of the
                        // timeline is loaded too, so the start is ready again.
                        if (paths.size() -1 >= 0 && endTime > paths.get(paths.size() -1).getEnd()) {
                            preloadRange(0, windowSize);
                        }
                        // Cleared only after both ranges have been requested, so a new job can
                        // start only after this one finishes.
                        loading = false;
                    }
                });

            }
        }
    }


    void setAssetManager(ImageAssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * The manager's cache is trimmed to the keys of loadPaths, and each of those keys is then
     * reloaded.
     */
    void setPaths(List<LottieThumb> paths,List<LottieThumb> loadPaths) {
        this.paths = paths;

        if (assetManager != null) {
            int size = loadPaths.size();
            ArrayList<String> imagePath = null;
            if (size > 0) {
                imagePath = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    imagePath.add(loadPaths.get(i).getLottieKey());
                }
                assetManager.keepOnly(imagePath);
                for (String id : imagePath) {
                    assetManager.reload(id);
                }
            } else {
                assetManager.keepOnly(imagePath);
            }
        }
    }


}
