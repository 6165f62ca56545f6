/*
 * Builds the effect strip's cells in code, each a coloured circle over a name, and routes every
 * touch through onItemTouch. A template not yet on the device reacts only to a lift, which starts
 * its download. After the template is unpacked it is loaded into the listener's player, registered
 * with EffectManager, stored in EffectData and its cell is redrawn. Outside edit mode a lift moves
 * the selection and reports it. In edit mode, matching press and release calls mark the start and
 * end of each hold. init must run first, because touches are ignored while the listener is null.
 */
package com.rd.veuisdk.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownListener;
import com.rd.http.MD5;
import com.rd.lib.utils.FileUtils;
import com.rd.vecore.VirtualVideoView;
import com.rd.veuisdk.database.EffectData;
import com.rd.veuisdk.model.EffectTemplate;
import com.rd.veuisdk.utils.EffectManager;
import com.rd.veuisdk.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import status.deovi.statusvideo.maker.R;

/**
 * The effect strip. Position 0 is "no effect"; the templates follow from position 1. A
 * template not on the device yet is downloaded, unpacked, registered and stored on its first
 * tap. In edit mode the effects are painted by holding them: holding position 0 clears the
 * range held over, and a short tap on it undoes the last effect. Otherwise a tap selects.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    /**
     * The owner receives the touch outcomes here, and getPlayer supplies the player that a freshly
     * downloaded effect is loaded into.
     */
    public interface EffectAdapterListener {
        void onUndo();

        VirtualVideoView getPlayer();

        void onItemSelected(int position);

        void onEffectPressed(EffectTemplate item);

        void onClearReleased();

        void onClearPressed();

        void onEffectReleased();
    }

    private final Context context;
    private final List<EffectTemplate> templates = new ArrayList<>();
    private EffectAdapterListener listener;
    /**
     * enabled starts true, and while it is false every touch is passed on untouched. canEdit
     * decides between selecting and painting.
     */
    private boolean canEdit, enabled = true;
    /**
     * An adapter position, where 0 is the none cell. It is drawn with a ring only outside edit
     * mode.
     */
    private int selected;

    public EffectAdapter(Context context) {
        this.context = context;
    }

    public void init(boolean canEdit, EffectAdapterListener listener) {
        this.canEdit = canEdit;
        this.listener = listener;
    }

    /**
     * A null list (the load failed) shows only position 0.
     */
    public void setData(List<EffectTemplate> list, int selectedPosition) {
        templates.clear();
        if (list != null) {
            templates.addAll(list);
        }
        // Stored as given, without checking it against the size of the new list.
        selected = selectedPosition;
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The template at an adapter position; null for position 0.
     */
    public EffectTemplate getItem(int position) {
        // Shifts by one for the none cell: position 1 gives templates.get(0), and 0, negatives and
        // positions past the end give null.
        return position > 0 && position <= templates.size() ? templates.get(position - 1) : null;
    }

    @Override
    public int getItemCount() {
        // One more than the templates for the none cell, so an empty or null list still shows 1
        // item.
        return templates.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int size = context.getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);
        View icon = new View(context);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(layout, icon, name);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final EffectTemplate item = getItem(position);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(item == null ? 0xff808080 : item.getColor());
        // Full opacity for the none cell and for downloaded templates. A template without a local
        // path is drawn at 96 of 255 so it looks unavailable.
        circle.setAlpha(item == null || item.getLocalPath() != null ? 255 : 96);
        if (position == selected && !canEdit) {
            circle.setStroke(4, 0xffffffff);
        }
        holder.icon.setBackground(circle);
        holder.name.setText(item == null ? context.getString(R.string.none) : item.getName());
        // The listener is set again on every bind and asks the holder for its position at touch
        // time, so a recycled or shifted cell reports where it is now.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onItemTouch(holder.getAdapterPosition(), event);
            }
        });
    }

    /**
     * Uptime of the last ACTION_DOWN, read on release to tell a short tap on the none cell from a
     * hold.
     */
    private long downTime;

    private boolean onItemTouch(int position, MotionEvent event) {
        // Returning false when disabled, when there is no listener or for a holder that is no
        // longer bound lets the touch pass on with no press reported.
        if (!enabled || listener == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        EffectTemplate item = getItem(position);
        int action = event.getActionMasked();
        // Checked before the mode, so a template that is not downloaded never selects or paints.
        // The whole gesture is consumed, and only its lift starts the download.
        if (item != null && item.getLocalPath() == null) {
            if (action == MotionEvent.ACTION_UP) {
                download(item, position);
            }
            return true;
        }
        if (!canEdit) {
            if (action == MotionEvent.ACTION_UP) {
                // The old and the new cell are both redrawn so the ring moves. When they are the
                // same cell, it is simply redrawn twice.
                int old = selected;
                selected = position;
                notifyItemChanged(old);
                notifyItemChanged(position);
                listener.onItemSelected(position);
            }
            return true;
        }
        // Each press is paired with a release call on either lift or cancel, so the listener
        // always learns that the hold ended.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
            if (item == null) {
                listener.onClearPressed();
            } else {
                listener.onEffectPressed(item);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (item == null) {
                listener.onClearReleased();
                // The undo runs only on a real lift within the system tap timeout, and always
                // after onClearReleased. If the timeout were 100 ms, a 60 ms touch would clear and
                // undo, while a 400 ms hold would only clear.
                if (action == MotionEvent.ACTION_UP
                        && SystemClock.uptimeMillis() - downTime < ViewConfiguration.getTapTimeout()) {
                    listener.onUndo();
                }
            } else {
                listener.onEffectReleased();
            }
        }
        return true;
    }

    private void download(final EffectTemplate item, final int position) {
        // The MD5 of the URL names both the temporary zip and the unpack folder under the effect
        // path, so a template always unpacks to the same place.
        final String zip = PathUtils.getTempFilePath(MD5.getMD5(item.getUrl()), "zip");
        new DownLoadUtils(context, item.getName().hashCode(), item.getUrl(), zip).DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int percent) {
            }

            @Override
            public void Finished(long id, String path) {
                String dir = FileUtils.unzip(path, new File(PathUtils.getEffectPath(), MD5.getMD5(item.getUrl())).getPath());
                // The zip is deleted whether or not unpacking worked. On a null or empty result
                // the template stays undownloaded and can be tapped again.
                FileUtils.deleteAll(path);
                if (dir == null || dir.length() == 0) {
                    return;
                }
                // The path is set first so that loading, registration, storage and the redraw all
                // see the template as downloaded. The redraw then shows it at full opacity.
                item.setLocalPath(dir);
                EffectManager.getInstance().loadEffect(context, item, listener.getPlayer());
                EffectManager.getInstance().putId(item.getName(), item.getId());
                EffectData.getInstance().replace(item);
                notifyItemChanged(position);
            }

            @Override
            public void Canceled(long id) {
            }

            @Override
            public void onFailed(long id, int code) {
            }
        });
    }

    /**
     * Keeps the circle and name views created in onCreateViewHolder, so binding needs no view
     * lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final View icon;
        final TextView name;

        Holder(View itemView, View icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
