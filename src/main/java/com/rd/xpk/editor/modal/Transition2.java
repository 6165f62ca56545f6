/*
 * Base for a transition between two visual objects: the in object, whose end overlaps, and the out
 * object, whose start overlaps. Once the overlap pair is set, applyOutputRectangle trims it with
 * applyOverlapObjectsTime, runs the subclass onApply and passes both native handles to array 2. A
 * successful onApply is cached in applied, which a change from a nonzero size clears, and
 * getDuration reports the trimmed length only while applied holds. Overrides are not parceled.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;

public abstract class Transition2 extends M implements
        OutputRectangleTarget {

    /**
     * Copy, placeholder or caller-given object standing for the in clip; with createOverlapObjects
     * it keeps the source id, so the live clip can be looked up.
     */
    private VisualM inObject;
    private VisualM outObject;
    /**
     * Set only by the two-object constructor; when present, resolveIn and resolveOut return these
     * without consulting the editor.
     */
    private VisualM inOverride;
    private VisualM outOverride;
    /**
     * Requested overlap length; applyOverlapObjectsTime caps the trimmed ranges with it.
     */
    protected int m_nTransitionTime = 0;
    private boolean applied = false;

    protected Transition2() {
    }

    protected Transition2(Transition2 other) {
        super(other);
    }

    protected Transition2(VisualM inObj, VisualM outObj) {
        inOverride = inObj;
        outOverride = outObj;
    }

    /**
     * With applyOverride, prefers the override, then the editor's object with the in copy's id,
     * then the copy itself; without applyOverride it returns the copy.
     */
    private VisualM resolveIn(boolean applyOverride, EnhanceVideoEditor editor) {
        if (applyOverride) {
            if (inOverride != null) {
                return inOverride;
            }
            VisualM resolved = null;
            if (inObject != null && editor != null
                    && (resolved = (VisualM) editor.getMediaObjectById(inObject.getId())) != null) {
                return resolved;
            }
        }
        return inObject;
    }

    private boolean applyTransition(EnhanceVideoEditor ev) {
        // Times are trimmed first so that onApply sees the final overlap ranges.
        applyOverlapObjectsTime(ev);
        return onApply(ev);
    }


    private VisualM resolveOut(boolean applyOverride, EnhanceVideoEditor editor) {
        if (applyOverride) {
            if (outOverride != null) {
                return outOverride;
            }
            VisualM resolved = null;
            if (outObject != null && editor != null
                    && (resolved = (VisualM) editor.getMediaObjectById(outObject.getId())) != null) {
                return resolved;
            }
        }
        return outObject;
    }

    @Override
    public synchronized void applyOutputRectangle(int nWidth, int nHeight,
                                                  EnhanceVideoEditor editor) {
        // A size change clears applied only when a size was already set, so the transition is
        // rebuilt for the new size.
        if (nWidth != getWidth() && getWidth() != 0) {
            applied = false;
        }
        if (nHeight != getHeight() && getHeight() != 0) {
            applied = false;
        }
        setWidth(nWidth);
        setHeight(nHeight);
        if (!applied) {
            // A false result leaves applied unset, so the next call tries again.
            applied = applyTransition(editor);
        }
        // Handles are passed on every call, 0 for a missing object, even when nothing was
        // reapplied.
        native_setArrayData(2, 0, inObject == null ? 0 : inObject.m_lNativeHandle);
        native_setArrayData(2, 1, outObject == null ? 0 : outObject.m_lNativeHandle);
    }

    /**
     * Needs a non-null editor, because it looks transitions up on it directly. The in copy keeps
     * its end and the out copy keeps its start. Each length is bounded by the live clip's duration
     * less 300 and less the length of that clip's other transition.
     */
    public void applyOverlapObjectsTime(EnhanceVideoEditor editor) {
        if (inObject != null) {
            VisualM in = resolveIn(true, editor);
            int d = 0;
            Transition2 tran = (Transition2) editor.getMediaObjectById(in.getInTransitionId());
            if (tran != null) {
                d = tran.getDuration();
            }
            int transDt = inObject.getTimeEnd();
            // Example: end 10000, live duration 5000, no earlier transition, transition time 1000.
            // min(4700, 1000) is 1000, so the range is 9000 to 10000; a short clip still gets at
            // least 300.
            inObject.setTimeRange(transDt - Math.max(300, Math.min(in.getDuration(true) - 300 - d, m_nTransitionTime)), transDt);
        }
        if (outObject != null) {
            VisualM out = resolveOut(true, editor);
            int d = 0;
            Transition2 tran = (Transition2) editor.getMediaObjectById(out.getOutTransitionId());
            if (tran != null) {
                d = tran.getDuration();
                // When this transition, the other one and 300 do not fit the clip, d becomes half
                // the duration without speed. Example: duration 2000 at speed 1, other transition
                // 800, time 1000: 2100 exceeds 2000, d is 1000, and the length is min(max(300,
                // 700), 1000), which is 700.
                if (m_nTransitionTime + d + 300 > out
                        .getDuration()) {
                    d = out.getDuration(true) / 2;
                }
            }
            int timeStart = outObject.getTimeStart();
            // Here the 300 floor is applied before the cap, so a transition time under 300 gives
            // that shorter length.
            outObject
                    .setTimeRange(
                            timeStart,
                            timeStart
                                    + Math.min(
                                    Math.max(300, out.getDuration(true)
                                            - 300 - d),
                                    m_nTransitionTime));
        }
        // If the pair still differs in length, the longer one is cut to the shorter. For a
        // VideoObject the span is scaled by its speed, and the in copy's end and the out copy's
        // start stay fixed.
        if (inObject != null && outObject != null && inObject.getDuration() != outObject.getDuration()) {
            int d = Math.min(inObject.getDuration(), outObject.getDuration());
            if (inObject.getDuration() != d) {
                int end = inObject.getTimeEnd();
                int start = (inObject instanceof VideoObject ? (int) (((VideoObject) inObject).getSpeed() * d) : d);
                inObject.setTimeRange(end - start, end);
            }

            if (outObject.getDuration() != d) {
                int start = outObject.getTimeStart();
                int end = (outObject instanceof VideoObject ? (int) (((VideoObject) outObject).getSpeed() * d) : d);
                outObject.setTimeRange(start, start + end);
            }
        }
    }

    @Override
    public M clone() {
        throw new RuntimeException("Not support!");
    }

    public abstract Transition2 clone(VisualM in, VisualM out);

    public void createOverlapObjects(VisualM in, VisualM out) {
        createOverlapObjects(in, out, false);
    }

    public void createOverlapObjects(VisualM in, VisualM out, boolean placeholders) {
        // With placeholders true, blank ImageObjects are used as placeholders. Otherwise the
        // objects are copies, and the source ids are kept so resolveIn and resolveOut can find the
        // live objects in the editor.
        inObject = (placeholders ? new ImageObject() : (in instanceof VideoObject ? new VideoObject((VideoObject) in) : (VisualM) in.clone()));
        inObject.setId(in.getId());
        outObject = (placeholders ? new ImageObject() : (out instanceof VideoObject ? new VideoObject((VideoObject) out) : (VisualM) out.clone()));
        outObject.setId(out.getId());
        if (!placeholders) {
            inObject.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
            outObject.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (inObject != null) {
            inObject.finalize();
            inObject = null;
        }
        if (outObject != null) {
            outObject.finalize();
            outObject = null;
        }
    }

    @Override
    public int getDuration() {
        // Before a successful apply this is the requested time; afterwards it is the trimmed in
        // copy's length.
        return (inObject == null || !applied) ? m_nTransitionTime : inObject.getDuration();
    }

    @Override
    public int getIntrinsicDuration() {
        return (inObject == null || !applied) ? m_nTransitionTime : inObject.getDuration();
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return 0;
    }

    public VisualM getOverlapIn() {
        return getOverlapIn(false);
    }

    public VisualM getOverlapIn(boolean applyOverride) {
        // With no editor, applyOverride can bring in only the override, never the live clip.
        return resolveIn(applyOverride, null);
    }

    public VisualM getOverlapOut() {
        return getOverlapOut(false);
    }

    public VisualM getOverlapOut(boolean applyOverride) {
        return resolveOut(applyOverride, null);
    }

    public boolean isOverlapObjectsSameId() {
        return inObject != null && outObject != null && inObject.getId() == outObject.getId();
    }

    public abstract boolean onApply(EnhanceVideoEditor editor);

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Order must match writeToParcel: applied, then the time, then a presence byte before each
        // of the in and out objects.
        applied = (parcel.readByte() == (byte) 1);
        m_nTransitionTime = parcel.readInt();
        if (parcel.readByte() == (byte) 1) {
            inObject = parcel.readParcelable(ImageObject.class.getClassLoader());
        }
        if (parcel.readByte() == (byte) 1) {
            outObject = parcel.readParcelable(ImageObject.class.getClassLoader());
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        if (inObject != null) {
            inObject.recycle();
            inObject = null;
        }
        if (outObject != null) {
            outObject.recycle();
            outObject = null;
        }
    }

    public void setOverlapObjects(VisualM in, VisualM out) {
        inObject = in;
        outObject = out;
    }

    public void setOverlapObjectsSameId() {
        if (inObject != null)
            inObject.setId(inObject.hashCode());
        // The out object takes the in object's hash code too, so isOverlapObjectsSameId becomes
        // true; this needs inObject to be set whenever outObject is.
        if (outObject != null)
            outObject.setId(inObject.hashCode());
    }

    public void setTransitionInputObjectsStatus(VisualM in, VisualM out) {
        // Makes this transition the in clip's outgoing transition and the out clip's incoming one.
        in.setOutTransition(this);
        out.setInTransition(this);
    }

    public abstract void setTransitionTime(int i);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (applied ? 1 : 0));
        dest.writeInt(m_nTransitionTime);
        if (inObject != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(inObject, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (outObject != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(outObject, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
