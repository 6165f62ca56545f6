/*
 * An immutable value for one text layer, parcelled as three strings in a fixed order.
 */
package com.rd.veuisdk.ae.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replaceable text layer of a template: the layer name, its default text and the font file
 * the text is drawn with (an absolute path, or null for the default font).
 */
public class AETextLayerInfo implements Parcelable {
    private String name;
    private String textContent;
    private String fontPath;

    /**
     * AETemplateParser passes an absolute font path only after confirming the file exists;
     * otherwise the font path is null.
     */
    public AETextLayerInfo(String name, String textContent, String fontPath) {
        this.name = name;
        this.textContent = textContent;
        this.fontPath = fontPath;
    }

    /**
     * Reads in the order writeToParcel writes: name, content, font path.
     */
    protected AETextLayerInfo(Parcel in) {
        name = in.readString();
        textContent = in.readString();
        fontPath = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getFontPath() {
        return fontPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(textContent);
        dest.writeString(fontPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * AETemplateInfo uses this CREATOR to rebuild its text layer list with createTypedArrayList.
     */
    public static final Creator<AETextLayerInfo> CREATOR = new Creator<AETextLayerInfo>() {
        @Override
        public AETextLayerInfo createFromParcel(Parcel in) {
            return new AETextLayerInfo(in);
        }

        @Override
        public AETextLayerInfo[] newArray(int size) {
            return new AETextLayerInfo[size];
        }
    };
}
