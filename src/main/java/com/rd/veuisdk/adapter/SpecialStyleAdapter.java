/*
 * Backs a GridView of sticker styles with cells built in code. Each cell is a FrameLayout holding
 * a cover image, a small overlay for styles not yet downloaded and a hidden circular progress bar.
 * getView draws each cell from the style's download state and the checked index. onDown takes a
 * given cell's overlay and bar through the download, the unpacking, the config load and the saving
 * of the style list. onPause stops image loading until onResume redraws, and refreshVisible
 * rebinds the cells on screen in place.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.rd.cache.ImageResizer;
import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownListener;
import com.rd.http.MD5;
import com.rd.lib.utils.FileUtils;
import com.rd.veuisdk.database.SpecialData;
import com.rd.veuisdk.manager.SpecialStyleManager;
import com.rd.veuisdk.model.SpecialStyleInfo;
import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.utils.PathUtils;
import com.rd.veuisdk.utils.StyleUtils;

import java.io.File;
import java.util.ArrayList;

import status.deovi.statusvideo.maker.R;

/**
 * The sticker style grid: each cell shows the style's cover (R.id.ttf_state marks a style not
 * downloaded yet, R.id.ttf_pbar its download progress) and the checked one (the first until
 * another is checked) is framed.
 * onDown downloads a style; when it is unpacked the adapter broadcasts "special_downLoaded"
 * with its position in "downloaded_item_position".
 */
public class SpecialStyleAdapter extends BaseAdapter {
    /**
     * Receivers match this action to learn that a style has become usable.
     */
    public static final String ACTION_DOWNLOADED = "special_downLoaded";
    private final Context context;
    private final ArrayList<SpecialStyleInfo> styles = new ArrayList<>();
    private final ImageResizer imageResizer = new ImageResizer(200, 200);
    /**
     * Starts at 0, so the first style is framed until setChecked moves the frame. It is never
     * checked against the list size.
     */
    private int checked;
    /**
     * While true, getView loads no covers, but it still draws the overlay and the frame.
     */
    private boolean paused;

    /**
     * The flags say whether the styles are the built-in list and whether the network list is
     * in use; the grid shows whichever styles it is given.
     */
    public SpecialStyleAdapter(Context context, boolean builtIn, boolean networkAvailable) {
        this.context = context;
    }

    public void addStyles(ArrayList<SpecialStyleInfo> list) {
        // Replaces the whole list, and a null argument throws at addAll.
        styles.clear();
        styles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    /**
     * Null outside the list.
     */
    @Override
    public SpecialStyleInfo getItem(int position) {
        return position >= 0 && position < styles.size() ? styles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    public void resetChecked() {
        setChecked(0);
    }

    public int getCheckedIndex() {
        return checked;
    }

    /**
     * The position of the style with this id, or -1.
     */
    public int indexOfStyle(int styleId) {
        for (int i = 0; i < styles.size(); i++) {
            // Matches on pid, the same value onDown uses as the download id. The first match wins.
            if (styles.get(i).pid == styleId) {
                return i;
            }
        }
        return -1;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        notifyDataSetChanged();
    }

    public void recycle() {
        // Empties the grid but keeps checked, so styles added later are framed at the same index.
        styles.clear();
        notifyDataSetChanged();
    }

    /**
     * Redraws the cells the grid shows now.
     */
    public void refreshVisible(GridView grid) {
        int first = grid.getFirstVisiblePosition();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each on-screen child is passed as the convertView, so it is updated in place. The
            // return value can be dropped because it is that same cell.
            getView(first + i, grid.getChildAt(i), grid);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is taken to be a cell built below: the cover is found as child 0, and
        // the overlay and bar by id.
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cell.addView(cover, new FrameLayout.LayoutParams(size, size));
            ImageView state = new ImageView(context);
            state.setId(R.id.ttf_state);
            state.setBackgroundColor(0x80000000);
            // The overlay covers the bottom end third of the cell. The bar sits centred at half
            // size and is shown only during a download.
            cell.addView(state, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.END | Gravity.BOTTOM));
            CircleProgressBarView bar = new CircleProgressBarView(context, null);
            bar.setId(R.id.ttf_pbar);
            bar.setVisibility(View.GONE);
            cell.addView(bar, new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
        }
        SpecialStyleInfo info = getItem(position);
        ImageView cover = (ImageView) cell.getChildAt(0);
        if (info != null && !paused) {
            // A downloaded style with frames shows the picture of its first frame; otherwise its
            // cover is loaded.
            if (info.downloaded && info.frameArray.size() > 0) {
                imageResizer.loadImage(info.frameArray.valueAt(0).pic, cover);
            } else if (info.cover != null) {
                imageResizer.loadImage(info.cover, cover);
            }
        }
        // Runs even while paused, so the overlay and the frame stay correct. A null item hides the
        // overlay.
        cell.findViewById(R.id.ttf_state).setVisibility(info != null && !info.downloaded ? View.VISIBLE : View.GONE);
        cell.setBackgroundColor(position == checked ? Color.WHITE : Color.TRANSPARENT);
        return cell;
    }

    /**
     * Downloads the style at position into the sticker folder, showing the progress on bar.
     */
    public void onDown(final int position, final ImageView stateView, final CircleProgressBarView bar) {
        final SpecialStyleInfo info = getItem(position);
        // Does nothing for a missing style, one already downloaded or one without caption. caption
        // serves as the download URL.
        if (info == null || info.downloaded || info.caption == null) {
            return;
        }
        stateView.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
        // The MD5 of the URL names both the temporary zip and the unpack folder under the sticker
        // path.
        final String key = MD5.getMD5(info.caption);
        new DownLoadUtils(context, info.pid, info.caption, PathUtils.getTempFilePath(key, "zip")).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int percent) {
                bar.setProgress(percent);
            }

            @Override
            public void Finished(long id, String path) {
                // The bar is hidden before unpacking, and the zip is deleted even when unpacking
                // fails. A failure brings the overlay back so the style can be tapped again.
                bar.setVisibility(View.GONE);
                String dir = FileUtils.unzip(path, new File(PathUtils.getSpecialPath(), key).getPath());
                FileUtils.deleteAll(path);
                if (dir == null || dir.length() == 0) {
                    stateView.setVisibility(View.VISIBLE);
                    return;
                }
                // Marks the style downloaded and hands the folder to StyleUtils.loadConfig, then
                // stores the style list that SpecialStyleManager holds.
                info.localPath = dir;
                info.downloaded = true;
                StyleUtils.loadConfig(new File(dir), info);
                SpecialData.getInstance().replaceAll(SpecialStyleManager.getInstance().getStyles());
                notifyDataSetChanged();
                // Sent after the redraw. The extra carries the position that was given to onDown.
                context.sendBroadcast(new Intent(ACTION_DOWNLOADED).putExtra("downloaded_item_position", position));
            }

            @Override
            public void Canceled(long id) {
                bar.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(long id, int code) {
                // A failure is handled like a cancel whatever the code: the bar hides and the
                // overlay returns.
                Canceled(id);
            }
        });
    }
}
