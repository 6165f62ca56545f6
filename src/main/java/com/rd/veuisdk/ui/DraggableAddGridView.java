/*
 * Shows adapter items in a horizontally scrolling strip, or a grid when orientation is 1, with add
 * views between and after the items, and lets the user scroll, fling, tap and long-press-drag
 * items to reorder them. Children 0 to itemCount-1 are ItemWrapper items and the children after
 * them are AddItemView buttons, an order that onLayout, indexAtX, onItemTapped, clearSelection and
 * selectItem all rely on. onTouchEvent feeds onDragMove, which either scrolls scrollOffset or,
 * once a long press has called beginDrag, moves the lifted child and previews the drop with
 * findDropIndex and animateShift. scrollRunnable, reposted on the handler, drives edge
 * auto-scroll, fling decay and overscroll easing, then calls onLayout. endDrag and commitReorder
 * apply a drop by reordering both the child views and the scenes list and reporting through
 * DragAdapter and EditCallback. setItemSize, setScenes and setEditCallback are needed first, as
 * layout, taps and reordering read their values without null checks.
 */
package com.rd.veuisdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;

import java.util.ArrayList;
import java.util.Collections;

import status.deovi.statusvideo.maker.R;

/**
 * Lint's WrongCall check is silenced because onLayout is called directly from scrollRunnable,
 * onDragMove and commitReorder to re-place children without a layout request.
 */
@SuppressLint("WrongCall")
public class DraggableAddGridView extends ViewGroup {

    /**
     * 拖动起始的位置偏移量 x
     */
    private int dragOffsetX;
    /**
     * 拖动起始的位置偏移量 y
     */
    private int dragOffsetY;
    /**
     * itemWidth and itemHeight stay 0 until setItemSize reads them from dimension resources;
     * itemSize then becomes the larger of the two.
     */
    private int itemHeight;
    /**
     * Offset of the content inside each ItemWrapper and AddItemView.
     */
    private int padX;
    private int padY;
    /**
     * Item count at the last full build in onLayout; while it equals itemCount, onLayout only
     * re-places children. setAdapter and DataObserver set it to 0 to force a rebuild.
     */
    private int previousItemCount;
    private int itemCount;
    private AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Told when a long press lifts an item and when the drag ends.
     */
    public interface DragListener {
        /**
         * Gets the lifted index and the child returned by animateLift.
         */
        void onDragStart(int position, View view);

        /**
         * Called on finger up only when a long press was not followed by a move past the slop.
         */
        void onDragEnd();
    }

    /**
     * The items of the strip; it is told when a dragged item is dropped at a new position.
     */
    public static abstract class DragAdapter extends android.widget.BaseAdapter {
        /**
         * Count used for the strip's items; by default the adapter's getCount.
         */
        public int getItemCount() {
            return getCount();
        }

        /**
         * Called by commitReorder before any view is moved, with the original and the drop
         * positions.
         */
        public abstract void onItemMoved(int from, int to);

        /**
         * Called by endDrag with the dragged item's final index: after a reorder, dragIndex has
         * already been moved to the drop slot.
         */
        public abstract void onDragEnd(int position);
    }

    public interface EditCallback {

        /**
         * 点击附加项或排序项
         *
         * @param type 1为附加项，2为排序项
         */
        void onTypeClicked(int type);

        /**
         * Called by commitReorder with the reordered scene list and the dropped item's new index.
         */
        void onOrderChanged(ArrayList<Scene> scenes, int currSelectIndex);

        /**
         * Receives the slot of a tapped transition add view; slot k lies after scene k.
         */
        void onAddSelected(int newIndex);
    }

    /**
     * Milliseconds for the lift and shift animations; static, so one value is shared by every
     * instance.
     */
    public static int animationDuration = 150;
    private EditCallback editCallback;
    protected DragAdapter adapter;
    /**
     * Held by reference: commitReorder swaps its entries in place in step with the views, and
     * onLayout reads transition titles from it.
     */
    private ArrayList<Scene> scenes;
    /**
     * 控件数据更改监听器
     */
    private DataObserver dataObserver;
    /**
     * 列
     */
    private int columns;
    /**
     * 屏幕密度
     */
    private int screenDensity;
    /**
     * 项大小
     */
    private int itemSize;
    private int itemWidth;
    /**
     * 方向
     */
    private int orientation = 0;
    /**
     * 项目间距
     */
    private int spacing;
    /**
     * Width of the slot after each item where a transition add view sits; 4 × spacing, 20 dp by
     * default.
     */
    private int gap;
    /**
     * One entry per child, kept aligned by the addView and removeViewAt overrides; entry i holds
     * the slot item i is currently animated to during a drag, or -1 when it sits in its own slot.
     */
    protected ArrayList<Integer> shiftTargets = new ArrayList<>();
    protected int touchY = -1;
    /**
     * Last move delta in pixels; once the finger is up, scrollRunnable adds it to scrollOffset and
     * halves it on each tick.
     */
    protected float flingVelocity = 0;
    protected Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragIndex != -1) {
                int coord = (orientation == 1) ? touchY : touchX;
                // The auto-scroll zones are a third of an item at each end; e.g. itemSize 270 in a
                // 1080 px wide view means the finger must be left of 90 or right of 990 to scroll
                // by 20 px per 25 ms tick.
                int start = itemSize / 3;
                int end = ((orientation == 1) ? getBottom() : getRight()) -
                        ((orientation == 1) ? getTop() : getLeft()) - itemSize / 3;
                if (coord < start && scrollOffset > 0) {
                    scrollOffset -= 20;
                } else if (coord > end && scrollOffset < maxScroll()) {
                    scrollOffset += 20;
                }
            } else if (flingVelocity != 0 && !touchActive) {
                // handle fling
                scrollOffset += flingVelocity;
                // The add above truncates to int, so with a positive offset a velocity of 16 moves
                // the strip 16, 8, 4, 2 and 1 px and then nothing, and the velocity is zeroed once
                // it falls below 0.25.
                flingVelocity = (float) (flingVelocity * 0.5);
                if (Math.abs(flingVelocity) < 0.25) flingVelocity = 0;
            }

            // The runnable reposts itself every 25 ms while a drag is active, a fling is running
            // or the offset is still easing. Once nothing changes and no drag or fling is active,
            // it stops, apart from one final run after a pending scroll is applied.
            if (!updateScrollOffset() && dragIndex == -1 && (flingVelocity == 0 || touchActive)) {
                if (pendingScroll != 0) {
                    // pick up any pending drags from previous dropped elements
                    scrollOffset = pendingScroll;
                    pendingScroll = 0;
                    handler.postDelayed(this, 25);
                    return;
                }
            } else {
                handler.postDelayed(this, 25);
            }

            // Re-places every child at the new offset on each tick, including the last one.
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }
    };
    /**
     * Slot the dragged item would drop into, as last chosen in onDragMove; -1 means no preview,
     * and endDrag then snaps the item back instead of reordering.
     */
    protected int targetIndex = -1;
    //--- state vars
    /**
     * 滚动偏移量（以像素为单位）
     */
    private int scrollOffset = 0;
    /**
     * 拖动的索引
     */
    protected int dragIndex = -1;
    /**
     * 暂停滚动
     */
    private int pendingScroll = 0;
    /**
     * 是否长按
     */
    private boolean longPressed = false;
    /**
     * 按下触摸的位置
     */
    private int downX = -1, downY = -1;
    //--- default touch vars
    /**
     * 拖动手势相关对象
     */
    private DragListener dragListener;
    protected View.OnClickListener clickListener;
    protected int touchX = -1;
    /**
     * 是否已移动
     */
    private boolean hasMoved = false;
    private boolean touchActive = false;
    /**
     * 点击有效
     */
    private boolean tapValid = true;
    /**
     * 是否考虑多余项
     */
    private boolean hasExtraItem = false;
    /**
     * 是否压缩
     */
    private boolean compact;
    /**
     * Set by a long press so the next onMeasure scrolls the dragged item under the finger in the
     * compact layout; a move past the slop or a finger up clears it.
     */
    private boolean pendingClamp;
    /**
     * Created on the constructing thread's looper, which for a view is the UI thread, so
     * scrollRunnable runs there.
     */
    protected Handler handler = new Handler();

    /**
     * 长按
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // While longPressed is true, onTouchEvent does not pass moves to onDragMove until one
            // move exceeds the slop.
            longPressed = true;
            pendingClamp = true;
            beginDrag();
            // compact is set after beginDrag, so animateLift places the lifted item using the
            // gapped positions; later layouts use the gapless ones and hide the add views.
            compact = true;

            removeCallbacks(this);
        }
    };
    private boolean readOnly;

    /**
     * Outside the layout editor the context is cast to Activity to read the display density, so it
     * has to be one. scrollRunnable first runs 500 ms after construction.
     */
    public DraggableAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler.removeCallbacks(scrollRunnable);
        handler.postAtTime(scrollRunnable, SystemClock.uptimeMillis() + 500);
        // Needed for getChildDrawingOrder to draw the dragged child on top.
        setChildrenDrawingOrderEnabled(true);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if (isInEditMode()) {
            screenDensity = DisplayMetrics.DENSITY_DEFAULT;
        } else {
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(displaymetrics);
            screenDensity = displaymetrics.densityDpi;
        }
        // Pixel defaults: itemSize 90 dp, spacing and both paddings 5 dp, gap 20 dp; setItemSize
        // later replaces itemSize.
        itemSize = CoreUtils.dpToPixel(90f);
        spacing = CoreUtils.dpToPixel(5f);
        gap = spacing * 4;
        padX = CoreUtils.dpToPixel(5f);
        padY = CoreUtils.dpToPixel(5f);
    }

    /**
     * Sets or clears the pressed state of the child under the last touch point, if there is one.
     */
    private void setTouchPressed(boolean pressed) {
        View touchedView = getViewUnderTouch();
        if (touchedView != null)
            touchedView.setPressed(pressed);
    }

    /**
     * 终止拖动
     *
     * @param isClick 是否为点击
     */
    private void endDrag(boolean isClick) {
        // compact is dropped first so positionOf, in the snap-back and in commitReorder's layout,
        // uses the gapped positions.
        compact = false;
        if (dragIndex != -1) {

            View child = getChildAt(dragIndex);
            if (targetIndex != -1) {
                commitReorder();
            } else {
                Point finalPoint = positionOf(dragIndex);
                child.layout(finalPoint.x,
                        finalPoint.y,
                        finalPoint.x + itemSize,
                        finalPoint.y + itemSize);
            }
            // Clears the fade started by animateLift(true) so the item shows again.
            child.clearAnimation();
            if (child instanceof ImageView) {
                ((ImageView) child).setAlpha(255);
            }
            if (adapter != null) {
                adapter.onDragEnd(dragIndex);
            }
            // isClick is true only through release(); onTouchEvent passes false.
            if (isClick) {
                onItemTapped(child);
            }
        }

        touchActive = false;
        // This reset runs even with no drag in progress; tapValid false keeps a late long press
        // from starting a drag before the next ACTION_DOWN.
        tapValid = false;
        targetIndex = -1;
        dragIndex = -1;
        // Restarting scrollRunnable lets a fling or overscroll settle after the finger lifts.
        handler.removeCallbacks(scrollRunnable);
        // prep the scroll
        handler.post(scrollRunnable);
        setTouchPressed(false);
    }

    /**
     * 是否可加效果
     *
     * @param index scene索引
     * @return
     */
    private boolean canShowTransition(int index) {
        // A transition into scene index is allowed only for index 1 to size-1 when that scene and
        // the one before it both last at least 0.5; e.g. durations [2.0, 0.3, 3.0] allow none at
        // index 1 or 2.
        if (index == 0) {
            return false;
        }
        if (index >= scenes.size()) {
            return false;
        }

        Scene scene = scenes.get(index);
        Scene preScene = scenes.get(index - 1);
        if (preScene.getDuration() < 0.5f) {
            return false;
        }

        return !(scene.getDuration() < 0.5f);

    }

    public View getViewUnderTouch() {
        // indexUnderTouch gives -1 away from any child, and getChildAt then returns null.
        int targetIndex = indexUnderTouch();
        return getChildAt(targetIndex);
    }

    /**
     * Previews a drop at tIndex: each item between the dragged one and the target moves one slot
     * toward the dragged item's old slot, and items outside that range move back. Example:
     * dragging 1 to 3 sends items 2 and 3 to slots 1 and 2; a later call with 2 sends item 3 back
     * from slot 2 to 3.
     */
    public void animateShift(int tIndex) {
        int minIndex = -1, maxIndex = -1;
        if (dragIndex < tIndex) { // moving down
            minIndex = dragIndex + 1;
            maxIndex = tIndex;
        } else { // moving up
            minIndex = tIndex;
            maxIndex = dragIndex - 1;
        }

        for (int i = 0; i < itemCount; i++) {
            AnimationSet animSet;
            View v = getChildAt(i);
            if (i == dragIndex)
                continue;

            // get the real item position
            int j = i;
            if (dragIndex < tIndex && i >= minIndex && i <= maxIndex) {
                j = i - 1;
            } else if (tIndex < dragIndex && i >= minIndex && i <= maxIndex) {
                j = i + 1;
            }

            // the position the item is currently shifted to, if any
            int from = i;
            // Starting from the recorded slot keeps the motion continuous when the target changes
            // mid-drag.
            if (shiftTargets.get(i) != -1) {
                from = shiftTargets.get(i);
            }

            // animate the item if it is changing spots
            if (from != j) {
                Point p1 = positionOf(from);
                Point p2 = positionOf(j);
                // Both points are offsets from the view's laid-out position, since ABSOLUTE
                // translate values are measured from there.
                Point delta = new Point(p1.x - v.getLeft(), p1.y - v.getTop()
                        - spacing);
                Point epsilon = new Point(p2.x - v.getLeft(), p2.y - v.getTop()
                        - spacing);
                Animation scaleAnimation2;
                scaleAnimation2 = new AlphaAnimation(1.0f, 1.0f);
                scaleAnimation2.setDuration(animationDuration);

                animSet = new AnimationSet(true);
                animSet.setFillEnabled(true);
                // Fill-after holds the item at its new slot once the animation ends, because its
                // layout bounds are not changed.
                animSet.setFillAfter(true);

                Animation anim = new TranslateAnimation(Animation.ABSOLUTE,
                        delta.x, Animation.ABSOLUTE, epsilon.x,
                        Animation.ABSOLUTE, delta.y, Animation.ABSOLUTE,
                        epsilon.y);
                anim.setDuration(animationDuration);
                animSet.addAnimation(scaleAnimation2);
                animSet.addAnimation(anim);

                v.clearAnimation();
                v.startAnimation(animSet);

                shiftTargets.set(i, j);
            }
        }
    }

    /**
     * 更新滚动偏移量
     *
     * @return
     */
    public boolean updateScrollOffset() {
        // Overscroll is limited to half the view size beyond either end, and hitting that limit
        // also stops a fling.
        int offset = ((orientation == 1) ? getHeight() : getWidth()) / 2;
        int max = Math.max(maxScroll(), 0);

        int originalOffset = scrollOffset;
        if (scrollOffset < -offset) {
            scrollOffset = -offset;
            flingVelocity = 0;
        } else if (scrollOffset > max + offset) {
            scrollOffset = max + offset;
            flingVelocity = 0;
        } else if (scrollOffset < 0) {
            // Within 3 px of an end the offset snaps to it; otherwise, once the finger is up, a
            // third of the overshoot is removed per call. Example: -30 becomes -20, -14, -10, -7,
            // -5, -4, -3 and then 0, as integer division truncates toward zero.
            if (scrollOffset >= -3)
                scrollOffset = 0;
            else if (!touchActive)
                scrollOffset -= scrollOffset / 3;
        } else if (scrollOffset > max) {
            if (scrollOffset <= max + 3)
                scrollOffset = max;
            else if (!touchActive)
                scrollOffset += (max - scrollOffset) / 3;
        }
        // scrollRunnable keeps ticking while this returns true.
        return originalOffset != scrollOffset;
    }

    /**
     * 将拖动状态清空
     */
    public void resetDragState() {
        // Clears only the indices; layouts, animations and the adapter are left as they are.
        targetIndex = -1;
        dragIndex = -1;
    }

    /**
     * 清除当前选择项
     */
    public void clearSelection() {
        // Add views start at child itemCount; an index past the last child gives null from
        // getChildAt and is skipped.
        for (int i = 0; i < itemCount; i++) {
            AddItemView itemView = (AddItemView) getChildAt(itemCount + i);
            if (itemView != null) {
                itemView.setSelected(false);
            }
        }
    }

    /**
     * Maps a content x to a slot in the gapless compact layout: after a leading spacing each slot
     * is itemWidth wide. Example: spacing 10, itemWidth 100, x 250 gives slot 2; x below spacing
     * gives -1. The result is not capped at itemCount.
     */
    public int slotAtX(int x) {
        x -= spacing;
        int i = 0;
        while (true) {
            if (x < 0)
                return -1;

            if (x < itemWidth)
                break;

            x -= itemWidth;
            ++i;
        }
        return i;
    }

    /**
     * Linear search by identity; -1 when the view is not a child.
     */
    public int getChildIndex(View view) {
        for (int i = 0; i < this.getChildCount(); i++)
            if (this.getChildAt(i) == view)
                return i;
        return -1;
    }

    public void setItemSize(int width, int height) {
        // The arguments are dimension resource ids, read with getDimension and rounded to whole
        // pixels.
        itemWidth = Math.round(getResources().getDimension(width));
        itemHeight = Math.round(getResources().getDimension(height));
        itemSize = Math.max(itemWidth, itemHeight);
    }

    public void setEditCallback(EditCallback callback) {
        this.editCallback = callback;
    }

    public void setAdapter(DragAdapter adapt) {
        // The old adapter's observer is unhooked so its changes no longer reach this view.
        if (adapter != null && dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }

        removeAllViewsInLayout();
        invalidate();

        // Zero forces onLayout to build items and add views afresh on the next pass.
        previousItemCount = 0;
        adapter = adapt;
        if (adapt != null) {
            itemCount = adapt.getItemCount();
            dataObserver = new DataObserver();
            adapt.registerDataSetObserver(dataObserver);
        }
        requestLayout();
    }

    public void setDragListener(DragListener dL) {
        this.dragListener = dL;
    }

    /**
     * 设置场景源
     *
     * @param scenes
     */
    public void setScenes(ArrayList<Scene> scenes) {
        // Kept by reference; commitReorder reorders this same list in place.
        this.scenes = scenes;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 开始拖动
     */
    public boolean beginDrag() {
        // A scroll of more than 2 px since ACTION_DOWN, or a finished endDrag, clears tapValid and
        // blocks the drag.
        if (!tapValid)
            return false;
        int index = indexUnderTouch();

        // Only item children can be lifted; add views at index itemCount and above return false.
        if (index >= itemCount || index == -1)
            return false;

        dragIndex = index;

        View liftedView = animateLift(true);
        if (dragListener != null)
            dragListener.onDragStart(dragIndex, liftedView);
        return true;
    }

    /**
     * 开始放置
     */
    public void release() {
        // Ends any drag and reports the lifted item as tapped.
        endDrag(true);
    }

    /**
     * Works in two modes: when previousItemCount differs from itemCount it builds or rebinds the
     * item wrappers and the add views; otherwise it only re-places existing children at positionOf
     * with the current scroll offset.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        // build an item view if necessary and add as a child

        if (adapter == null) {
            return;
        }

        // fill layout
        if (previousItemCount != itemCount) {

            // In the strip every item shares one row, so columns equals itemCount and positionOf's
            // row is 0 for each item.
            if (orientation == 0)
                columns = itemCount;

            for (int i = 0; i < itemCount; i++)
                if (i >= getChildCount()) {
                    // A new wrapper's content is measured but not laid out here; the scroll
                    // runnable posted at the end of this pass calls onLayout again, and that pass,
                    // with the counts equal, places it.
                    View tmp = adapter.getView(i, null, this);
                    addView(new ItemWrapper(getContext(), tmp));
                    LayoutParams p = tmp.getLayoutParams();
                    p.width = itemWidth;
                    p.height = itemHeight;
                    tmp.setLayoutParams(p);
                    tmp.measure(
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 0,
                                    p.width),
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY), 0,
                                    p.height));
                    positionOf(i);
                } else {
                    if (getChildAt(i) instanceof AddItemView) {
                        // A scene added since the last layout: the add views from slot i on are
                        // dropped, so the item's wrapper is added at i below and the add views are
                        // built again after the items, as in a fresh layout.
                        while (getChildCount() > i) {
                            removeViewAt(i);
                        }
                    }
                    ItemWrapper wrapper = (ItemWrapper) getChildAt(i);
                    // The adapter rebinds with the existing wrapper as its convert view; its
                    // returned view is only kept when no wrapper exists yet.
                    View tmp = adapter.getView(i, wrapper, this);

                    if (wrapper == null) {
                        //添加新项
                        wrapper = new ItemWrapper(getContext(), tmp);
                        addView(wrapper);
                    } else {
                        tmp = wrapper.getContentView();
                    }
                    //设置layout参数，width,height
                    LayoutParams wp = tmp.getLayoutParams();
                    wp.width = itemWidth;
                    wp.height = itemHeight;

                    tmp.setLayoutParams(wp);
                    tmp.measure(
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), 0,
                                    wp.width),
                            getChildMeasureSpec(MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY), 0,
                                    wp.height));

                    //设置布局
                    Point pos = positionOf(i);

                    if (orientation != 0) {
                        wrapper.layout(pos.x, pos.y - spacing, pos.x + itemWidth + spacing, pos.y + itemHeight);
                    } else {
                        wrapper.layout(pos.x, pos.y, pos.x + itemWidth + spacing, pos.y + itemHeight + spacing);
                    }
                }

            // Add views are not built while compact, that is during a long-press drag.
            if (!compact) {// addItem处理
                // One add view per slot from 0 to itemCount, or to itemCount-1 with hasExtraItem:
                // slots below itemCount-1 are transition views (type 0), slot itemCount-1 the
                // extra view (type 1) and slot itemCount the sort view (type 2). Example: 3 items
                // without the flag give types 0, 0, 1, 2.
                for (int i = 0; i <= itemCount; i++) {
                    if (hasExtraItem && i == itemCount) {
                        break;
                    }
                    AddItemView wrapper;
                    if (i < this.getChildCount()) {
                        wrapper = (AddItemView) getChildAt(itemCount + i);
                    } else {
                        wrapper = null;
                    }
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_view, wrapper);
                    int width = gap;
                    if (wrapper == null) {
                        if (i == itemCount - 1) {//OverlayItem
                            wrapper = new AddItemView(getContext(), contentView, 1);
                        } else if (i == itemCount) {//SortItem
                            wrapper = new AddItemView(getContext(), contentView, 2);
                        } else {//TransitionItem
                            wrapper = new AddItemView(getContext(), contentView, 0);
                        }
                        addView(wrapper);
                    } else {
                        wrapper.getContentView();
                    }

                    // The extra and sort views take a full item width; transition views take gap.
                    if (i == itemCount - 1 || i == itemCount) {
                        width = itemWidth;
                        contentView.setLayoutParams(new LayoutParams(width, itemHeight));
                    } else {
                        if (i < scenes.size()) {
                            Scene scene = scenes.get(i);
                            Transition transition = scene.getTransition();

                            // The title comes from scene i's transition and is shown only when
                            // canShowTransition(i + 1) passes for scenes i and i+1; otherwise the
                            // none string is used.
                            String transName = (transition == null || !canShowTransition(i + 1))
                                    ? getResources().getString(R.string.none) : transition.getTitle();
                            wrapper.setTitle(transName);
                        }
                        contentView.setLayoutParams(new LayoutParams(gap, itemHeight));
                    }
                    contentView.measure(width, itemHeight);

                    Point pos = positionOf(i);
                    // The extra view sits just right of the last item, the sort view at the same
                    // spot shifted left by gap, and each transition view straddles the gap after
                    // its item.
                    if (i == itemCount - 1) {//overlay
                        wrapper.layout(pos.x + itemWidth + spacing, pos.y - spacing,
                                pos.x + itemWidth * 2 + spacing, pos.y + itemHeight);
                    } else if (i == itemCount) {//sort item
                        wrapper.layout(pos.x + itemWidth - gap + spacing, pos.y - spacing,
                                pos.x + itemWidth * 2 - gap + spacing, pos.y + itemHeight);
                    } else {//transition
                        wrapper.layout(pos.x + itemWidth - CoreUtils.dpToPixel(5f), pos.y - spacing,
                                pos.x + itemWidth + gap + CoreUtils.dpToPixel(8f), pos.y + itemHeight);
                    }
                    // Read-only mode disables each add view, which through AddItemView.setEnabled
                    // also hides its text part.
                    if (readOnly) {
                        wrapper.setEnabled(false);
                        wrapper.setClickable(false);
                    }
                }
            }
            // Recording the count sends later passes to the re-place branch until the data
            // changes.
            previousItemCount = itemCount;

            // Schedules a follow-up pass and scroll easing after a rebuild.
            handler.postDelayed(scrollRunnable, 25);

        } else {

            for (int i = 0; i < itemCount; i++) {
                // An exception while placing, e.g. from a null child when fewer children than
                // itemCount exist, ends the pass without placing the rest.
                try {
                    // The dragged child is skipped because onDragMove positions it under the
                    // finger.
                    if (i == dragIndex)
                        continue;
                    Point pos = positionOf(i);
                    View v = getChildAt(i);

                    if (orientation == 0)
                        v.layout(pos.x,
                                pos.y - spacing,
                                pos.x + itemWidth + spacing,
                                pos.y + itemHeight);
                    else
                        v.layout(pos.x, pos.y,
                                pos.x + itemWidth + spacing,
                                pos.y + itemHeight + spacing);
                } catch (Exception e) {
                    return;
                }
            }
            // During a long-press drag the add views are hidden so the items close ranks in the
            // compact layout.
            if (compact) { //有多余的view，隐藏起来
                for (int i = itemCount; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setVisibility(View.GONE);
                }
            } else {
                for (int i = itemCount; i < getChildCount(); i++) {
                    // Add view k is placed relative to item k's slot.
                    Point pos = positionOf(i - itemCount);
                    View child = getChildAt(i);
                    child.setVisibility(View.VISIBLE);
                    // With the extra flag the last child is the extra view; otherwise the last two
                    // are the extra and sort views, and every other add view is a transition.
                    if (hasExtraItem) {
                        if (i == getChildCount() - 1) {
                            child.layout(pos.x + itemWidth + spacing, pos.y - spacing,
                                    pos.x + itemWidth * 2 + spacing, pos.y + itemHeight);
                        } else {
                            child.layout(pos.x + itemWidth - spacing / 2, pos.y - spacing,
                                    (int) (pos.x + itemWidth + gap + spacing * 1.5), pos.y + itemHeight);
                        }
                    } else {
                        if (i == getChildCount() - 2) {
                            child.layout(pos.x + itemWidth + spacing, pos.y - spacing,
                                    pos.x + itemWidth * 2 + spacing, pos.y + itemHeight);
                        } else if (i == getChildCount() - 1) {
                            child.layout(pos.x + itemWidth - gap + spacing, pos.y - spacing,
                                    pos.x + itemWidth * 2 - gap + spacing, pos.y + itemHeight);
                        } else {
                            child.layout(pos.x + itemWidth - CoreUtils.dpToPixel(5f), pos.y - spacing,
                                    pos.x + itemWidth + gap + CoreUtils.dpToPixel(8f), pos.y + itemHeight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Top-left of slot index after scrolling. Example in the gapped strip: itemWidth 100, gap 40,
     * scrollOffset 50, index 2 gives x = 280 - 50 = 230 and y = spacing. columns has to be
     * non-zero, as row and column are computed before the branch.
     */
    public Point positionOf(int index) {
        int x = index % columns;
        int y = index / columns;

        if (compact) {
            return new Point((itemWidth * index) - scrollOffset, spacing);
        } else if (orientation != 1)
            return new Point((itemWidth + gap) * index - scrollOffset, spacing);
        else
            return new Point(x * (itemSize + spacing) + spacing, y * itemSize
                    - scrollOffset);
    }

    /**
     * After a drop, scrolls so item dragIndex lands about under the touch-down x, using itemSize +
     * gap as the pitch, then clamps to 0..maxScroll. Example: itemSize 270, gap 60, dragIndex 2,
     * downX 200 gives 460 before clamping.
     */
    public void clampScroll() {
        scrollOffset = ((itemSize + gap) * dragIndex) - downX;
        if (scrollOffset < 0)
            scrollOffset = 0;
        if (scrollOffset > Math.max(maxScroll(), 0))
            scrollOffset = Math.max(maxScroll(), 0);
        updateScrollOffset();
    }

    /**
     * With a drag in progress the lifted child follows the finger and the drop target is updated;
     * otherwise the strip scrolls by the finger's travel. delta is positive when the finger moves
     * left, or up in the grid, which raises scrollOffset and brings later items into view.
     */
    public void onDragMove(int x, int y) {
        // need to track delta
        int delta = (orientation == 1) ? touchY - y : touchX - x;

        if (dragIndex != -1) {
            int left = x - dragOffsetX;
            // The lifted child is laid out at the top of the view in a square of itemSize.
            getChildAt(dragIndex).layout(left, 0, left + itemSize, itemSize);

            int target = findDropIndex(x, y);
            // A target on an add view, index itemCount or above, counts as the last item slot.
            if (target >= itemCount)
                target = itemCount - 1;

            if (targetIndex != target && target != -1) {
                animateShift(target);
                targetIndex = target;
            }
            handler.removeCallbacks(scrollRunnable);
            // prep the scroll
            handler.post(scrollRunnable);
        } else {
            scrollOffset += delta;
            updateScrollOffset();

            // if we moved more than 2 pixels, that's not a tap
            if (Math.abs(delta) > 2)
                tapValid = false;

            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }

        touchX = x;
        touchY = y;
        // The last delta becomes the fling velocity that scrollRunnable uses after the finger
        // lifts.
        flingVelocity = delta;

        // Any motion clears the pressed look of the touched child.
        if (flingVelocity != 0)
            setTouchPressed(false);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        // Draws the dragged child last so it stays on top, with later drawing positions taking the
        // next child. Example: five children and dragIndex 1 give the order 0, 2, 3, 4, 1.
        if (dragIndex == -1) {
            return i;
        } else if (i == childCount - 1) {
            return dragIndex;
        } else if (i >= dragIndex) {
            return i + 1;
        }
        return i;
    }

    /**
     * 下放索引
     *
     * @return
     */
    public int indexUnderTouch() {
        // Uses the last recorded touch point, which onDragMove updates on every move.
        return indexAtPoint(touchX, touchY);
    }

    /**
     * Rows are itemSize tall below a leading spacing; y inside that spacing gives -1.
     */
    public int getRowAtY(int y) {
        y -= spacing;
        int i = 0;
        while (true) {
            if (y < 0)
                return -1;
            if (y < itemSize)
                break;
            y -= itemSize;
            ++i;
        }
        return i;
    }

    /**
     * Probes a quarter item width either side of the finger; if both probes miss or hit the same
     * child there is no target. Otherwise the right child wins, or the slot after the left one,
     * minus one when moving right since the dragged item leaves its old slot. Example: dragIndex
     * 1, probes hit 3 and 4, result 3.
     */
    public int findDropIndex(int x, int y) {
        // get the row we're on
        int row = getRowAtY(scrollOffset + y);
        if (row == -1)
            return -1;

        int leftItem = indexAtPoint(x - itemWidth / 4, y);
        int rightItem = indexAtPoint(x + itemWidth / 4, y);

        // no good
        if ((leftItem == -1 && rightItem == -1) || (leftItem == rightItem))
            return -1;

        // bias the right item since we drop to the right
        int newIndex = rightItem > -1 ? rightItem : leftItem + 1;

        // handle right-moving items indices shifting down
        return (dragIndex < newIndex) ? newIndex - 1 : newIndex;
    }

    /**
     * Compact counterpart of clampScroll with itemSize as the pitch; onMeasure runs it once after
     * a long press through pendingClamp.
     */
    public void scrollToDragIndexNoGap() {
        scrollOffset = (itemSize * dragIndex) - downX;
        if (scrollOffset < 0)
            scrollOffset = 0;
        if (scrollOffset > Math.max(maxScroll(), 0))
            scrollOffset = Math.max(maxScroll(), 0);
        updateScrollOffset();
    }

    /**
     * 设置是否考虑多余项
     *
     * @param hasExtraItem
     */
    public void setHasExtraItem(boolean hasExtraItem) {
        // The number of add views changes only at the next rebuild in onLayout; taps and maxScroll
        // read the flag at once.
        this.hasExtraItem = hasExtraItem;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A pending clamp is applied before sizes are reported, then cleared.
        if (pendingClamp) {
            scrollToDragIndexNoGap();
        }
        pendingClamp = false;

        // Unspecified specs fall back to one item's width and height.
        int width = itemWidth, height = itemHeight;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            height = MeasureSpec.getSize(heightMeasureSpec);

        // Grid mode derives columns from the width in dp: start at 2, subtract 140 dp, then add a
        // column for each further 120, 140, 160 dp and so on while width remains. Example: 400 dp
        // gives 4 columns (260, 140, 0). Items take 90% of a column and the rest is split into
        // columns + 1 spacings.
        if (orientation != 0) {
            float datWidth = width;
            datWidth /= screenDensity / 160f;
            columns = 2;
            int i = 120;
            datWidth -= 40 + 100;
            while (datWidth > 0) {
                ++columns;
                datWidth -= i;
                i += 20;
            }

            itemSize = width / columns;

            itemSize = Math.round(itemSize * 0.9f);
            spacing = (width - ((itemSize) * columns)) / (columns + 1);
        } else {
            // The strip is one item tall plus spacing above and below, whatever the spec asks.
            height = itemHeight + spacing * 2;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returns true for every event, so this view receives the whole gesture.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                compact = false;
                tapValid = true;
                touchX = (int) e.getX();
                touchY = (int) e.getY();
                downX = touchX;
                downY = touchY;
                touchActive = true;
                hasMoved = false;
                dragIndex = -1;
                setTouchPressed(true);
                // A long press is only scheduled when there is more than one child.
                if (this.getChildCount() > 1)
                    postDelayed(longPressRunnable, ViewConfiguration
                            .getLongPressTimeout());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A lifted item is re-laid at its slot with alpha held at 1.
                if (-1 != dragIndex) {
                    animateLift(false);
                }
                // When longPressed is still set, nothing moved past the slop after the long press,
                // so only DragListener.onDragEnd runs and the item is not moved; otherwise this is
                // a tap (if nothing moved) and endDrag.
                if (!longPressed) {
                    if (!hasMoved)
                        onItemTapped(getViewUnderTouch());
                    endDrag(false);
                    removeCallbacks(longPressRunnable);
                } else {
                    if (dragListener != null)
                        dragListener.onDragEnd();
                }
                compact = false;
                longPressed = false;
                pendingClamp = false;
                dragIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The 20 px horizontal and 15 px vertical slop is measured from the last recorded
                // touch point, which onDragMove updates on each move. Crossing it cancels a
                // pending long press and clears longPressed, which hands later moves of a lifted
                // item to onDragMove.
                if (Math.abs(e.getX() - touchX) > 20 || Math.abs(e.getY() - touchY) > 15) {
                    longPressed = false;
                    pendingClamp = false;
                    hasMoved = true;
                    compact = false;
                    this.removeCallbacks(longPressRunnable);
                }
                if (!longPressed)
                    onDragMove((int) e.getX(), (int) e.getY());
                break;
        }
        return true;

    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Each added child gets a -1 entry in shiftTargets so the indices stay aligned.
        shiftTargets.add(-1);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        // Drops the matching shiftTargets entry to keep the indices aligned.
        shiftTargets.remove(index);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is kept in clickListener and not given to View, so View's own click
        // handling never calls it.
        clickListener = listener;
    }

    /**
     * Maps a content x in the gapped strip, where each item is itemWidth wide and followed by gap
     * pixels. On an item it returns the item index, or -1 past the last item; in the gap after
     * item i it returns the add view at itemCount + i, and -1 if that is the last child. Example:
     * spacing 10, itemWidth 100, gap 40, x 260 reduces to 110 with i 1, inside the gap, giving
     * itemCount + 1.
     */
    public int indexAtX(int x) {
        x -= spacing;
        int i = 0;
        while (true) {
            if (itemWidth < 0)
                return -1;

            if (x < itemWidth)
                return (i < itemCount) ? i : -1;

            if (x >= itemWidth + gap) {
                x -= itemWidth + gap;
                ++i;
            } else {
                int pos = itemCount + i;
                if (pos == getChildCount() - 1) {
                    return -1;
                } else {
                    return i + itemCount;
                }
            }
        }
    }

    public int indexAtPoint(int x, int y) {
        int tX, tY;
        if (orientation == 1) {
            tX = indexAtX(x);
            tY = getRowAtY(scrollOffset + y);
            // The grid column is capped at 3.
            if (tX > 3) {
                tX = 3;
            }
        } else {
            if (this.compact) {
                tX = slotAtX(scrollOffset + x);
            } else {
                tX = indexAtX(scrollOffset + x);
            }
            tY = getRowAtY(y);
        }

        // In the strip the scroll offset shifts x and compact mode switches to slotAtX; indices at
        // or past the child count become -1.
        if (tX == -1 || tY == -1)
            return -1;
        int index = columns * tY + tX;
        if (index >= this.getChildCount()) {
            return -1;
        }
        return index;
    }

    /**
     * 移动动画
     *
     * @param up true:向上移动
     * @return 拖动的控件
     */
    public View animateLift(boolean up) {
        // Re-lays the dragged child 5 px right of and below its slot and records the grab offset.
        // up true fades it to alpha 0 and holds it there, so the lifted item is hidden while
        // dragged; up false holds alpha 1.
        View lifted = getChildAt(dragIndex);

        Point pos = positionOf(dragIndex);
        dragOffsetX = touchX - pos.x - 5;
        dragOffsetY = touchY - pos.y - 5;
        int _x = touchX - dragOffsetX;
        int _y = touchY - dragOffsetY;
        lifted.layout(_x, _y, _x + itemSize, _y + itemSize);

        Animation scaleAnimation;
        if (up == true) {
            scaleAnimation = new AlphaAnimation(1.0f, 0.0f);
        } else {
            scaleAnimation = new AlphaAnimation(1.0f, 1.0f);
        }
        scaleAnimation.setDuration(animationDuration);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);

        lifted.clearAnimation();
        lifted.startAnimation(scaleAnimation);

        lifted.setPressed(false);
        return lifted;
    }

    /**
     * Applies a drop: tells the adapter, then rebuilds the child list with the dragged view moved
     * from dragIndex to targetIndex by adjacent swaps that move the scenes list in step. Example:
     * five items, drag 1 to 3 swaps (1,2) then (2,3), giving A C D B E. editCallback has to be set
     * and scenes long enough for the swaps.
     */
    public void commitReorder() {

        if (adapter != null)
            adapter.onItemMoved(dragIndex, targetIndex);

        // commit the adjustment
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < itemCount; i++) {
            getChildAt(i).clearAnimation();
            views.add(getChildAt(i));
        }
        // removeAllViews drops the add views too; only the item views are re-added below.
        removeAllViews();

        int tmp = dragIndex;
        int tIndex = targetIndex;

        while (dragIndex != targetIndex) {
            if (targetIndex == views.size()) {
                views.add(views.remove(dragIndex));
                dragIndex = targetIndex;
            } else if (dragIndex < targetIndex) {
                Collections.swap(views, dragIndex, dragIndex + 1);
                Collections.swap(scenes, dragIndex, dragIndex + 1);
                dragIndex += 1;
            } else if (dragIndex > targetIndex) {
                Collections.swap(views, dragIndex, dragIndex - 1);
                Collections.swap(scenes, dragIndex, dragIndex - 1);
                dragIndex -= 1;
            }
        }
        // dragIndex now equals targetIndex, so the callback gets the dropped item's new index.
        editCallback.onOrderChanged(scenes, dragIndex);

        for (int i = 0; i < views.size(); i++) {
            // Resetting entry i clears the shift left over from the drag; the adapter then rebinds
            // each view at its new position.
            shiftTargets.set(i, -1);
            addView(views.get(i));
            adapter.getView(i, views.get(i), this);
        }

        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        // Scrolls so the dropped item sits near the original touch point.
        clampScroll();
    }

    /**
     * An item reports its child index, which equals its adapter position, with a null parent and
     * id -1. A transition add view is selected and reported by its slot, child index minus
     * itemCount; the trailing extra and sort views are skipped here since their content's click
     * listener calls onTypeClicked.
     */
    public void onItemTapped(View tappedView) {
        if (tappedView instanceof ItemWrapper) {
            int pos = getChildIndex(tappedView);
            if (pos < 0)
                return;

            if (itemClickListener != null) {
                View contentView = ((ItemWrapper) tappedView).getContentView();
                itemClickListener.onItemClick(null, contentView, pos, -1);
            }
        } else if (tappedView instanceof AddItemView) {//点击添加
            if (readOnly) {
                return;
            }
            int index = getChildIndex(tappedView);
            if (hasExtraItem) {
                if (index >= this.getChildCount() - 1) {
                    return;
                }
            } else {
                if (index >= this.getChildCount() - 2) {
                    return;
                }
            }
            AddItemView addItemView = (AddItemView) tappedView;
            clearSelection();
            addItemView.setSelected(true);
            editCallback.onAddSelected(index - itemCount);
        }
    }

    /**
     * Largest scroll offset, content length minus view size. In the gapped strip, e.g. 3 items,
     * itemWidth 100, gap 40, width 300, no extra flag: 420 - 300 + 200 - 40 = 280. It can be
     * negative when the content fits; updateScrollOffset and the clamp methods floor it at 0.
     */
    public int maxScroll() {
        if (orientation == 1) {
            return ((int) Math.ceil(getChildCount()
                    / (double) columns))
                    * itemSize - getHeight()
                    + spacing * 2;
        }
        int carryOverItemCount = itemCount;
        if (compact) {
            return carryOverItemCount * (itemWidth) - getWidth();
        } else if (hasExtraItem) {
            return carryOverItemCount * (itemWidth + gap) - getWidth() + itemWidth - gap + spacing;
        } else {
            return carryOverItemCount * (itemWidth + gap) - getWidth() + itemWidth * 2 - gap;
        }
    }

    /**
     * 选择项，传递为相对于添加项的索引过来，即针对Scene来说的索引是以0开始的，将其转换为显示控件的直接索引，应该再加上item的数量
     *
     * @param i 相对于添加项的后一个索引，为选中的数据源索引
     */
    public void selectItem(int i) {
        // Other selections are cleared first; a slot past the last child is ignored.
        clearSelection();
        AddItemView itemView = (AddItemView) getChildAt(this.itemCount + i);
        if (itemView != null) {
            itemView.setSelected(true);
        }
    }

    /**
     * 添加背景控件
     */
    class ItemWrapper extends ViewGroup {

        /**
         * 内容控件
         */
        private View contentView;

        public ItemWrapper(Context context, View contentView) {
            super(context);
            this.contentView = contentView;
            addView(this.contentView);
        }

        /**
         * 获取背景中内容的控件
         *
         * @return
         */
        public View getContentView() {
            return contentView;
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // The content is placed at (padX, padY) at item size, whatever bounds the wrapper
            // gets.
            contentView.layout(padX, padY, itemWidth + padX, itemHeight + padY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            event.getAction();
            // Returning false leaves the touch to the parent, which finds the item by coordinates.
            return false;
        }
    }

    public class AddItemView extends ViewGroup implements View.OnClickListener {

        /**
         * 内容控件
         */
        private View contentView;
        /**
         * 是否选中
         */
        private boolean selected;
        /**
         * 类型：0为转场项；1为附加项；2为排序项
         */
        private int type;

        /**
         * 添加背景
         *
         * @param context
         * @param contentView
         * @param type        0为转场项；1为附加项；2为排序项
         */
        public AddItemView(Context context, View contentView, int type) {
            super(context);
            this.type = type;
            this.contentView = contentView;
            // Types 1 and 2 show the image slot, type 2 with the sort drawable and label, and hide
            // the add and transition parts; type 0 keeps the layout as inflated. Only types 1 and
            // 2 get a click listener, which forwards the type to editCallback.
            if (type == 1) {
                this.contentView.findViewById(R.id.ivExtraItem).setVisibility(VISIBLE);
                this.contentView.findViewById(R.id.ivAddItem).setVisibility(GONE);
                this.contentView.findViewById(R.id.ivTransition).setVisibility(GONE);
                this.contentView.findViewById(R.id.tvTransitionTitle).setVisibility(GONE);
                this.contentView.setOnClickListener(this);
            } else if (type == 2) {
                ImageView ivExtraItem = this.contentView.findViewById(R.id.ivExtraItem);
                this.contentView.findViewById(R.id.ivAddItem).setVisibility(GONE);
                this.contentView.findViewById(R.id.ivTransition).setVisibility(GONE);
                this.contentView.findViewById(R.id.tvTransitionTitle).setVisibility(GONE);
                this.contentView.findViewById(R.id.tvItemSort).setVisibility(VISIBLE);
                ivExtraItem.setBackgroundResource(R.drawable.edit_sort_button);
                ivExtraItem.setVisibility(VISIBLE);
                this.contentView.setOnClickListener(this);
            }
            this.addView(this.contentView);
        }

        /**
         * 获取背景中内容的控件
         *
         * @return
         */
        public View getContentView() {
            return contentView;
        }

        /**
         * 设置标题
         *
         * @param title
         */
        public void setTitle(String title) {
            ((TextView) contentView.findViewById(R.id.tvTransitionTitle)).setText(title);
            this.invalidate();
        }

        @Override
        public void onClick(View v) {
            // editCallback is called without a check, so it has to be set.
            editCallback.onTypeClicked(type);
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            // Types 1 and 2 inset the content by the padding; transition content starts spacing
            // pixels left of the view's own left edge.
            if (type == 1) {
                contentView.layout(padX, padY,
                        itemWidth, itemHeight + padY);
            } else if (type == 2) {
                contentView.layout(0 + padX, 0 + padY,
                        0 + itemWidth, 0 + itemHeight + padY);
            } else {
                contentView.layout(-spacing, padY, itemWidth, itemHeight + padY);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            event.getAction();
            return false;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (contentView != null) {
                View view = contentView.findViewById(R.id.addItemTvParent);
                if (view != null) {
                    view.setVisibility(enabled ? VISIBLE : GONE);
                }
                ImageView iv = (ImageView) contentView.findViewById(R.id.ivAddItem);
                if (iv != null) {
                    iv.setEnabled(enabled);
                }
            }
        }

        @Override
        public void setSelected(boolean selected) {
            // Selection applies only to transition views; extra and sort views ignore it.
            if (type == 1 || type == 2) {
                return;
            }
            this.selected = selected;
            ImageView iv = (ImageView) contentView.findViewById(R.id.ivAddItem);
            iv.setBackgroundResource(this.selected ? R.drawable.item_edit_add_press : R.drawable.item_edit_add_normal);
            this.invalidate();
        }
    }

    class DataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // A data change re-reads the count and forces a full rebuild on the next layout.
            previousItemCount = 0;
            itemCount = adapter.getItemCount();
            DraggableAddGridView.this.requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Invalidation forces a rebuild with the count unchanged.
            previousItemCount = 0;
            DraggableAddGridView.this.requestLayout();
        }

    }
}
