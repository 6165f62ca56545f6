/*
 * Extends StyleInfo with the fields a sticker style adds: names, update time, frame period, text
 * mode and masking effect.
 */
package com.rd.veuisdk.model;

/**
 * A sticker ("special effect") style: a StyleInfo with what the style list and the style's own
 * config add. The first constructor argument (StyleInfo's included) tells which style list the
 * entry came from.
 */
public class SpecialStyleInfo extends StyleInfo {
    public String name, cover;
    /**
     * The server's update time of the style; a different time means the download is stale.
     */
    public long updateTime;
    /**
     * Length in ms of one cycle of the frames; must be positive for a style with frames.
     */
    public int period = 1000;
    /**
     * 0 shows the style's default text; other modes start with no text.
     */
    public int textMode;
    /**
     * "pixelate" or "blur" for a style that masks the video under it, else null; the text is
     * what the mask shows.
     */
    public String effectType, effectText;

    public SpecialStyleInfo(boolean included, boolean enabled) {
        super(included, enabled);
    }
}
