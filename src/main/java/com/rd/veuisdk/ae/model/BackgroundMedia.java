/*
 * Describes a background media file with a timeline range and turns it into a MediaObject when
 * asked. The three fields travel through a Parcel in a fixed order (path, from, to), and the
 * Parcel constructor reads them back in that same order. getMediaObject builds a new MediaObject
 * on every call and applies the range only in the cases its branches accept.
 */
package com.rd.veuisdk.ae.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.models.MediaObject;

/**
 * A media file a template plays behind its AE fragment, over the given timeline range in
 * seconds (an end of 0 means to the end of the media).
 */
public class BackgroundMedia implements Parcelable {
    private String path;
    private float timelineFrom, timelineTo;

    public BackgroundMedia(String path, float timelineFrom, float timelineTo) {
        this.path = path;
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side without the other
     * misaligns every later value.
     */
    protected BackgroundMedia(Parcel in) {
        path = in.readString();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
    }

    public String getPath() {
        return path;
    }

    /**
     * A new media object for the file, placed on its range; null when the file cannot be opened.
     */
    public MediaObject getMediaObject() {
        try {
            MediaObject media = new MediaObject(path);
            // Example: from 2, to 5 gives the range 2 to 5. From 3, to 0 falls to the next branch
            // and spans 3 to 3 plus the media's duration. From 0, to 0, or a nonzero to below
            // from, leaves the range as the MediaObject set it.
            if (timelineTo > timelineFrom) {
                media.setTimelineRange(timelineFrom, timelineTo);
            } else if (timelineTo == 0 && timelineFrom > 0) {
                media.setTimelineRange(timelineFrom, timelineFrom + media.getDuration());
            }
            return media;
        } catch (InvalidArgumentException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackgroundMedia> CREATOR = new Creator<BackgroundMedia>() {
        @Override
        public BackgroundMedia createFromParcel(Parcel in) {
            return new BackgroundMedia(in);
        }

        @Override
        public BackgroundMedia[] newArray(int size) {
            return new BackgroundMedia[size];
        }
    };
}
