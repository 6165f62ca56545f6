/*
 * Particle media object reported as type 9. A position becomes a one-unit show rectangle in
 * coordinates scaled by 10000, and emission is switched on and off through flag bit 1. Parceling
 * appends the byte array from native slot 0 after the inherited data and reads it back in the same
 * order. setTotalParticles and setTimeRange leave the object unchanged.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParticleEffect extends M {
    public static final Parcelable.Creator<ParticleEffect> CREATOR = new Parcelable.Creator<ParticleEffect>() {
        @Override
        public ParticleEffect createFromParcel(Parcel source) {
            return new ParticleEffect(source);
        }

        @Override
        public ParticleEffect[] newArray(int size) {
            return new ParticleEffect[size];
        }
    };
    /**
     * One rectangle is reused by every setPostion call and handed to setShowRectangle each time.
     */
    private Rect rect = new Rect();

    protected ParticleEffect() {
    }

    private ParticleEffect(Parcel parcel) {
        readFromParcel(parcel);
    }

    public ParticleEffect(ParticleEffect other) {
        super(other);
    }

    public ParticleEffect(String filePath) {
        this();
        setMediaFilePath(filePath);
    }

    @Override
    public M clone() {
        return new ParticleEffect(this);
    }

    public ParticleEffect enableEmit(boolean isEnabled) {
        if (isEnabled)
            appendFlag(1L);
        else
            removeFlag(1L);
        return this;
    }

    @Override
    public int getMediaObjectType() {
        // Reading the type also resets the id to hashCode.
        setId(hashCode());
        return 9;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        native_setData(0, parcel.createByteArray());
    }

    public ParticleEffect setPostion(float x, float y) {
        // For x 0.25 and y 0.5 this gives left 2500, top 5000, right 2501 and bottom 5001.
        rect.left = Math.round(10000.0F * x);
        rect.top = Math.round(10000.0F * y);
        rect.right = (1 + rect.left);
        rect.bottom = (1 + rect.top);
        setShowRectangle(rect, null);
        return this;
    }

    public ParticleEffect setPostion(PointF point) {
        return setPostion(point.x, point.y);
    }

    public ParticleEffect setTotalParticles(int total) {
        return this;
    }

    @Override
    public boolean setTimeRange(int timeStart, int timeEnd) {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }
}
