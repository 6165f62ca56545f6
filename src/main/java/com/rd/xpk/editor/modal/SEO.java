/*
 * Image object reported as type 5 that takes extra source paths, each with a time, through
 * addMediaFilePath, and a repeat window held in external properties 6 and 7. The size constructor
 * sets layout mode 0 and both repeat indexes to -1; the path constructor then sets the file path.
 * Clip rectangles go to native slots 16 and 17 as packed longs. Parceling and setTimelineRange
 * defer to ImageObject.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class SEO extends ImageObject {
    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
        @Override
        public SEO createFromParcel(Parcel source) {
            // Uses the protected constructor, so the size constructor's defaults are not applied
            // before the parcel is read.
            SEO mediaObject = new SEO();
            mediaObject.readFromParcel(source);
            return mediaObject;
        }

        @Override
        public SEO[] newArray(int size) {
            return new SEO[size];
        }
    };

    protected SEO() {

    }

    public SEO(int width, int height) {
        setWidth(width);
        setHeight(height);
        setLayoutMode(0);
        setRepeatStartIndex(-1);
        setRepeatEndIndex(-1);
    }

    public SEO(SEO other) {
        super(other);
    }

    public SEO(String filePath, int width, int height) {
        this(width, height);
        setMediaFilePath(filePath);
    }


    public boolean addMediaFilePath(long time, String filePath) {
        // Passes index -1 along with the time, and returns setMediaSourcePath's result unchanged.
        return setMediaSourcePath(-1, time, filePath);
    }


    @Override
    public int getMediaObjectType() {
        // Reading the type also resets the id to hashCode.
        setId(hashCode());
        return 5;
    }


    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
    }

    @Override
    public void setClipRectangle(Rect clipRect, Rect animationClipRect) {
        // A null start rectangle is stored as 0.
        native_setData(16, (clipRect != null) ? (rectToLong(clipRect)) : 0L);
        // For any animation type past static, a missing or empty end rectangle is replaced by a
        // copy of a non-empty start rectangle. Later changes to clipRect therefore do not reach
        // the stored end.
        if ((getAnimationType().ordinal() > M.AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal())
                && (clipRect != null) && (!clipRect.isEmpty())
                && ((animationClipRect == null) || (animationClipRect.isEmpty()))) {
            animationClipRect = new Rect(clipRect);
        }
        native_setData(17, (animationClipRect != null) ? (rectToLong(animationClipRect)) : 0L);
    }


    public void setRepeatEndIndex(int index) {
        setExternalProperty(7, index);
    }

    public void setRepeatStartIndex(int index) {
        setExternalProperty(6, index);
    }

    @Override
    public boolean setTimelineRange(int start, int end) {
        return super.setTimelineRange(start, end);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }


}
