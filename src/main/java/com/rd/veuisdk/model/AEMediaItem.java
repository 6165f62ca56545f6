/*
 * Describes one replaceable slot of an AE template and holds what was placed in it. The
 * constructors set everything except the text, which setText adds afterward, and the four-argument
 * form delegates with a null text layer. The fields are private and have no getters here, so only
 * code in this class reads them.
 */
package com.rd.veuisdk.model;

import com.rd.vecore.models.MediaObject;
import com.rd.veuisdk.ae.model.AETextLayerInfo;

/**
 * One replaceable slot of an AE template: what kind of media it takes, its aspect ratio, its
 * length on the template's timeline and the media (or text image) placed in it.
 */
public class AEMediaItem {
    public enum MediaKind {
        VIDEO, IMAGE, TEXT
    }

    private AETextLayerInfo textLayer;
    private MediaKind kind;
    private float aspectRatio;
    private int duration;
    private MediaObject mediaObject;
    private String text;

    public AEMediaItem(MediaKind kind, float aspectRatio, int duration, MediaObject mediaObject) {
        this(null, kind, aspectRatio, duration, mediaObject);
    }

    public AEMediaItem(AETextLayerInfo textLayer, MediaKind kind, float aspectRatio, int duration, MediaObject mediaObject) {
        this.textLayer = textLayer;
        this.kind = kind;
        this.aspectRatio = aspectRatio;
        this.duration = duration;
        this.mediaObject = mediaObject;
    }

    public void setText(String text) {
        this.text = text;
    }
}
