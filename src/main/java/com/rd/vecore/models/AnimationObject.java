/*
 * Describes one keyframe of a media animation and carries it across processes as a Parcelable.
 * Setters return the object, so a keyframe can be built in one chained expression. setRectPosition
 * and setShowPointFs each flip showByRectF, so the renderer reads either the rectangle or the four
 * corners. writeToParcel and the Parcel constructor must keep exactly the same field order, and
 * they encode the interpolation as its ordinal or as -1 for null.
 */
package com.rd.vecore.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One keyframe of a media animation: where the media shows at a time, given as a rectangle or as
 * four corner points (fractions of the render frame), with its clip, alpha and rotation. The
 * last of setRectPosition and setShowPointFs decides which of the two is used.
 */
public class AnimationObject implements Parcelable {

    /**
     * In the order of M.Easing, which is looked up by this ordinal.
     */
    public enum AnimationInterpolation {
        /**
         * Ordinals are parcelled and also index M.Easing, so new values go at the end; reordering
         * would change both stored parcels and the easing chosen.
         */
        LINEAR,
        ACCELERATE_DECELERATE,
        ACCELERATE,
        DECELERATE,
        CYCLE
    }

    /**
     * Seconds on the media's timeline.
     */
    private float atTime;
    /**
     * Read by the renderer only while showByRectF is true.
     */
    private RectF rectPosition;
    private Rect clipRect;
    private float alpha = 1f;
    private int rotate;
    private PointF anchorPoint;
    private AnimationInterpolation animationInterpolation;
    /**
     * Starts empty rather than null so addVisualFilterConfig can append at once; the Parcel
     * constructor replaces it with the list read back.
     */
    private List<VisualFilterConfig> visualFilterConfigList = new ArrayList<>();
    /**
     * Corners of the shown quad, used while showByRectF is false; every call and the parcel keep
     * them in the order left-top, right-top, left-bottom, right-bottom.
     */
    private PointF lt, rt, lb, rb;
    /**
     * True by default, so a keyframe with neither form set is read as a rectangle.
     */
    private boolean showByRectF = true;

    public AnimationObject() {
    }

    /**
     * @param atTime in seconds
     */
    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public float getAtTime() {
        return atTime;
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    /**
     * Switching back to the rectangle keeps any corner points set earlier; only the flag decides
     * which form is used.
     */
    public AnimationObject setRectPosition(RectF rectPosition) {
        this.rectPosition = rectPosition;
        showByRectF = true;
        return this;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public AnimationObject setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
        return this;
    }

    /**
     * An empty rect, such as Rect(10, 10, 10, 50) with zero width, counts as no clip, just like
     * null.
     */
    public boolean clipIsValid() {
        return clipRect != null && !clipRect.isEmpty();
    }

    /**
     * 0..1, 1 is opaque.
     */
    public float getAlpha() {
        return alpha;
    }

    public AnimationObject setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * In degrees.
     */
    public int getRotate() {
        return rotate;
    }

    public AnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return animationInterpolation;
    }

    public AnimationObject setAnimationInterpolation(AnimationInterpolation animationInterpolation) {
        this.animationInterpolation = animationInterpolation;
        return this;
    }

    /**
     * Returns the live list, so callers that add or remove through it change this keyframe and
     * what it parcels.
     */
    public List<VisualFilterConfig> getVisualFilterConfigList() {
        return visualFilterConfigList;
    }

    public AnimationObject addVisualFilterConfig(VisualFilterConfig config) {
        visualFilterConfigList.add(config);
        return this;
    }

    /**
     * Takes the top pair before the bottom pair (lb comes before rb); switching to this form makes
     * the renderer ignore rectPosition without clearing it.
     */
    public AnimationObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        showByRectF = false;
        return this;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    public boolean isShowByRectF() {
        return showByRectF;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * later value.
     */
    protected AnimationObject(Parcel in) {
        atTime = in.readFloat();
        rectPosition = in.readParcelable(RectF.class.getClassLoader());
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        alpha = in.readFloat();
        rotate = in.readInt();
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        int interpolation = in.readInt();
        // -1 restores null; any other value indexes values(), so an ordinal outside the enum
        // throws ArrayIndexOutOfBoundsException.
        animationInterpolation = interpolation == -1 ? null : AnimationInterpolation.values()[interpolation];
        visualFilterConfigList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        // The boolean travels as a byte, 1 for true and 0 for false.
        showByRectF = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(atTime);
        dest.writeParcelable(rectPosition, flags);
        dest.writeParcelable(clipRect, flags);
        dest.writeFloat(alpha);
        dest.writeInt(rotate);
        dest.writeParcelable(anchorPoint, flags);
        // Null becomes -1 so the reader can restore it; for example, DECELERATE is written as 3.
        dest.writeInt(animationInterpolation == null ? -1 : animationInterpolation.ordinal());
        dest.writeTypedList(visualFilterConfigList);
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeByte((byte) (showByRectF ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
}
