/*
 * Holds an int begin and end as a time span and parcels them as two ints, in that order.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间段
 */
public class TimeArray implements Parcelable {
    private int begin, end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    /**
     * Reads begin and then end, matching the order of writeToParcel.
     */
    protected TimeArray(Parcel in) {
        begin = in.readInt();
        end = in.readInt();
    }

    public int getBegin() {
        return begin;
    }

    /**
     * Computed as end minus begin with no ordering check. For example, 1000 to 3500 gives 2500,
     * while an end below begin gives a negative result.
     */
    public int getDuration() {
        return end - begin;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(begin);
        dest.writeInt(end);
    }

    public static final Creator<TimeArray> CREATOR = new Creator<TimeArray>() {
        @Override
        public TimeArray createFromParcel(Parcel in) {
            return new TimeArray(in);
        }

        @Override
        public TimeArray[] newArray(int size) {
            return new TimeArray[size];
        }
    };
}
