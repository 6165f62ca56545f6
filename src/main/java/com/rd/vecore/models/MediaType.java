/*
 * Whether a media item is a still image or a video.
 */
package com.rd.vecore.models;

/**
 * The ordinal is parcelled.
 */
public enum MediaType {
    MEDIA_IMAGE_TYPE,
    MEDIA_VIDEO_TYPE
}
