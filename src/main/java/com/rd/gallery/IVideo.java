/*
 * Marks a gallery item as a video and gives its duration.
 */
package com.rd.gallery;

/**
 * A gallery item that is a video.
 */
public interface IVideo {
    long getDuration();
}
