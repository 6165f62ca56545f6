/*
 * Carries a scene kind as a tag on a media object.
 */
package com.rd.veuisdk.model;

/**
 * Set as a media object's tag to say what kind of scene the media makes; type 1 is a special
 * scene.
 */
public class VideoOb {
    public int type;
}
