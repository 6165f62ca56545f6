/*
 * A horizontally scrolling strip of sticker entries. Each entry is inflated into a container that
 * is looked up after inflation, and the entries are kept in a SparseArray keyed by position.
 * setItemResource and setItemImage create an entry the first time a position is used. A click
 * passes a rapid-click filter and then reaches selectItem, which moves the check mark, asks the
 * listener whether to go on, and scrolls the entry into view. The download overlay on each entry
 * (layout, state icon and circular progress) is switched by the show, hide and update methods.
 * onFinishInflate must run before any entry is created, and nothing may be called after release,
 * because every method reads items.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rd.cache.ImageResizer;
import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.utils.CoreUtils;

import status.deovi.statusvideo.maker.R;

public class HorizontalListViewFuSticker extends HorizontalScrollView implements Rotatable {
    private int selectedPosition = -1;
    int itemLayoutRes = R.layout.camera_filter_list_item;
    /**
     * 控件上次被用户点击的时间，用于防止用户快速多次点击导致的一些问题
     */
    private long lastClickTime;

    /**
     * 上次点击的时间阀值（毫秒），在控件未被点击时记录当前点击时间距离上次被点击的时间，如果小于此阀值，则表示用户快速多次点击了控件
     **/
    private static final long RAPID_CLICK_THRESHOLD = 1500;
    /**
     * 是否禁止快速连续点击
     */
    private boolean ignoreRapidClicks = false;
    /**
     * 是否允许重复选中一个已选中的项
     */
    private boolean allowReselect = false;
    private LinearLayout itemContainer;//列表项的线性布局容器
    private LayoutInflater inflater;
    /**
     * Entries keyed by position. Positions need not be contiguous, and the loops use valueAt, so
     * gaps are harmless.
     */
    private SparseArray<StickerItem> items;
    private boolean jellyBeanMr2 = true;

    public HorizontalListViewFuSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new SparseArray<>();
        jellyBeanMr2 = CoreUtils.hasJELLY_BEAN_MR2();
        // This replaces the field's default, so every entry inflates the landscape sticker item
        // layout.
        itemLayoutRes = R.layout.record_fu_sticker_list_item_land;
        Resources res = context.getResources();
        textColorNormal = res.getColor(R.color.record_menu_txtcolor_n);
        textColorSelected = res.getColor(R.color.main_orange);
    }

    /**
     * The currently checked entry, or null before the first selection. selectItem compares its
     * position with the new one to detect a reselection.
     */
    private StickerItem selectedItem;
    private int textColorNormal;
    private int textColorSelected;

    /**
     * The views of one entry. The constructor appends its root to itemContainer, so entries appear
     * in creation order, not position order: creating position 5 and then position 2 shows 5 on
     * the left.
     */
    class StickerItem implements Rotatable {
        private int position;
        private RotateImageView image;
        private View root;
        private int state = 0;
        private ImageView stateView;
        private View itemLayout;

        private CircleProgressBarView progressBar;

        public int getPosition() {
            return position;
        }

        public void setImageRes(int img) {
            image.setImageResource(img);
        }

        public void setImageUrl(String url, ImageResizer imageLoader) {
            imageLoader.loadImage(url, image);
        }

        private void createView(int position) {
            // With a null parent, the root's layout_ attributes are not applied, and addView gives
            // it the container's default parameters.
            root = inflater.inflate(itemLayoutRes, null);
            itemContainer.addView(root);

            this.position = position;
            image = (RotateImageView) root.findViewById(R.id.ivItemImage);
            progressBar = (CircleProgressBarView) root.findViewById(R.id.down_pbar);
            stateView = (ImageView) root.findViewById(R.id.down_state);
            itemLayout = root.findViewById(R.id.down_item_layout);
            root.setClickable(true);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks go through handleItemClick so that the rapid-click filter applies
                    // before selection.
                    handleItemClick(StickerItem.this);
                }
            });
        }

        public void setChecked(boolean check) {
            // The layout's ivItemImage must really be an ExtSquareImageView, or this cast throws.
            ExtSquareImageView esImg = (ExtSquareImageView) image;
            esImg.setChecked(check);

        }

        public StickerItem(int position, int img) {
            createView(position);
            image.setImageResource(img);
        }

        public StickerItem(int position, String url, ImageResizer imageLoader) {
            createView(position);
            imageLoader.loadImage(url, image);
        }

        public View getView() {
            return root;
        }

        /**
         * The edges are relative to itemContainer. selectItem compares them with the scroll
         * offset.
         */
        public int getRightEdge() {
            return root.getRight();
        }

        public int getLeftEdge() {
            return root.getLeft();
        }

        @Override
        public void setOrientation(int orientation) {
            image.setOrientation(orientation);
        }

    }

    private void handleItemClick(StickerItem item) {
        // 快速连续点击时，仅在未禁止的情况下才响应
        if (!isRapidClick() || !ignoreRapidClicks) {
            selectItem(item.getPosition(), true);
        }
    }

    /**
     * A click counts as rapid when 0 < interval < 1500 ms, and only non-rapid clicks reset
     * lastClickTime, so a burst is measured from its first click. With clicks at t, t+1000 and
     * t+2000, the second is rapid and the third is not. An interval of 0 counts as not rapid.
     */
    private boolean isRapidClick() {
        final long currentTime = System.currentTimeMillis();
        final long interval = currentTime - lastClickTime;
        final boolean isRapidClick = 0 < interval && interval < RAPID_CLICK_THRESHOLD;
        if (!isRapidClick)
            lastClickTime = currentTime;

        return isRapidClick;
    }

    public void removeAllItems() {
        // Views and map entries are cleared together so that the container and the map stay in
        // step.
        itemContainer.removeAllViews();
        items.clear();
    }

    /**
     * This has the same effect as setItemProgress(position, 0): the progress ring is shown at zero
     * and the state icon is hidden.
     */
    public void showItemDone(int position) {
        StickerItem item = items.get(position);
        if (item != null) {
            item.itemLayout.setVisibility(View.VISIBLE);
            item.stateView.setVisibility(View.GONE);
            item.progressBar.setVisibility(View.VISIBLE);
            item.progressBar.setProgress(0);
        }
    }

    public void setItemProgress(int position, int progres) {
        StickerItem item = items.get(position);
        if (item != null) {
            item.itemLayout.setVisibility(View.VISIBLE);
            item.stateView.setVisibility(View.GONE);
            item.progressBar.setVisibility(View.VISIBLE);
            item.progressBar.setProgress(progres);
        }
    }

    public void setItemResource(int position, int resource) {
        StickerItem item = items.get(position);
        // Calling this again for an existing position only swaps its image; it never adds a second
        // view.
        if (item == null)
            items.put(position, new StickerItem(position, resource));
        else
            item.setImageRes(resource);
    }

    public void setItemImage(int position, String url, ImageResizer imageLoader) {
        StickerItem item = items.get(position);
        if (item == null)
            items.put(position, new StickerItem(position, url, imageLoader));
        else
            item.setImageUrl(url, imageLoader);
    }

    /**
     * Ignored when the position has no entry or this view is disabled. Picking the
     * already-selected position counts as internal, and the listener hears about it only when
     * allowReselect is set. onBeforeChange receives the previous selection, or null and -1;
     * returning true suppresses onItemSelected, but the check mark and the selection still move.
     */
    public void selectItem(int position, boolean broadcast) {
        StickerItem item = items.get(position);
        if (item == null || !isEnabled())
            return;

        boolean internalCall = false;

        if (selectedItem != null) {
            internalCall = selectedItem.getPosition() == position;
            selectedItem.setChecked(false);
        }

        item.setChecked(true);

        if (listener != null && (!internalCall || (internalCall && allowReselect))) {
            if (!listener.onBeforeChange(selectedItem != null ? selectedItem.getView() : null, selectedItem != null ? selectedItem.getPosition() : -1))
                listener.onItemSelected(item.getView(), position, broadcast);
        }

        selectedPosition = position;
        selectedItem = item;

        // startAt is the offset that puts the entry's left edge at the container padding, and
        // endAt is the offset that puts its right edge at the view's right edge. For example, with
        // width 300, an entry spanning 400–500, no padding and scrollX 0, startAt is 400 and endAt
        // is 200, so the view scrolls to 200.
        int scrollX = getScrollX();
        int startAt = item.getLeftEdge() - itemContainer.getPaddingLeft();
        int endAt = item.getRightEdge() - getWidth() + itemContainer.getPaddingRight();

        if (startAt < scrollX)
            smoothScrollTo(startAt, getScrollY());
        else if (endAt > scrollX)
            smoothScrollTo(endAt, getScrollY());
    }

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    private StickerSelectListener listener;

    public interface StickerSelectListener {
        boolean onBeforeChange(View currentSelectedItem, int currentSelectedItemPos);

        void onItemSelected(View item, int position, boolean broadcast);
    }

    @Override
    public void onFinishInflate() {
        // The layout must contain a descendant with id llfiltersContainer. No entry can be created
        // before this assignment.
        itemContainer = findViewById(R.id.llfiltersContainer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A gesture with two or more pointers is taken from the children and handled by the scroll
        // view itself.
        if (ev.getPointerCount() > 1) {

            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void showItemIdle(int position) {
        StickerItem item = items.get(position);
        // Unlike the other overlay methods, this one tolerates a missing itemLayout.
        if (item != null && item.itemLayout != null) {
            item.itemLayout.setVisibility(View.VISIBLE);
            item.stateView.setVisibility(View.VISIBLE);
            item.progressBar.setVisibility(View.GONE);
            item.progressBar.setProgress(0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is pushed to each entry's root so that clicks stop there too.
        // selectItem also checks isEnabled.
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).getView().setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    @Override
    public void setOrientation(int orientation) {
        for (int i = 0; i < items.size(); i++) {
            items.valueAt(i).setOrientation(orientation);
        }
    }

    /**
     * 销毁界面
     */
    public void release() {
        // removeAllItems has to run first, while itemContainer and items are still non-null.
        removeAllItems();
        itemContainer = null;
        items = null;
        inflater = null;
        selectedItem = null;
        listener = null;
    }

    public void hideItem(int position) {
        StickerItem item = items.get(position);
        if (item != null) {
            item.itemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With isTop, the whole overlay is hidden. Otherwise the entry returns to the idle state, as
     * in showItemIdle.
     */
    public void updateItemState(int position, boolean isTop) {

        StickerItem item = items.get(position);
        if (item == null)
            return;
        if (isTop) {
            item.itemLayout.setVisibility(View.GONE);
        } else {
            item.itemLayout.setVisibility(View.VISIBLE);
            item.stateView.setVisibility(View.VISIBLE);
            item.progressBar.setVisibility(View.GONE);
            item.progressBar.setProgress(0);
        }
    }

}
