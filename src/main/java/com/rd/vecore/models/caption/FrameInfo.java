/*
 * Pairs an int time with a path string and parcels them as an int followed by a string. The fields
 * are public and unchecked, and the Parcel constructor reads them back in the same order.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

public class FrameInfo implements Parcelable {
    public int time;
    public String path;

    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    protected FrameInfo(Parcel in) {
        time = in.readInt();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeString(path);
    }

    public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel in) {
            return new FrameInfo(in);
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };
}
