/*
 * Turns a template folder's config.json into an AETemplateInfo, resolving every named file against
 * the folder. Parsing fails fast: a malformed or missing required value throws JSONException, and
 * a missing file throws FileNotFoundException. No partly filled info is ever returned.
 */
package com.rd.veuisdk.ae;

import com.rd.lib.utils.FileUtils;
import com.rd.vecore.models.BlendEffectObject;
import com.rd.veuisdk.ae.model.AETemplateInfo;
import com.rd.veuisdk.ae.model.AETextLayerInfo;
import com.rd.veuisdk.ae.model.BackgroundMedia;
import com.rd.veuisdk.ae.model.DefaultMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an unpacked template folder. Its config.json names, relative to the folder:
 * "animation" the AE fragment file (becomes the data path), "music" the sound track,
 * "text" the replaceable text layers {name, content, font}, "background" the media played
 * behind the fragment {file, begin, end}, "blend" the blend media {file, mask, type
 * ("screen" or "mask"), begin, end, repeat} and "default" the default media files.
 * Only "animation" is required; every file named must exist.
 */
public class AETemplateParser {
    public static final String CONFIG_FILE = "config.json";

    public static AETemplateInfo parse(String path) throws JSONException, IOException {
        File dir = new File(path);
        // A config that cannot be read throws FileNotFoundException through readText.
        JSONObject config = new JSONObject(readText(new File(dir, CONFIG_FILE)));
        AETemplateInfo info = new AETemplateInfo();
        info.setDataPath(existing(dir, config.getString("animation")));
        // An absent key gives null and skips the track. An empty name resolves to the folder
        // itself, which fails the isFile check.
        String music = config.optString("music", null);
        if (music != null) {
            info.setMusicPath(existing(dir, music));
        }
        JSONArray texts = config.optJSONArray("text");
        // A missing array skips the loop. An entry that is not an object, or that has no name,
        // throws JSONException.
        for (int i = 0; texts != null && i < texts.length(); i++) {
            JSONObject text = texts.getJSONObject(i);
            String font = text.optString("font", null);
            // The content defaults to an empty string. The font is optional but must exist when it
            // is given.
            info.getTextLayers().add(new AETextLayerInfo(text.getString("name"),
                    text.optString("content", ""), font == null ? null : existing(dir, font)));
        }
        JSONArray backgrounds = config.optJSONArray("background");
        for (int i = 0; backgrounds != null && i < backgrounds.length(); i++) {
            JSONObject bg = backgrounds.getJSONObject(i);
            // begin and end default to 0 when they are absent.
            info.getBackgroundMedias().add(new BackgroundMedia(existing(dir, bg.getString("file")),
                    (float) bg.optDouble("begin", 0), (float) bg.optDouble("end", 0)));
        }
        JSONArray blends = config.optJSONArray("blend");
        for (int i = 0; blends != null && i < blends.length(); i++) {
            JSONObject blend = blends.getJSONObject(i);
            // Any type other than exactly "mask", including a missing one, makes a SCREEN effect.
            BlendEffectObject effect = new BlendEffectObject(existing(dir, blend.getString("file")),
                    "mask".equals(blend.optString("type")) ? BlendEffectObject.EffectObjectType.MASK
                            : BlendEffectObject.EffectObjectType.SCREEN);
            String mask = blend.optString("mask", null);
            if (mask != null) {
                effect.setMaskMediaPath(existing(dir, mask));
            }
            effect.setStartTime((float) blend.optDouble("begin", 0));
            effect.setEndTime((float) blend.optDouble("end", 0));
            effect.setRepeat(blend.optBoolean("repeat", false));
            info.getBlendEffects().add(effect);
        }
        JSONArray defaults = config.optJSONArray("default");
        for (int i = 0; defaults != null && i < defaults.length(); i++) {
            // These entries are plain file names, not objects.
            info.getDefaultMedias().add(new DefaultMedia(existing(dir, defaults.getString(i))));
        }
        return info;
    }

    /**
     * The path is made absolute, so the result does not depend on how the folder path was given. A
     * directory or a missing file throws.
     */
    private static String existing(File dir, String name) throws FileNotFoundException {
        File file = new File(dir, name);
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.getAbsolutePath();
    }

    private static String readText(File file) throws IOException {
        String text = FileUtils.readTxtFile(file.getPath());
        // A null result from readTxtFile is reported as a missing file.
        if (text == null) {
            throw new FileNotFoundException(file.getPath());
        }
        return text;
    }
}
