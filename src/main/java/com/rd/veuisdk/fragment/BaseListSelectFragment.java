/*
 * Shows the device's songs in a ListView backed by SongAdapter and plays a pick through a
 * MusicPlayer. onAttach creates both the adapter and the player, so they exist before onCreateView
 * binds the list and before any select; onDestroy releases the player. A tap goes through select,
 * which records the position, lets the overridable onPositionChanged act on it, then moves the
 * checked mark. Row positions sit one above song indexes, because row 0 stands for no song.
 */
package com.rd.veuisdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.vecore.MusicPlayer;
import com.rd.veuisdk.model.AudioInfo;

import java.util.ArrayList;

/**
 * A list of songs to pick from: a tap selects a song, which the player then plays. Position 0
 * is "none" (no song).
 */
public class BaseListSelectFragment extends BaseFragment {
    /**
     * The rows: "none" and the songs; the checked one is marked.
     */
    protected static class SongAdapter extends BaseAdapter {
        private final Context context;
        /**
         * Holds songs only; "none" is never stored here but is added as row 0 by getCount and
         * getItem.
         */
        private final ArrayList<AudioInfo> songs = new ArrayList<>();
        /**
         * A row position where 0 is "none", not an index into songs.
         */
        private int checked;

        SongAdapter(Context context) {
            this.context = context;
        }

        /**
         * Shows the songs with the given row checked; with clear the old rows go first.
         */
        public void update(boolean clear, ArrayList<AudioInfo> list, int checkedPosition) {
            if (clear) {
                songs.clear();
            }
            // Without clear the new songs are appended, so loading the same list twice shows every
            // song twice.
            songs.addAll(list);
            checked = checkedPosition;
            notifyDataSetChanged();
        }

        public void setChecked(int position) {
            checked = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example: 3 songs give 4 rows, row 0 for "none" and rows 1 to 3 for songs 0 to 2.
            return songs.size() + 1;
        }

        /**
         * The song of a row; null for "none".
         */
        @Override
        public AudioInfo getItem(int position) {
            return position > 0 ? songs.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; anything else gets a new one.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            AudioInfo song = getItem(position);
            row.setText(song == null ? context.getString(status.deovi.statusvideo.maker.R.string.none) : song.getTitle());
            row.setPadding(30, 30, 30, 30);
            // The mark is shown through the activated state and set on every bind, so a recycled
            // row never keeps a stale mark.
            row.setActivated(position == checked);
            return row;
        }
    }

    protected SongAdapter adapter;
    protected MusicPlayer player;
    protected int checkedPosition, lastPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adapter = new SongAdapter(context);
        player = new MusicPlayer(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        rootView = list;
        return list;
    }

    /**
     * Selects a row.
     */
    public void select(int position) {
        // Stored before onPositionChanged so an override can read the new position from the field.
        checkedPosition = position;
        onPositionChanged(position);
        adapter.setChecked(position);
    }

    /**
     * Loads the selected song into the player; "none" stops it.
     */
    protected void onPositionChanged(int position) {
        AudioInfo song = adapter.getItem(position);
        // Stopping first ends the previous song even when the new pick is "none"; a song is then
        // only set and prepared here.
        player.stop();
        if (song != null) {
            player.setDataSource(song.getPath());
            player.prepare();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is null only when onAttach never ran.
        if (player != null) {
            player.release();
        }
    }
}
