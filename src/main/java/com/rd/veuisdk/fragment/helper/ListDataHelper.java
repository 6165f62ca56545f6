/*
 * Queries the media store for audio on external storage and turns each accepted row into an
 * AudioInfo. The query itself sorts rows by title; rows with no path or rejected by isAudioFile
 * are skipped. Each kept song's index is its position among the kept songs, so it matches its
 * place in the returned list.
 */
package com.rd.veuisdk.fragment.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.rd.veuisdk.model.AudioInfo;

import java.util.ArrayList;

/**
 * Lists the songs on the device (the media store's audio files that isAudioFile accepts),
 * sorted by title.
 */
public class ListDataHelper {
    private final Context context;

    public ListDataHelper(Context context) {
        this.context = context;
    }

    public ArrayList<AudioInfo> getData() {
        ArrayList<AudioInfo> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION},
                null, null, MediaStore.Audio.Media.TITLE);
        // The resolver may return null, for instance when the provider is unavailable; the caller
        // then gets an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !AudioInfo.isAudioFile(path)) {
                    continue;
                }
                AudioInfo info = new AudioInfo();
                info.setPath(path);
                info.setTitle(cursor.getString(1));
                info.setName(cursor.getString(2));
                info.setTime(cursor.getLong(3));
                // Counts kept songs only: with rows A, B (rejected), C, song C gets index 1.
                info.setIndex(list.size());
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
