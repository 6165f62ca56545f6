/*
 * Shows a square grid of gallery images and videos, optionally with a camera tile as the first
 * cell. setItems rebuilds the list and inserts a null entry for the camera tile when the listener
 * asks for one and hideCamera is false. getView binds a null entry as that tile. Each cell's
 * select button carries a reusable click listener that reports the bound item to the
 * SelectionListener.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.cache.GalleryImageFetcher;
import com.rd.gallery.IVideo;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.RotateImageView;
import com.rd.veuisdk.model.ImageItem;
import com.rd.veuisdk.ui.ExtImageView;
import com.rd.veuisdk.utils.TimeFormatUtils;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

public class MediaGridAdapter extends BaseAdapter {
    private Context context;
    private GalleryImageFetcher imageFetcher;
    private ArrayList<ImageItem> items;
    /**
     * When true, the camera tile is left out even if the listener requests it.
     */
    private boolean hideCamera;
    private SelectionListener listener;

    public MediaGridAdapter(Context context, GalleryImageFetcher imageFetcher, boolean hideCamera) {
        this.context = context;
        this.imageFetcher = imageFetcher;
        items = new ArrayList<>();
        this.hideCamera = hideCamera;
    }


    /**
     * Returns the raw entry, so position 0 yields null whenever a camera tile was inserted.
     */
    public ImageItem getMedia(int pos) {
        return items != null ? items.get(pos) : null;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        boolean isSelectable();

        void onItemSelected(ImageItem data);

        boolean isShowCameraItem();

    }

    /**
     * The listener must be set first, because isShowCameraItem is read here. Example: 10 items
     * with the camera tile give a count of 11, with item k at position k + 1. The entries are
     * copied into this adapter's own list, so later changes to the argument are not seen until
     * setItems runs again.
     */
    public void setItems(ArrayList<ImageItem> items) {
        this.items.clear();
        if (listener.isShowCameraItem()) {
            if (!hideCamera)
                this.items.add(null);
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Stored as the cell's tag, so findViewById runs only when a cell is inflated.
     */
    class PhotoViewHolder {
        RotateImageView thumbnail;
        ExtImageView imgPart;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        PhotoViewHolder holder = null;
        ThumbnailClickListener clickListener = null;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.select_photo_list_item, null);
            holder = new PhotoViewHolder();

            holder.thumbnail = (RotateImageView)
                    v.findViewById(R.id.ivPhotoListThumbnail);
            holder.imgPart = (ExtImageView) v.findViewById(R.id.part_add);

            holder.imgPart.setPosition(400);
            // The click listener is created once per cell and kept as the button's tag. A recycled
            // cell reuses it, and only its position is updated.
            clickListener = new ThumbnailClickListener();
            holder.imgPart.setOnClickListener(clickListener);
            ((PreviewFrameLayout) v).setAspectRatio(1);

            holder.imgPart.setTag(clickListener);
            v.setTag(holder);
        } else {
            holder = (PhotoViewHolder) v.getTag();
            clickListener = (ThumbnailClickListener) holder.imgPart.getTag();
        }
        // Must run on every bind, or a recycled cell would report the item it showed before.
        clickListener.setPosition(i);
        ImageItem item = getMedia(i);
        // The select button is shown only while the listener allows selection.
        holder.imgPart.setVisibility(listener.isSelectable() ? View.VISIBLE : View.GONE);
        TextView ivDur = (TextView) v.findViewById(R.id.ivVideoDur);
        if (item != null) {
            if (item.image.isValid()) {
                // The thumbnail's tag records which image it last showed. The image is reloaded in
                // both branches, and the tag is rewritten only when the cell now shows a different
                // image.
                if (!item.image.equals(holder.thumbnail.getTag())) {
                    imageFetcher.loadImage(item.image, holder.thumbnail);
                    holder.thumbnail.setTag(item.image);
                } else
                    imageFetcher.loadImage(item.image, holder.thumbnail);
            } else {
                // Invalid entries get a failure placeholder chosen by media type.
                if (item.image instanceof IVideo)
                    holder.thumbnail
                            .setImageResource(R.drawable.gallery_video_failed);
                else
                    holder.thumbnail
                            .setImageResource(R.drawable.gallery_image_failed);
            }

            // Only videos show a duration. For other items the text is cleared, so a recycled cell
            // does not keep an old duration.
            if (item.image instanceof IVideo) {
                ivDur.setVisibility(View.VISIBLE);
                ivDur.setText(TimeFormatUtils
                        .formatTime((int) ((IVideo) item.image).getDuration()));
            } else {
                ivDur.setVisibility(View.GONE);
                ivDur.setText(null);
            }


        } else {//摄影
            // The camera tile shows a fixed drawable and has no select button or duration. With
            // the button hidden, its click listener never reports the null entry.
            holder.imgPart.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.word_broad);
            ivDur.setVisibility(View.GONE);
        }
        return v;
    }

    class ThumbnailClickListener implements View.OnClickListener {
        private int position;

        public ThumbnailClickListener() {
            position = 0;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reports whatever entry is at the stored position. Without a listener, clicks are
            // ignored.
            if (listener != null)
                listener.onItemSelected(getMedia(position));
        }
    }
}
