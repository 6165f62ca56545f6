/*
 * Wraps one pooled Parcel. Values are appended in call order, marshall copies out what has been
 * written, and recycle hands the Parcel back, after which the writer must not be used. The reader
 * on the other side must read the same types in the same order.
 */
package com.rd.xpk.effect.shader;

import android.os.Parcel;

/**
 * Collects parameters for the engine in a Parcel and hands them over as raw bytes.
 */
public final class ParcelWriter {
    /**
     * Null once recycled; any write or marshall after that throws NullPointerException.
     */
    private Parcel parcel;

    private ParcelWriter(Parcel parcel) {
        this.parcel = parcel;
    }

    public static ParcelWriter obtain() {
        return new ParcelWriter(Parcel.obtain());
    }

    public void write(int value) {
        parcel.writeInt(value);
    }

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public void write(String value) {
        parcel.writeString(value);
    }

    /**
     * Boxed numbers, points, rectangles, arrays or null, each with its type marker.
     */
    public void write(Object value) {
        parcel.writeValue(value);
    }

    /**
     * Appends bytes that an earlier marshall produced.
     */
    public void write(byte[] data, int offset, int length) {
        // A temporary parcel is needed because bytes can only be appended from another Parcel. The
        // whole of it is copied, and it goes back to the pool even if unmarshall throws.
        Parcel raw = Parcel.obtain();
        try {
            raw.unmarshall(data, offset, length);
            parcel.appendFrom(raw, 0, raw.dataSize());
        } finally {
            raw.recycle();
        }
    }

    public byte[] marshall() {
        return parcel.marshall();
    }

    /**
     * Returns the parcel to the pool; later calls do nothing.
     */
    public void recycle() {
        if (parcel != null) {
            parcel.recycle();
            parcel = null;
        }
    }

    public void release() {
        recycle();
    }
}
