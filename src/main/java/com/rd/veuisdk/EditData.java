/*
 * Process-wide singleton that carries sticker and voice-over edits and the head and tail lengths
 * between editing screens. The setters store the list reference they are given, so the caller and
 * this object share that same list.
 */
package com.rd.veuisdk;

import com.rd.veuisdk.model.AudioInfo;
import com.rd.veuisdk.model.StickerInfo;

import java.util.ArrayList;

/**
 * What the editing screens have saved for the video being edited: its stickers and recorded
 * voice-overs, and the lengths in ms of the head and tail parts (title and trailer) that
 * stickers and voice-overs must not cover.
 */
public class EditData {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final EditData instance = new EditData();
    /**
     * Stays null until it is set or first asked for through getStickers; getSavedStickers tells
     * those two cases apart.
     */
    private ArrayList<StickerInfo> stickers;
    private ArrayList<AudioInfo> audios = new ArrayList<>();
    private int headDuration, tailDuration;

    public static EditData getInstance() {
        return instance;
    }

    /**
     * The stickers as saved last; null when none were ever saved.
     */
    public ArrayList<StickerInfo> getSavedStickers() {
        return stickers;
    }

    /**
     * The saved stickers, or an empty list.
     */
    public ArrayList<StickerInfo> getStickers() {
        // Creates and keeps an empty list, so later calls return that same list, and
        // getSavedStickers no longer returns null.
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        return stickers;
    }

    public void setStickers(ArrayList<StickerInfo> stickers) {
        this.stickers = stickers;
    }

    public ArrayList<AudioInfo> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<AudioInfo> audios) {
        this.audios = audios;
    }

    public int getHeadDuration() {
        return headDuration;
    }

    public void setHeadDuration(int headDuration) {
        this.headDuration = headDuration;
    }

    public int getTailDuration() {
        return tailDuration;
    }

    public void setTailDuration(int tailDuration) {
        this.tailDuration = tailDuration;
    }
}
