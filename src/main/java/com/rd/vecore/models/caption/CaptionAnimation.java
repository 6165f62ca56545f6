/*
 * Holds the parameters of one caption animation (a type, a fade flag with fade times, push start
 * and end points, start and end zoom factors, and in/out durations) and flattens them to and from
 * an Android Parcel. The move, zoom and expand setters all write the same inDuration and
 * outDuration fields, so whichever is called last decides the durations. The Parcel constructor
 * and writeToParcel must keep the same field order, and the type is carried as its enum ordinal.
 */
package com.rd.vecore.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public final class CaptionAnimation implements Parcelable {
    private boolean fade = true;
    private CaptionAnimationType animationType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    private PointF pushStartPointF, pushEndPointF;
    private float zoomIn = 1, zoomOut = 1; // zoomSize
    /**
     * Both durations start at 0.001f rather than zero, until a move, zoom or expand setter
     * replaces them.
     */
    private float inDuration = 0.001f, outDuration = 0.001f;
    private float fadeIn = 0f, fadeOut = 0f;
    public static final Parcelable.Creator<CaptionAnimation> CREATOR = new Parcelable.Creator<CaptionAnimation>() {
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later value.
     */
    protected CaptionAnimation(Parcel in) {
        fade = in.readByte() != 0;
        fadeIn = in.readFloat();
        fadeOut = in.readFloat();
        int tmpAnimationType = in.readInt();
        // An ordinal of -1 marks a null type. Other values index values(), so the ordinal 2
        // written for EXPAND comes back as EXPAND only while the enum order is unchanged.
        animationType = tmpAnimationType == -1 ? null : CaptionAnimationType.values()[tmpAnimationType];
        pushStartPointF = in.readParcelable(PointF.class.getClassLoader());
        pushEndPointF = in.readParcelable(PointF.class.getClassLoader());
        zoomIn = in.readFloat();
        inDuration = in.readFloat();
        outDuration = in.readFloat();
        zoomOut = in.readFloat();
    }

    public boolean isFade() {
        return fade;
    }

    public CaptionAnimationType getAnimationType() {
        return animationType;
    }

    public float getFadeIn() {
        return fadeIn;
    }

    public float getFadeOut() {
        return fadeOut;
    }

    public float getInDuration() {
        return inDuration;
    }

    public float getOutDuration() {
        return outDuration;
    }

    public PointF getPushEndPointF() {
        return pushEndPointF;
    }

    public PointF getPushStartPointF() {
        return pushStartPointF;
    }

    public float getZoomIn() {
        return zoomIn;
    }

    public float getZoomOut() {
        return zoomOut;
    }

    /**
     * @param fade    whether to fade
     * @param fadeIn  fade in duration
     * @param fadeOut fade out duration
     */
    public void setFadeInOut(boolean fade, float fadeIn, float fadeOut) {
        this.fade = fade;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }

    public void setAnimationType(CaptionAnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * @param pushSP start point
     * @param in     in duration
     * @param pushEP end point
     * @param out    out duration
     */
    public void setMove(PointF pushSP, float in, PointF pushEP, float out) {
        // A null point keeps the previously stored point. A non-null point is copied into a new
        // PointF, so later changes to the caller's point do not reach this animation.
        if (null != pushSP)
            this.pushStartPointF = new PointF(pushSP.x, pushSP.y);
        this.inDuration = in;
        if (null != pushEP)
            this.pushEndPointF = new PointF(pushEP.x, pushEP.y);
        this.outDuration = out;
    }

    public void setZoom(float startZoom, float in, float endZoom, float out) {
        // Zoom factors are clamped to the range 0.01 to 3. For example, a startZoom of 5 becomes
        // 3, and 0 becomes 0.01.
        this.zoomIn = Math.min(3f, Math.max(0.01f, startZoom));
        this.zoomOut = Math.min(3f, Math.max(0.01f, endZoom));
        this.inDuration = in;
        this.outDuration = out;
    }

    public void setExpand(float in, float out) {
        // Negative durations are raised to 0, so setExpand(-1, 2) stores 0 and 2.
        this.inDuration = Math.max(0, in);
        this.outDuration = Math.max(0, out);
    }

    public CaptionAnimation(CaptionAnimationType animationType) {
        this.animationType = animationType;
    }

    public CaptionAnimation(CaptionAnimation src) {
        // A null source leaves the field defaults: fade on, FADE type, zoom 1 and durations
        // 0.001f. Source points are copied into new PointF objects rather than shared.
        if (src != null) {
            setFadeInOut(src.fade, src.fadeIn, src.fadeOut);
            animationType = src.animationType;
            if (null != src.pushStartPointF)
                this.pushStartPointF = new PointF(src.pushStartPointF.x, src.pushStartPointF.y);
            if (null != src.pushEndPointF)
                this.pushEndPointF = new PointF(src.pushEndPointF.x, src.pushEndPointF.y);
            this.inDuration = src.inDuration;
            this.outDuration = src.outDuration;
            this.zoomIn = src.zoomIn;
            this.zoomOut = src.zoomOut;
        }

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (fade ? 1 : 0));
        dest.writeFloat(fadeIn);
        dest.writeFloat(fadeOut);
        // Writes -1 for a null type so the reading constructor can restore null.
        dest.writeInt(animationType == null ? -1 : animationType.ordinal());
        dest.writeParcelable(pushStartPointF, flags);
        dest.writeParcelable(pushEndPointF, flags);
        dest.writeFloat(zoomIn);
        dest.writeFloat(inDuration);
        dest.writeFloat(outDuration);
        dest.writeFloat(zoomOut);
    }

    /**
     * 动画类型
     */
    public enum CaptionAnimationType {
        /**
         * Constant order matters because the ordinal is what gets parceled. Inserting or
         * reordering constants changes how stored data is read back.
         */
        MO_ANIMATION_TYPE_MOVE,
        MO_ANIMATION_TYPE_ZOOM,
        MO_ANIMATION_TYPE_EXPAND,
        MO_ANIMATION_TYPE_FADE
    }
}
