/*
 * Caches the server's sticker-style lists in SQLite, keyed by caption and list flag, through a
 * lazily created helper on one shared instance. initialize must come first; before it getAll
 * returns null and replaceAll does nothing. replaceAll swaps whole lists in one transaction, and
 * getAll reads one list back in its stored idx order, reloading each downloaded style's config
 * from its folder. checkUpdate compares a freshly listed style with its stored copy by update time
 * alone.
 */
package com.rd.veuisdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.veuisdk.model.SpecialStyleInfo;
import com.rd.veuisdk.utils.StyleUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The sticker styles last listed by the server, with their download state, one row per caption
 * and list (the style's included flag).
 */
public class SpecialData {
    private static final String TABLE = "special";
    private static final SpecialData instance = new SpecialData();
    private SQLiteOpenHelper helper;

    public static SpecialData getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "special.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The composite key lets one caption appear once in each list; a second row
                    // with the same caption and flag replaces the first on insert.
                    db.execSQL("CREATE TABLE " + TABLE + " (caption TEXT, included INTEGER, pid INTEGER, name TEXT,"
                            + " cover TEXT, update_time INTEGER, local_path TEXT, downloaded INTEGER, idx INTEGER,"
                            + " PRIMARY KEY (caption, included))");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /**
     * The stored styles of one list, in list order; null before initialize. A downloaded
     * style's config is read back from its folder.
     */
    public synchronized ArrayList<SpecialStyleInfo> getAll(boolean included) {
        if (helper == null) {
            return null;
        }
        ArrayList<SpecialStyleInfo> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"caption", "pid", "name", "cover", "update_time", "local_path", "downloaded", "idx"},
                "included = ?", new String[]{included ? "1" : "0"}, null, null, "idx");
        try {
            while (cursor.moveToNext()) {
                // Column indexes below follow the projection, 0 caption through 7 idx; included is
                // not read back from the row but taken from the argument.
                SpecialStyleInfo info = new SpecialStyleInfo(included, false);
                info.caption = cursor.getString(0);
                info.pid = cursor.getInt(1);
                info.name = cursor.getString(2);
                info.cover = cursor.getString(3);
                info.updateTime = cursor.getLong(4);
                info.localPath = cursor.getString(5);
                info.downloaded = cursor.getInt(6) != 0;
                info.index = cursor.getInt(7);
                info.style = StyleUtils.StyleType.special;
                // Only downloaded rows with a path get their config loaded; the rest carry just
                // what the row holds.
                if (info.downloaded && info.localPath != null) {
                    StyleUtils.loadConfig(new File(info.localPath), info);
                }
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * True when the server's entry is newer or older than the stored one: its download is
     * stale and must be fetched again.
     */
    public boolean checkUpdate(SpecialStyleInfo fresh, SpecialStyleInfo stored) {
        // Example: stored 100 and fresh 120 give true; equal times give false. Touches no
        // database, so it needs no initialize and no lock.
        return fresh.updateTime != stored.updateTime;
    }

    /**
     * Replaces the stored rows of every list the given styles belong to by these styles.
     */
    public synchronized void replaceAll(ArrayList<SpecialStyleInfo> styles) {
        if (helper == null || styles == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SpecialStyleInfo info : styles) {
                // All deletes run before any insert, so a list named by several styles is emptied
                // before its new rows go in. Lists no given style belongs to keep their rows, and
                // an empty input changes nothing.
                db.delete(TABLE, "included = ?", new String[]{info.isIncluded() ? "1" : "0"});
            }
            for (SpecialStyleInfo info : styles) {
                ContentValues values = new ContentValues();
                values.put("caption", info.caption);
                values.put("included", info.isIncluded() ? 1 : 0);
                values.put("pid", info.pid);
                values.put("name", info.name);
                values.put("cover", info.cover);
                values.put("update_time", info.updateTime);
                values.put("local_path", info.localPath);
                values.put("downloaded", info.downloaded ? 1 : 0);
                values.put("idx", info.index);
                // Two styles with the same caption in one list leave only the later one, by the
                // composite key.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful has not run, endTransaction rolls back, so an exception
            // midway leaves the old rows in place.
            db.endTransaction();
        }
    }
}
