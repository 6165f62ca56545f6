/*
 * Keeps static, once-only UI flags and the record of the icon pack. Every read and write goes to
 * SharedPreferences after initialize has run, and to an in-process Bundle before that. Flags are
 * only ever set to true and never cleared, so once its setter has run, each need or isFirst query
 * stays false. Values written to memory before initialize are not moved into the preferences.
 */
package com.rd.veuisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-shot flags (guides and tips already shown) and the sticker icon pack's state, kept in
 * SharedPreferences. Until initialize is called the flags live only in memory.
 */
public class AppConfiguration {
    private static final String PREFS = "veuisdk_config";
    private static final String DRAG_GUIDE = "drag_guide_shown", INSERT_GUIDE = "insert_guide_shown",
            RECORDED = "recorded", SPLIT_TIP = "split_tip_shown", ICON_MARK = "icon_mark", ICON_DIR = "icon_dir", ICON_COUNT = "icon_count";
    private static SharedPreferences prefs;
    /**
     * Fallback store used while prefs is null; its values are gone when the process ends.
     */
    private static final android.os.Bundle memory = new android.os.Bundle();

    public static void initialize(Context context) {
        // Uses the application context so the static field does not hold on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean getFlag(String key) {
        return prefs != null ? prefs.getBoolean(key, false) : memory.getBoolean(key, false);
    }

    private static void setFlag(String key) {
        if (prefs != null) {
            // apply writes to disk in the background, but later reads through the same
            // SharedPreferences already see the new value.
            prefs.edit().putBoolean(key, true).apply();
        } else {
            memory.putBoolean(key, true);
        }
    }

    private static String getString(String key) {
        // Bundle.getString gives null for a missing key, which matches the default used for prefs.
        return prefs != null ? prefs.getString(key, null) : memory.getString(key);
    }

    public static boolean needDragGuide() {
        return !getFlag(DRAG_GUIDE);
    }

    public static void setDragGuideShown() {
        setFlag(DRAG_GUIDE);
    }

    public static boolean needInsertGuide() {
        return !getFlag(INSERT_GUIDE);
    }

    public static void setInsertGuideShown() {
        setFlag(INSERT_GUIDE);
    }

    /**
     * True until the first voice-over has been recorded.
     */
    public static boolean isFirstRecord() {
        return !getFlag(RECORDED);
    }

    public static void setRecorded() {
        setFlag(RECORDED);
    }

    /**
     * True until the split tip has been shown once.
     */
    public static boolean isFirstSplit() {
        return !getFlag(SPLIT_TIP);
    }

    public static void setSplitTipShown() {
        setFlag(SPLIT_TIP);
    }

    /**
     * Records the unpacked icon pack: the downloaded file (its name is the pack's mark), the
     * folder it went into and how many icons it holds.
     */
    public static void setIconInfo(String zipPath, String unzipDir, int pngCount) {
        // Only the file name is stored as the mark: "/x/y/icons.zip" gives "icons.zip". The folder
        // and count are stored, but nothing here reads them.
        String mark = new java.io.File(zipPath).getName();
        if (prefs != null) {
            prefs.edit().putString(ICON_MARK, mark).putString(ICON_DIR, unzipDir).putInt(ICON_COUNT, pngCount).apply();
        } else {
            memory.putString(ICON_MARK, mark);
            memory.putString(ICON_DIR, unzipDir);
            memory.putInt(ICON_COUNT, pngCount);
        }
    }

    /**
     * Whether the icon pack stored last carries this mark.
     */
    public static boolean isIconUpToDate(String mark) {
        // Returns false for a null mark and when no pack has been recorded, since the stored value
        // is then null.
        return mark != null && mark.equals(getString(ICON_MARK));
    }
}
