/*
 * Holds editor UI settings as public fields filled in through a fluent Builder that owns one
 * configuration from its creation and returns it from get. Unset fields keep Java defaults except
 * enableAlbumCamera and enableLocalMusic, which start true, and the two module sets, which start
 * full. Module visibility changes by adding to or removing from those sets; the URL setters only
 * store strings.
 */
package com.rd.veuisdk.manager;

import java.util.EnumSet;

/**
 * The editor's UI settings, made with {@link Builder}. Values are read from the public fields.
 */
public class UIConfiguration {
    /**
     * The modules of the edit-and-export screen.
     */
    public enum EditAndExportModules {
        SOUNDTRACK, DUBBING, FILTER, TITLING, SPECIAL_EFFECTS, EFFECTS, CLIP_EDITING
    }

    /**
     * The modules of the clip-editing screen.
     */
    public enum ClipEditingModules {
        IMAGE_DURATION_CONTROL, EDIT, TRIM, VIDEO_SPEED_CONTROL, SPLIT, COPY, PROPORTION, SORT, TEXT, REVERSE, TRANSITION
    }

    /**
     * These start false, so each feature stays off until its setter enables it.
     */
    public boolean enableSoundEffect, enableDraft, useCustomAlbum, enableWizard, enableAutoRepeat;
    /**
     * The first two start true, so leaving them unset keeps the album camera and local music on;
     * enableTitlingAndSpecialEffectOuter starts false.
     */
    public boolean enableAlbumCamera = true, enableLocalMusic = true, enableTitlingAndSpecialEffectOuter;
    /**
     * Stored as given, 0 by default; nothing here checks their range.
     */
    public int voiceLayoutType, albumSupportFormat, videoProportion, filterType;
    /**
     * How many media the album lets the user pick; 0 or less means no limit.
     */
    public int mediaCountLimit;
    public boolean enableMV, enableNewMV;
    public String effectUrl, mvUrl, newMvUrl, titlingUrl, fontUrl, specialEffectsUrl, filterUrl, transitionUrl;
    public String musicUrl, newMusicUrl, cloudMusicUrl, newCloudMusicUrl;
    public String cloudMusicArtist, cloudMusicHomeTitle, cloudMusicHomeUrl, cloudMusicSign, cloudMusicSignImageUrl;
    /**
     * The visible modules; every module is visible unless the builder hid it.
     */
    public final EnumSet<EditAndExportModules> editAndExportModules = EnumSet.allOf(EditAndExportModules.class);
    /**
     * Works like the set above for the clip-editing screen: all eleven modules start visible.
     */
    public final EnumSet<ClipEditingModules> clipEditingModules = EnumSet.allOf(ClipEditingModules.class);

    /**
     * Private so instances come only from Builder.
     */
    private UIConfiguration() {
    }

    public static class Builder {
        /**
         * Made once per builder, so every get returns this same object and later setter calls
         * still change it.
         */
        private final UIConfiguration config = new UIConfiguration();

        public Builder enableSoundEffect(boolean enable) {
            config.enableSoundEffect = enable;
            return this;
        }

        public Builder enableDraft(boolean enable) {
            config.enableDraft = enable;
            return this;
        }

        public Builder useCustomAlbum(boolean use) {
            config.useCustomAlbum = use;
            return this;
        }

        public Builder enableWizard(boolean enable) {
            config.enableWizard = enable;
            return this;
        }

        public Builder enableAutoRepeat(boolean enable) {
            config.enableAutoRepeat = enable;
            return this;
        }

        public Builder setVoiceLayoutType(int type) {
            config.voiceLayoutType = type;
            return this;
        }

        public Builder setAlbumSupportFormat(int format) {
            config.albumSupportFormat = format;
            return this;
        }

        public Builder setVideoProportion(int proportion) {
            config.videoProportion = proportion;
            return this;
        }

        public Builder setFilterType(int type) {
            config.filterType = type;
            return this;
        }

        public Builder setMediaCountLimit(int limit) {
            config.mediaCountLimit = limit;
            return this;
        }

        public Builder enableAlbumCamera(boolean enable) {
            config.enableAlbumCamera = enable;
            return this;
        }

        public Builder setEditAndExportModuleVisibility(EditAndExportModules module, boolean visible) {
            // A set holds each module once, so showing or hiding a module twice changes nothing
            // more.
            if (visible) {
                config.editAndExportModules.add(module);
            } else {
                config.editAndExportModules.remove(module);
            }
            return this;
        }

        public Builder setClipEditingModuleVisibility(ClipEditingModules module, boolean visible) {
            if (visible) {
                config.clipEditingModules.add(module);
            } else {
                config.clipEditingModules.remove(module);
            }
            return this;
        }

        public Builder setEffectUrl(String url) {
            config.effectUrl = url;
            return this;
        }

        /**
         * Stores the flag and the URL together, each as given, with no check that an enabled
         * module has an address.
         */
        public Builder enableMV(boolean enable, String url) {
            config.enableMV = enable;
            config.mvUrl = url;
            return this;
        }

        public Builder enableNewMV(boolean enable, String url) {
            config.enableNewMV = enable;
            config.newMvUrl = url;
            return this;
        }

        public Builder setTitlingUrl(String url) {
            config.titlingUrl = url;
            return this;
        }

        public Builder setFontUrl(String url) {
            config.fontUrl = url;
            return this;
        }

        public Builder setSpecialEffectsUrl(String url) {
            config.specialEffectsUrl = url;
            return this;
        }

        public Builder setFilterUrl(String url) {
            config.filterUrl = url;
            return this;
        }

        public Builder setTransitionUrl(String url) {
            config.transitionUrl = url;
            return this;
        }

        public Builder setMusicUrl(String url) {
            config.musicUrl = url;
            return this;
        }

        public Builder setNewMusicUrl(String url) {
            config.newMusicUrl = url;
            return this;
        }

        public Builder setCloudMusicUrl(String url) {
            config.cloudMusicUrl = url;
            return this;
        }

        /**
         * One call sets all six cloud-music fields, so any argument passed as null clears the
         * value a previous call stored.
         */
        public Builder setNewCloudMusicUrl(String url, String artist, String homeTitle, String homeUrl, String signText, String signImageUrl) {
            config.newCloudMusicUrl = url;
            config.cloudMusicArtist = artist;
            config.cloudMusicHomeTitle = homeTitle;
            config.cloudMusicHomeUrl = homeUrl;
            config.cloudMusicSign = signText;
            config.cloudMusicSignImageUrl = signImageUrl;
            return this;
        }

        public Builder enableLocalMusic(boolean enable) {
            config.enableLocalMusic = enable;
            return this;
        }

        public Builder enableTitlingAndSpecialEffectOuter(boolean enable) {
            config.enableTitlingAndSpecialEffectOuter = enable;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public UIConfiguration get() {
            return config;
        }
    }
}
