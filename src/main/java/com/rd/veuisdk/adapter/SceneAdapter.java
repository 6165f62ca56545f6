/*
 * Backs the draggable scene grid with an in-memory list of Scene objects and a checked index. Each
 * cell is an ExtListItemView whose thumbnail is decoded from the scene's first media on every
 * getView. DraggableAddGridView reports moves through onItemMoved as they happen; that method
 * reorders the list and keeps the checked index on the same scene. The redraw waits until
 * onDragEnd.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.ui.DraggableAddGridView;
import com.rd.veuisdk.ui.ExtListItemView;

import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * The scenes of the scene strip, one thumbnail (R.id.ivItemExt) each; the checked one is drawn
 * selected. A drop moves the scene in this list.
 */
public class SceneAdapter extends DraggableAddGridView.DragAdapter {
    public interface SceneListener {
        void onDeleteClick(int position);

        boolean isSpecialScene(int position);
    }

    private final Context context;
    private final ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * An index into scenes, where -1 marks no cell. onItemMoved keeps it pointing at the same
     * scene.
     */
    private int checked = -1;
    private SceneListener sceneListener;

    public SceneAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
    }

    public void setSceneListener(SceneListener listener) {
        sceneListener = listener;
    }

    public void addScene(Scene scene) {
        scenes.add(scene);
        notifyDataSetChanged();
    }

    public void insertScene(int index, Scene scene) {
        scenes.add(index, scene);
        notifyDataSetChanged();
    }

    public void removeScene(Scene scene) {
        // Removes the first equal scene. An absent scene changes nothing, but the redraw still
        // runs.
        scenes.remove(scene);
        notifyDataSetChanged();
    }

    /**
     * -1 checks none.
     */
    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scenes.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public Scene getItem(int position) {
        return position >= 0 && position < scenes.size() ? scenes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow places and not scenes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExtListItemView item;
        // Only views of the expected type are reused; anything else is replaced by a new cell.
        if (convertView instanceof ExtListItemView) {
            item = (ExtListItemView) convertView;
        } else {
            item = new ExtListItemView(context, null);
            item.setId(R.id.ivItemExt);
        }
        // The thumbnail is decoded again on every call, on the calling thread.
        item.setBitmap(thumbnail(getItem(position)));
        item.setSelected(position == checked);
        return item;
    }

    private Bitmap thumbnail(Scene scene) {
        // A missing scene, or one with no media, gives null and leaves the cell without a picture.
        if (scene == null || scene.getAllMedia().isEmpty()) {
            return null;
        }
        MediaObject media = scene.getAllMedia().get(0);
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            // Videos get a MINI_KIND frame thumbnail from the platform; every other type is
            // decoded as an image file.
            return ThumbnailUtils.createVideoThumbnail(media.getMediaPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes 1000x750.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(media.getMediaPath(), options);
    }

    @Override
    public void onItemMoved(int from, int to) {
        // No-op and out-of-range moves are ignored, so a stray drag index cannot throw.
        if (from == to || from < 0 || from >= scenes.size() || to < 0 || to >= scenes.size()) {
            return;
        }
        // Removing then adding puts the scene at index to in the final list. For example,
        // [A,B,C,D] moved from 1 to 3 gives [A,C,D,B].
        scenes.add(to, scenes.remove(from));
        // Keeps checked on the same scene: the moved scene takes to, and scenes in between shift
        // one place against the move. With checked 2 (C) and a move from 1 to 3, C lands at 1.
        if (checked == from) {
            checked = to;
        } else if (from < checked && checked <= to) {
            checked--;
        } else if (to <= checked && checked < from) {
            checked++;
        }
    }

    @Override
    public void onDragEnd(int position) {
        // onItemMoved does not notify, so the grid shows the new order only after this redraw.
        notifyDataSetChanged();
    }
}
