/*
 * Holds one placed sticker's timing, style, text and geometry, and copies and compares it field by
 * field. set and the copy constructor (which clone uses) share one field list. equals checks only
 * a subset: it leaves out the pixel width and height, sizeChanged and captions, so a copy whose
 * pixel size was recomputed still equals its source. sizeChanged follows a short cycle: prepare
 * clears it, beforeResize sets it before a video size change, and updateBounds clears it once the
 * pixel size has been redone.
 */
package com.rd.veuisdk.model;

import com.rd.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A sticker ("special effect") placed on the video: its range in ms, style, text, and geometry.
 * Centre, left, top and the width and height ratios are fractions of the container; width and
 * height are the rendered size in pixels, 100 until a renderer has worked them out from the
 * ratios. Captions are the rendered frames and are not copied or compared.
 */
public class StickerInfo implements ISubStickerInfo {
    /**
     * textColor -1 keeps the style's own colour; shadow and outline start at 0.
     */
    private int id, styleId, textColor = -1, shadowColor, outlineColor;
    private long start, end;
    /**
     * Defaults to the container's middle, given as fractions.
     */
    private float[] center = new float[]{0.5f, 0.5f};
    private double left, top, widthRatio, heightRatio;
    private int width = 100, height = 100;
    private String text, fontName;
    private float textSize = 1f, rotateAngle;
    private boolean bold, italic, sizeChanged;
    /**
     * Starts empty in every instance, copies included, since set never touches it.
     */
    private ArrayList<CaptionLiteObject> captions = new ArrayList<>();

    public StickerInfo() {
    }

    public StickerInfo(StickerInfo other) {
        set(other);
    }

    /**
     * Copies every field except the rendered captions.
     */
    public void set(StickerInfo o) {
        id = o.id;
        styleId = o.styleId;
        textColor = o.textColor;
        shadowColor = o.shadowColor;
        outlineColor = o.outlineColor;
        start = o.start;
        end = o.end;
        // Cloned so the copy and the source can move their centres apart; a null centre stays
        // null.
        center = o.center == null ? null : o.center.clone();
        left = o.left;
        top = o.top;
        widthRatio = o.widthRatio;
        heightRatio = o.heightRatio;
        width = o.width;
        height = o.height;
        text = o.text;
        fontName = o.fontName;
        textSize = o.textSize;
        rotateAngle = o.rotateAngle;
        bold = o.bold;
        italic = o.italic;
        sizeChanged = o.sizeChanged;
    }

    @Override
    public StickerInfo clone() {
        // Built with the copy constructor rather than Object.clone, so there is no
        // CloneNotSupportedException and the copy gets its own empty caption list.
        return new StickerInfo(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StickerInfo)) {
            return false;
        }
        StickerInfo o = (StickerInfo) obj;
        // Floats and doubles are compared with ==, so stored values must match exactly. Strings go
        // through eq, which treats two nulls as equal.
        return id == o.id && styleId == o.styleId && textColor == o.textColor && shadowColor == o.shadowColor
                && outlineColor == o.outlineColor && start == o.start && end == o.end
                && Arrays.equals(center, o.center) && left == o.left && top == o.top
                && widthRatio == o.widthRatio && heightRatio == o.heightRatio
                && eq(text, o.text) && eq(fontName, o.fontName) && textSize == o.textSize
                && rotateAngle == o.rotateAngle && bold == o.bold && italic == o.italic;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Only the id is hashed. This agrees with equals, since equal stickers always share an id,
        // and all stickers with one id fall in the same bucket.
        return id;
    }

    /**
     * Readies a sticker loaded from the editor: it has not been resized since.
     */
    public void prepare() {
        sizeChanged = false;
    }

    /**
     * Marks the sticker before the video size changes, so its pixel size is worked out again.
     */
    public void beforeResize() {
        sizeChanged = true;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    /**
     * Called once the pixel size fits the current video size.
     */
    public void updateBounds() {
        sizeChanged = false;
    }

    public void setTimelineRange(int startMs, int endMs) {
        // The int ms values widen into the long fields; e.g. 1500..4000 stores start 1500 and end
        // 4000.
        start = startMs;
        end = endMs;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public float[] getCenter() {
        // Returns the live array, so writing to it moves this sticker.
        return center;
    }

    public void setCenter(float[] center) {
        // Stored as given, not cloned as in set, so the caller's array and this sticker stay
        // linked.
        this.center = center;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(double heightRatio) {
        this.heightRatio = heightRatio;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * -1 means the style's default colour.
     */
    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * Exactly 1 means not set yet.
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void addCaption(CaptionLiteObject caption) {
        captions.add(caption);
    }

    public void clearCaptions() {
        captions.clear();
    }
}
