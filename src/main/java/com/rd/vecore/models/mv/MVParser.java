/*
 * Parses an unpacked MV folder into the model. readConfig loads config.json, createTheme builds a
 * ThemeInfo from it, readTimes converts the begin and end times from seconds to milliseconds, and
 * listFiles collects every file path recursively. loadCase fills a registry entry and attaches the
 * asset with only its times set, while loadAsset also sets the theme, the file list and the AE
 * fragment. Both throw JSONException when the config text is not valid JSON.
 */
package com.rd.vecore.models.mv;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.models.theme.ThemeInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Reads an unpacked MV folder. Its optional "config.json" gives "name", "begintime" and
 * "endtime" (seconds, the main part between head and tail) and "aefragment" (the composition
 * file, relative to the folder).
 */
public class MVParser {
    private static final String CONFIG = "config.json";
    /**
     * Created lazily; getInstance is synchronized, so only one parser is made.
     */
    private static MVParser instance;

    public static synchronized MVParser getInstance() {
        if (instance == null) {
            instance = new MVParser();
        }
        return instance;
    }

    /**
     * Fills the case (name, icon) and its asset (times) from the folder.
     */
    public void loadCase(MVAsset asset, MVCaseInfo mvCase, String dir) throws JSONException {
        // Here the asset gets only its times; its theme, files and fragment come from loadAsset.
        JSONObject config = readConfig(dir);
        ThemeInfo theme = createTheme(config, dir);
        mvCase.setName(theme.getName());
        mvCase.setResource(theme);
        readTimes(asset, config);
        mvCase.setAsset(asset);
    }

    /**
     * Fills the asset (name, times, theme, files, AE fragment) from the folder.
     */
    public void loadAsset(MVAsset asset, String dir) throws JSONException {
        JSONObject config = readConfig(dir);
        ThemeInfo theme = createTheme(config, dir);
        // A name set earlier wins over the config name or the folder name.
        if (asset.getName() == null) {
            asset.setName(theme.getName());
        }
        readTimes(asset, config);
        asset.setTheme(theme);
        // Cleared first, so a reload replaces the list rather than appending a second copy.
        asset.getFilePaths().clear();
        listFiles(new File(dir), asset.getFilePaths());
        String fragment = config.optString("aefragment", null);
        // A fragment named in the config but missing on disk leaves the current fragment path
        // untouched.
        if (fragment != null && new File(dir, fragment).isFile()) {
            asset.setAEFragmentPath(new File(dir, fragment).getAbsolutePath());
        }
    }

    private static void readTimes(MVAsset asset, JSONObject config) {
        // optDouble falls back to 0; for example, 1.5 s becomes 1500.0 ms.
        asset.setStartTime((float) (config.optDouble("begintime", 0) * 1000));
        asset.setEndTime((float) (config.optDouble("endtime", 0) * 1000));
    }

    private static ThemeInfo createTheme(JSONObject config, String dir) {
        ThemeInfo theme = new ThemeInfo();
        theme.setFolder(dir);
        theme.setName(config.optString("name", new File(dir).getName()));
        // The int cast truncates, so 1.2345 s becomes 1234 ms on the theme but 1234.5 ms on the
        // asset.
        theme.setStartTime((int) (config.optDouble("begintime", 0) * 1000));
        theme.setEndTime((int) (config.optDouble("endtime", 0) * 1000));
        return theme;
    }

    /**
     * A missing or empty config file reads as an empty object.
     */
    private static JSONObject readConfig(String dir) throws JSONException {
        String text = FileUtils.readTxtFile(new File(dir, CONFIG).getPath());
        // Text that is not valid JSON throws JSONException out to loadCase or loadAsset.
        return text == null ? new JSONObject() : new JSONObject(text);
    }

    private static void listFiles(File dir, List<String> out) {
        File[] files = dir.listFiles();
        // Null when dir is not a directory or cannot be read; nothing is added in that case.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Descends depth first and records only files; their order follows File.listFiles,
            // which is not sorted.
            if (file.isDirectory()) {
                listFiles(file, out);
            } else {
                out.add(file.getAbsolutePath());
            }
        }
    }
}
