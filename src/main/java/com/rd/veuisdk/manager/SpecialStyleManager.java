/*
 * Keeps an in-memory list of sticker styles shared through one instance, fed from the database and
 * the server. getDefaultStyles loads the stored list for one flag and merges each style in by pid;
 * putStyle replaces a style in place so its list position stays, else appends. requestStyleJson
 * fetches the list text from the configured address. The list methods are synchronized on the
 * instance, and getStyles returns a copy so callers can iterate it while others change the list.
 */
package com.rd.veuisdk.manager;

import android.text.TextUtils;

import com.rd.net.RdHttpClient;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.SdkService;
import com.rd.veuisdk.database.SpecialData;
import com.rd.veuisdk.model.SpecialStyleInfo;

import java.util.ArrayList;

/**
 * The sticker styles known in this session, by style id (pid), in list order.
 */
public class SpecialStyleManager {
    private static final SpecialStyleManager instance = new SpecialStyleManager();
    private final ArrayList<SpecialStyleInfo> styles = new ArrayList<>();

    public static SpecialStyleManager getInstance() {
        return instance;
    }

    /**
     * The style with this id, or null.
     */
    public synchronized SpecialStyleInfo getStyle(int styleId) {
        // Linear scan by pid; putStyle never adds a second style with the same pid, so the first
        // match is the only one.
        for (SpecialStyleInfo style : styles) {
            if (style.pid == styleId) {
                return style;
            }
        }
        return null;
    }

    public synchronized void clear() {
        styles.clear();
    }

    /**
     * Adds the style, replacing one with the same id.
     */
    public synchronized void putStyle(SpecialStyleInfo style) {
        SpecialStyleInfo old = getStyle(style.pid);
        if (old != null) {
            // Replacing at the old index keeps the style's place in the list order.
            styles.set(styles.indexOf(old), style);
        } else {
            styles.add(style);
        }
    }

    public synchronized ArrayList<SpecialStyleInfo> getStyles() {
        return new ArrayList<>(styles);
    }

    /**
     * Forgets the styles, so the next load starts afresh.
     */
    public void reload() {
        // Does the same as clear.
        clear();
    }

    /**
     * The styles stored on the device for the list in use (the URL list when the network list
     * is available), known from now on; null before the database is initialized.
     */
    public ArrayList<SpecialStyleInfo> getDefaultStyles(boolean networkAvailable) {
        // The flag goes straight to SpecialData as its included filter: true reads the included
        // list, false the other one.
        ArrayList<SpecialStyleInfo> stored = SpecialData.getInstance().getAll(networkAvailable);
        if (stored != null) {
            for (SpecialStyleInfo style : stored) {
                putStyle(style);
            }
        }
        return stored;
    }

    /**
     * Asks the special-effects address the app gave the SDK (UIConfiguration.specialEffectsUrl)
     * for the built-in style list; null (no answer) when no address is set or nothing answers,
     * so the styles stored on the device stay in use.
     */
    public String requestStyleJson() {
        SdkService service = SdkEntry.getSdkService();
        UIConfiguration config = service == null ? null : service.getUIConfig();
        // A missing service, missing configuration or empty address all end here with null before
        // any request.
        if (config == null || TextUtils.isEmpty(config.specialEffectsUrl)) {
            return null;
        }
        return RdHttpClient.PostJson(config.specialEffectsUrl);
    }
}
