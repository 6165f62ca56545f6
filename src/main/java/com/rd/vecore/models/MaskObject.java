/*
 * Describes one mask layer: a media type and path, a time span, a region rectangle, a shape type,
 * a blend mode and a feather amount. clone builds a fresh instance and gives it its own RectF
 * copy, so changing the clone's region leaves the source untouched. writeToParcel and the Parcel
 * constructor keep the same field order. The media type travels as an ordinal, or -1 for null.
 */
package com.rd.vecore.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class MaskObject implements Parcelable {
    private MediaType mediaType;
    private String mediaPath;
    private float startTime;
    private float endTime;
    /**
     * Starts as an empty rectangle. clone copies it when present and keeps null as null.
     */
    private RectF region = new RectF();
    private int shapeType;
    private int blendMode;
    private float feather = 0;

    public MaskObject() {
    }

    protected MaskObject(Parcel in) {
        int tmpMediaType = in.readInt();
        mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
        mediaPath = in.readString();
        startTime = in.readFloat();
        endTime = in.readFloat();
        // Read back through RectF's own Parcelable support, mirroring writeParcelable on the write
        // side.
        region = in.readParcelable(RectF.class.getClassLoader());
        shapeType = in.readInt();
        blendMode = in.readInt();
        feather = in.readFloat();
    }

    @Override
    public MaskObject clone() {
        MaskObject maskObject = new MaskObject();
        maskObject.setMediaPath(getMediaPath());
        maskObject.mediaType = mediaType;
        maskObject.startTime = startTime;
        maskObject.endTime = endTime;
        maskObject.region = region == null ? null : new RectF(region);
        maskObject.shapeType = shapeType;
        maskObject.blendMode = blendMode;
        maskObject.feather = feather;
        return maskObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMediaPath() {
       return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type so the reader can restore null rather than index into
        // values().
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeString(mediaPath);
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeParcelable(region,flags);
        dest.writeInt(shapeType);
        dest.writeInt(blendMode);
        dest.writeFloat(feather);
    }

    public static final Creator<MaskObject> CREATOR = new Creator<MaskObject>() {
        @Override
        public MaskObject createFromParcel(Parcel in) {
            return new MaskObject(in);
        }

        @Override
        public MaskObject[] newArray(int size) {
            return new MaskObject[size];
        }
    };
}
