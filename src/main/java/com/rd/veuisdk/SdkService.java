package com.rd.veuisdk;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rd.veuisdk.manager.ExportConfiguration;
import com.rd.veuisdk.manager.UIConfiguration;

/**
 * Holds the editor's UI and export settings the app hands in.
 */
public class SdkService {
    private ExportConfiguration exportConfiguration;
    private UIConfiguration uiConfiguration;

    public void initConfiguration(ExportConfiguration exportConfiguration, UIConfiguration uiConfiguration) {
        this.exportConfiguration = exportConfiguration;
        this.uiConfiguration = uiConfiguration;
    }

    /**
     * The UI settings the app handed in; null before initConfiguration.
     */
    public UIConfiguration getUIConfiguration() {
        return uiConfiguration;
    }

    /**
     * The object stored as JSON under key, of defaultValue's class; defaultValue when nothing is
     * stored there.
     */
    @SuppressWarnings("unchecked")
    public static <T> T restoreObject(SharedPreferences preferences, String key, T defaultValue) {
        String json = preferences.getString(key, null);
        return json == null ? defaultValue : (T) new Gson().fromJson(json, defaultValue.getClass());
    }
}
