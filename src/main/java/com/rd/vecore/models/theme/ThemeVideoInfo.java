/*
 * Holds one theme image or video layer and builds the editor object for it, optionally cropped to
 * the left or right half of the source. ThemeInfo reads isTopLayer and isUseTimeline to weight the
 * result and to decide whether it goes into its list.
 */
package com.rd.vecore.models.theme;

import android.graphics.Rect;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;

class ThemeVideoInfo {
    private String src, music;
    private int beginTime;
    private int duration;
    private int layoutMode;
    private boolean useTimeline;
    private boolean topLayer;

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTopLayer(boolean topLayer) {
        this.topLayer = topLayer;
    }

    public boolean isTopLayer() {
        return topLayer;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public M toMediaObject() {
        // The created object is cast to ImageObject, so a source yielding another type throws
        // ClassCastException here.
        ImageObject mediaObject = (ImageObject) EnhanceVideoEditor.createMediaObject(src);
        mediaObject.setFilterDisable(true);
        mediaObject.setLayoutMode(2);
        // The timeline range is set only for useTimeline entries, which ThemeInfo.toMediaObjects
        // leaves out of its list; the source time range is always beginTime to beginTime +
        // duration.
        if (useTimeline) {
            mediaObject.setTimelineRange(beginTime, beginTime + duration);
        }
        mediaObject.setTimeRange(beginTime, beginTime + duration);
        Rect rect;
        // Mode 1 crops to the left half and mode 2 to the right half, using integer halving so a
        // 1281-wide source splits at 640. Any other mode returns the object uncropped.
        switch (layoutMode) {
            case 1:// 左    
                rect = new Rect(0, 0, mediaObject.getWidth() / 2, mediaObject.getHeight());
                break;
            case 2:// 右
                rect = new Rect(mediaObject.getWidth() / 2, 0, mediaObject.getWidth(), mediaObject.getHeight());
                break;
            default:
                return mediaObject;
        }
        mediaObject.setClipRectangle(rect, rect);
        return mediaObject;
    }

    public boolean isUseTimeline() {
        return useTimeline;
    }

    public void setUseTimeline(boolean useTimeline) {
        this.useTimeline = useTimeline;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String toString() {
        return "ThemeVideoInfo [src=" + src + ", begintime=" + beginTime + ", duration=" + duration + ", music="
                + music + "]";
    }
}
