/*
 * Persists downloaded effect templates in a SQLite table through a lazily created helper held by
 * one shared instance. initialize must run first: until then replace returns without writing and
 * getAll returns null. replace writes a row keyed by name, so saving an effect twice keeps one row
 * with the later values, and getAll rebuilds a template from each row. Every method is
 * synchronized on the shared instance, so calls from different threads run one at a time.
 */
package com.rd.veuisdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rd.veuisdk.model.EffectTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom effects downloaded to the device, one row per effect name.
 */
public class EffectData {
    private static final String TABLE = "effect";
    private static final EffectData instance = new EffectData();
    private SQLiteOpenHelper helper;

    public static EffectData getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the helper; later calls, even with another context, keep it. The
     * application context is used so the helper does not keep a shorter-lived context alive.
     */
    public synchronized void initialize(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "effect.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // name is the primary key, which is what lets CONFLICT_REPLACE in replace
                    // overwrite an effect by name.
                    db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, url TEXT, cover TEXT, version INTEGER, local_path TEXT, color INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    /**
     * Stores the effect, replacing the row of the same name.
     */
    public synchronized void replace(EffectTemplate effect) {
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", effect.getName());
        values.put("url", effect.getUrl());
        values.put("cover", effect.getCover());
        values.put("version", effect.getVersion());
        values.put("local_path", effect.getLocalPath());
        values.put("color", effect.getColor());
        // CONFLICT_REPLACE removes the clashing row and inserts the new one, so all six columns
        // then come from this effect.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored effects, or null before initialize. Their ids are not stored: an effect gets
     * its id when it is registered.
     */
    public synchronized List<EffectTemplate> getAll() {
        if (helper == null) {
            return null;
        }
        List<EffectTemplate> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"name", "url", "cover", "version", "local_path", "color"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above: 0 name, 1 url, 2 cover, 3
                // version, 4 local_path, 5 color.
                EffectTemplate effect = new EffectTemplate(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3));
                effect.setLocalPath(cursor.getString(4));
                effect.setColor(cursor.getInt(5));
                list.add(effect);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
