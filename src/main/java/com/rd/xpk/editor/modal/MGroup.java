/*
 * Composite visual object that plays a list of VisualM children as one clip. Children are kept in
 * insertion order in a list and by id in a SparseArray, and each child can belong to only one
 * group, tracked through setParentGroup. layoutChildren places children that have no timeline
 * range one after another and keeps already placed ones where they are. It also pushes each
 * child's native handle into the group's native array slot 7 and sets the intrinsic duration to
 * the furthest end reached. Parcelling appends a Bundle holding the children, then the display
 * aspect ratio, after the base fields.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MGroup extends VisualM {
    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {

        @Override
        public MGroup createFromParcel(Parcel in) {
            return new MGroup(in);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };
    /**
     * 0 means no stored ratio, so getDisAspectRatio computes one from the children.
     */
    private float disAspectRatio = 0.0f;
    private ArrayList<VisualM> children = new ArrayList<>();
    /**
     * Kept in step with children: each add, remove and clear updates both collections.
     */
    private SparseArray<VisualM> childrenById = new SparseArray<>();

    private MGroup(Parcel in) {
        super();
        // Field initializers have already run at this point, so children and childrenById exist
        // for readFromParcel.
        readFromParcel(in);
    }

    public MGroup(VisualM... medias) {
        super();
        ArrayList<VisualM> tmp = new ArrayList<>(medias.length);
        Collections.addAll(tmp, medias);
        initChildren(tmp);
        // Only the varargs constructor sets layout mode NONE; the List constructor keeps the
        // inherited default.
        setLayoutMode(MEDIA_LAYOUT_MODE_NONE);
    }

    public MGroup(List<VisualM> medias) {
        super();
        initChildren(medias);
    }

    private void initChildren(List<VisualM> medias) {
        if (medias != null) {
            for (int i = 0; i < medias.size(); i++) {
                // Layout is requested only for the last child, so the whole list is placed once; a
                // null or empty list skips layout.
                addChild(medias.get(i), i == medias.size() - 1);
            }
        }
        // Every group built from a child list gets the repeat flag.
        enableRepeat(true);
    }

    private void layoutChildren() {
        // array slot holding the children's native handles
        native_removeArrayData(7);
        // Example: A, unplaced with duration 3000, gets 0..3000; B, already at 2000..5000, moves
        // currentTime to 5000; C, unplaced with duration 2000, gets 5000..7000; the intrinsic
        // duration becomes 7000. A placed child has a nonzero range, so later layouts keep it, and
        // removing one child does not shift the rest.
        int currentTime = 0;
        for (VisualM m : children) {
            if (m.getTimelineFrom() > 0 || m.getTimelineTo() > 0) {
                currentTime = Math.max(currentTime, m.getTimelineTo());
            } else {
                m.setTimelineRange(currentTime, m.getDuration() + currentTime);
                currentTime += m.getDuration();
            }
            // Handles are added back in list order after the slot was emptied above.
            native_setArrayData(7, -1, m.m_lNativeHandle);
        }
        setIntrinsicDuration(currentTime);
    }

    public boolean addChild(VisualM m) {
        return addChild(m, true);
    }

    @Override
    public MGroup clone() {
        return new MGroup(this);
    }

    public MGroup(MGroup rhs) {
        super(rhs);
        disAspectRatio = rhs.disAspectRatio;
        for (int i = 0; i < rhs.children.size(); i++) {
            // Children are cloned so the copy holds separate child objects, and layout runs once
            // after all of them are added.
            addChild((VisualM) rhs.children.get(i).clone(), false);
        }
        layoutChildren();
    }

    public boolean addChild(VisualM m, boolean isLayout) {
        // Rejects null, a child whose id is already present, and a child already owned by any
        // group, this one included; a rejection returns false and changes nothing.
        if (m != null && childrenById.get(m.getId()) == null && m.getParentGroup() == null) {
            children.add(m);
            childrenById.put(m.getId(), m);
            m.setParentGroup(this);
            if (isLayout) {
                layoutChildren();
            }
            return true;
        }
        return false;
    }

    @Override
    public void applyOutputRectangle(int w, int h, EnhanceVideoEditor ve) {
        // Children get the output size first; the group then falls back to w x h when it has no
        // intrinsic size, and only after that applies its own rectangle.
        for (VisualM m : children) {
            m.applyOutputRectangle(w, h, ve);
        }
        if (getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) {
            setWidth(w);
            setHeight(h);
        }
        super.applyOutputRectangle(w, h, ve);
    }

    public void clear() {
        // Both collections are walked so every child in either is detached; the duration and
        // native handle slot are reset afterwards.
        for (VisualM m : children) {
            m.setParentGroup(null);
        }
        children.clear();
        for (int i = 0; i < childrenById.size(); i++) {
            childrenById.valueAt(i).setParentGroup(null);
        }
        childrenById.clear();
        setIntrinsicDuration(0);
        native_removeArrayData(7);
    }

    /**
     * repeat to fill duration .
     *
     * @return this group.
     */
    public MGroup enableRepeat(boolean isEnable) {
        if (isEnable) {
            // Sets the 8 bit in the flag word managed by appendFlag; repeatEnabled checks the same
            // bit.
            appendFlag(8L);
        } else {
            removeFlag(8L);
        }
        return this;
    }

    /**
     * merge media load.
     *
     * @param enable true to enable, or false to disable.
     */
    public void enableMergeMediaLoad(boolean enable) {
        if (enable) {
            appendFlag(1024L);
        } else {
            removeFlag(1024L);
        }
    }

    @Override
    public int getMediaObjectType() {
        // Base constructors call this, which is how a group gets its id, its hashCode, during
        // construction.
        setId(hashCode());
        return MO_TYPE_GROUP;
    }

    /**
     * merge media load is enabled.
     *
     * @return true is enabled ,or false is other.
     * {@link #enableMergeMediaLoad(boolean)}
     */
    public boolean mergeMediaLoadEnabled() {
        return existsFlag(1024L);
    }

    /**
     * @return true is repeat is enabled.
     */
    public boolean repeatEnabled() {
        return existsFlag(8L);
    }

    /**
     * @return the number of child elements in the composite file
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * @param index 获取指定在索引位置的资源
     */
    public M getChildAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid index "
                    + index + ", size recordermainif " + getChildCount());
        }
        return children.get(index);
    }

    @Override
    public boolean setTimelineRange(int timelineFrom, int timelineTo) {
        return super.setTimelineRange(timelineFrom, timelineTo);
    }

    @Override
    public void setShowRectangle(Rect startRectangle, Rect endRectangle) {
        super.setShowRectangle(startRectangle, endRectangle);
    }

    @Override
    public void setClipRectangle(Rect rect, Rect outputRect) {
        super.setClipRectangle(rect, outputRect);
    }

    @Override
    public void setFilterType(int filterType) {
        // Only a top-level group passes the filter down to its children. A nested group ignores
        // the call, and the group's own filter slot is not written here.
        if (getParentGroup() == null) {
            for (VisualM child : children) {
                child.setFilterType(filterType);
            }
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)",
                super.toString(), getGrayOrAPNGMediaFilePath(),
                getChildCount());
    }

    /**
     * read obj from parcel.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // The group's class loader lets the Bundle rebuild the VisualM children.
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.readFromParcel(parcel);
        ArrayList<VisualM> list = bundle.getParcelableArrayList("child");
        // Current children are detached first; the parcelled ones are then added with a single
        // layout at the last one.
        clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addChild(list.get(i), i == list.size() - 1);
            }
        }
        bundle.clear();
        // Read after the Bundle, matching the order in writeToParcel.
        disAspectRatio = parcel.readFloat();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("child", children);
        bundle.writeToParcel(parcel, flags);
        bundle.clear();
        parcel.writeFloat(disAspectRatio);
    }

    /**
     * recycle clip obj.
     */
    @Override
    public void recycle() {
        // Children are detached and the handle slot emptied before the group's own native object
        // is released; the children themselves are not recycled.
        clear();
        super.recycle();
    }

    /**
     * @return true if the child was removed, or false if it is not in this group.
     */
    public boolean removeChild(VisualM m) {
        // m must not be null. The lookup is by id, so any object with the same id removes the
        // stored child.
        VisualM old = childrenById.get(m.getId());
        if (old == null) {
            return false;
        }
        childrenById.remove(m.getId());
        children.remove(old);
        old.setParentGroup(null);
        // Layout keeps the remaining placed children in place and refreshes the handle list and
        // duration.
        layoutChildren();
        return true;
    }

    /**
     * disAspectRatio = 0时自动计算
     */
    public void setDisAspectRatio(float disAspectRatio) {
        this.disAspectRatio = disAspectRatio;
    }

    @Override
    public float getDisAspectRatio(float aspectRatio) {
        float disAspect = super.getDisAspectRatio(aspectRatio);
        // Float.compare against NaN returns 0 only for NaN, so this catches an unset or NaN base
        // ratio. With exactly one child, that child's ratio is used. Otherwise a positive stored
        // ratio wins, and failing that the ratio is computed from all children, which also covers
        // a group with no children.
        if (disAspect == 0 || (Float.compare(disAspect, Float.NaN) == 0)) {
            if (children.size() == 1) {
                disAspect = children.get(0).getDisAspectRatio(aspectRatio);
            } else {
                disAspect = disAspectRatio > 0 ? disAspectRatio :
                        EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<AspectRatioProvider>
                                (children), null, aspectRatio, 640, false, false);
            }
        }

        return disAspect;
    }

}
