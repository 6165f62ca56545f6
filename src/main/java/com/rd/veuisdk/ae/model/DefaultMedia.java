/*
 * Holds the path of a template's fallback media and carries it through a Parcel as one string,
 * written by writeToParcel and read back by the Parcel constructor.
 */
package com.rd.veuisdk.ae.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file shipped with a template, used to fill a replaceable layer the user left empty.
 */
public class DefaultMedia implements Parcelable {
    private String path;

    public DefaultMedia(String path) {
        this.path = path;
    }

    /**
     * Reads the single string writeToParcel writes, so a null path comes back as null.
     */
    protected DefaultMedia(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DefaultMedia> CREATOR = new Creator<DefaultMedia>() {
        @Override
        public DefaultMedia createFromParcel(Parcel in) {
            return new DefaultMedia(in);
        }

        @Override
        public DefaultMedia[] newArray(int size) {
            return new DefaultMedia[size];
        }
    };
}
