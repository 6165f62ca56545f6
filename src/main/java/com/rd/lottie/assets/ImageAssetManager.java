/*
 * Resolves image asset ids to AssetHolders and caches them per id under the instance lock. On a
 * miss, get calls fetch, which needs the id in the images map and then tries the delegate and the
 * images folder in turn. Failed lookups are not cached, so each later get retries them.
 * recycleBitmaps, keepOnly and reload evict entries and recycle the bitmap inside any BitmapAsset,
 * whether it was decoded here or returned by the delegate.
 */
package com.rd.lottie.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rd.animation.ImageAssetInfo;
import com.rd.animation.ImageAssetProvider;
import com.rd.xpk.editor.modal.MGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fetches and caches the image assets of a composition: from the provider's {@code getAsset}
 * (replaced assets), else its {@code getDefaultAsset}, else the image file in the images folder.
 */
public class ImageAssetManager {
    private final Context context;
    private ImageAssetProvider delegate;
    private final Map<String, ImageAssetInfo> images;
    /**
     * Keyed by asset id, and it only ever holds non-null holders.
     */
    private final Map<String, ImageAssetProvider.AssetHolder> cache = new HashMap<>();
    private String imagesFolder;

    public ImageAssetManager(Context context, ImageAssetProvider delegate, Map<String, ImageAssetInfo> images) {
        this.context = context;
        this.delegate = delegate;
        this.images = images;
    }

    /**
     * The check compares references, not equals.
     */
    public boolean hasSameContext(Context context) {
        return this.context == context;
    }

    /**
     * Recycles the cached bitmaps and forgets every asset.
     */
    public synchronized void recycleBitmaps() {
        for (ImageAssetProvider.AssetHolder holder : cache.values()) {
            recycle(holder);
        }
        cache.clear();
    }

    public void setImagesFolder(String imagesFolder) {
        // A trailing slash is added so that fetch can append the file name directly: "images"
        // becomes "images/", while null and empty are kept as they are.
        if (imagesFolder != null && !imagesFolder.isEmpty() && !imagesFolder.endsWith("/")) {
            imagesFolder += "/";
        }
        this.imagesFolder = imagesFolder;
    }

    public void setDelegate(ImageAssetProvider delegate) {
        this.delegate = delegate;
    }

    /**
     * Drops (and recycles) the cached assets whose ids are not listed; null keeps them all.
     */
    public synchronized void keepOnly(ArrayList<String> keys) {
        // A null list keeps everything, but an empty list evicts every entry.
        if (keys == null) {
            return;
        }
        // Entries are removed through the iterator, so the map can change during the walk without
        // a ConcurrentModificationException.
        Iterator<Map.Entry<String, ImageAssetProvider.AssetHolder>> it = cache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ImageAssetProvider.AssetHolder> entry = it.next();
            // ArrayList.contains scans the list, so the cost is the cache size times the list
            // size.
            if (!keys.contains(entry.getKey())) {
                recycle(entry.getValue());
                it.remove();
            }
        }
    }

    /**
     * Synchronized, so two threads that miss on the same id cannot both fetch and store it.
     */
    public synchronized ImageAssetProvider.AssetHolder get(String id) {
        ImageAssetProvider.AssetHolder holder = cache.get(id);
        if (holder == null) {
            // A null result is not stored, so a later call runs fetch again.
            holder = fetch(id);
            if (holder != null) {
                cache.put(id, holder);
            }
        }
        return holder;
    }

    /**
     * Loads the asset into the cache if it isn't there yet.
     */
    public void preload(String id) {
        get(id);
    }

    /**
     * Drops the cached asset and fetches it again.
     */
    public synchronized void reload(String id) {
        // cache.remove returns null for an id that is not cached, and recycle ignores null; the
        // new fetch happens inside the same lock.
        recycle(cache.remove(id));
        get(id);
    }

    private ImageAssetProvider.AssetHolder fetch(String id) {
        // An id missing from the map, or a null map, yields null before any source is tried.
        ImageAssetInfo info = images == null ? null : images.get(id);
        if (info == null) {
            return null;
        }
        ImageAssetProvider.AssetHolder holder = null;
        if (delegate != null) {
            // The delegate's replaced asset wins, and its default asset is asked for only when
            // that returns null.
            holder = delegate.getAsset(info);
            if (holder == null) {
                holder = delegate.getDefaultAsset(info);
            }
        }
        // The folder fallback needs setImagesFolder to have been called with non-null and the
        // asset to name a file.
        if (holder == null && imagesFolder != null && info.getFileName() != null) {
            File file = new File(imagesFolder + info.getFileName());
            if (file.exists()) {
                // decodeFile returns null for data it cannot decode, which leaves the holder null.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    holder = new BitmapAsset(bitmap);
                }
            }
        }
        return holder;
    }

    private static void recycle(ImageAssetProvider.AssetHolder holder) {
        // Only a BitmapAsset with a non-null value is recycled; GroupAsset and other holder types
        // are dropped with no release call.
        if (holder instanceof BitmapAsset && holder.getValue() != null) {
            ((Bitmap) holder.getValue()).recycle();
        }
    }

    /**
     * An asset drawn from a group of video clips.
     */
    public static class GroupAsset extends ImageAssetProvider.AssetHolder<MGroup> {
        private final MGroup group;

        public GroupAsset(MGroup group) {
            this.group = group;
        }

        @Override
        public MGroup getValue() {
            return group;
        }
    }

    /**
     * An asset drawn from a bitmap; its size is the bitmap's.
     */
    public static class BitmapAsset extends ImageAssetProvider.AssetHolder<Bitmap> {
        private final Bitmap bitmap;

        public BitmapAsset(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                // size is inherited from AssetHolder, and a null bitmap leaves it untouched.
                size.set(bitmap.getWidth(), bitmap.getHeight());
            }
        }

        @Override
        public Bitmap getValue() {
            return bitmap;
        }
    }
}
