/*
 * Collects the media an MV adds. createMediaObjects builds a new list from the theme on each call,
 * while getMediaObjects returns the persistent list that MVEffectLoader appends blend visuals to.
 */
package com.rd.vecore.models.mv;

import com.rd.vecore.models.theme.ThemeInfo;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

/**
 * The media an MV adds over the video: those of its theme and the blend effects loaded into it.
 */
public class MVObject {
    private ThemeInfo theme;
    private final List<M> mediaObjects = new ArrayList<>();

    public void setTheme(ThemeInfo theme) {
        this.theme = theme;
    }

    /**
     * The theme's media.
     *
     * @param padded    effect image sequences use zero-padded file names
     * @param skipAudio leave the theme's audio out
     */
    public List<M> createMediaObjects(boolean padded, boolean skipAudio) {
        // Returns a fresh list on each call, empty when no theme is set, so callers may change it
        // without touching the theme.
        List<M> list = new ArrayList<>();
        if (theme != null) {
            list.addAll(theme.toMediaObjects(padded, skipAudio));
        }
        return list;
    }

    /**
     * The loaded blend effects; a 0 to 0 timeline means the whole video.
     */
    public List<M> getMediaObjects() {
        // Returns the live list; additions made through it stay with this MV.
        return mediaObjects;
    }
}
