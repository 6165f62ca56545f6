/*
 * Loads thumbnails through ImageResizer's worker-thread path. For IVideo items it replaces the
 * decode step with a mini video thumbnail taken from the file path given by String.valueOf. Other
 * items fall through to the subsampled file decode.
 */
package com.rd.cache;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.rd.gallery.IVideo;

/**
 * Loads gallery thumbnails: a frame for a video (an IVideo), the subsampled image otherwise.
 * The item's String.valueOf gives its file path.
 */
public class GalleryImageFetcher extends ImageResizer {

    public GalleryImageFetcher(int reqWidth, int reqHeight) {
        super(reqWidth, reqHeight);
    }

    @Override
    public void loadImage(Object data, ImageView imageView) {
        // Widens access to public; the behavior is the parent's.
        super.loadImage(data, imageView);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        if (data instanceof IVideo) {
            // Runs on the worker thread; when no frame can be extracted the result is null and the
            // view keeps its image.
            return ThumbnailUtils.createVideoThumbnail(String.valueOf(data), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return super.processBitmap(data);
    }
}
