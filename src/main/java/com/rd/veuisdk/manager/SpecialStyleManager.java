package com.rd.veuisdk.manager;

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
        clear();
    }

    /**
     * The styles stored on the device for the list in use (the URL list when the network list
     * is available), known from now on; null before the database is initialized.
     */
    public ArrayList<SpecialStyleInfo> getDefaultStyles(boolean networkAvailable) {
        ArrayList<SpecialStyleInfo> stored = SpecialData.getInstance().getAll(networkAvailable);
        if (stored != null) {
            for (SpecialStyleInfo style : stored) {
                putStyle(style);
            }
        }
        return stored;
    }

    /**
     * The built-in style list's server is not known here: no request is made and null (no
     * answer) comes back, so the styles stored on the device stay in use.
     */
    public String requestStyleJson() {
        return null;
    }
}
