/*
 * Builds and drives a horizontal strip of circular image items with captions that works as a
 * single-choice picker. Each FrescoItemHolder inflates its own view into llfiltersContainer and is
 * stored in a SparseArray under its index; putItem creates or refreshes it. A click passes an
 * optional rapid-click check and then goes to selectItem. selectItem moves the checked state and
 * caption colours, asks SelectionListener.onBeforeItemChange, calls onItemSelected unless vetoed
 * and scrolls the item into view. Progress, captions and highlight can also be set per index, and
 * release drops every reference.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.lib.ui.Rotatable;

import status.deovi.statusvideo.maker.R;

public class HorizontalListViewFresco extends HorizontalScrollView implements Rotatable {
    /**
     * When true, selecting the current item again still runs the listener.
     */
    private boolean allowReselect = false;
    private int normalColor, selectedColor;
    /**
     * Item whose caption carries selectedColor; reassigned only inside the listener branch of
     * selectItem.
     */
    private FrescoItemHolder selectedHolder;
    /**
     * Index from the last selectItem call that passed the early checks, or -1 after
     * clearSelection; setSelectedItemCaption reads it.
     */
    private int selectedPosition = -1;
    private boolean checkable = false;
    private LinearLayout container;
    private LayoutInflater inflater;
    private SparseArray<FrescoItemHolder> holders;
    private int itemLayoutRes = R.layout.filter_list_item;

    public HorizontalListViewFresco(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new SparseArray<HorizontalListViewFresco.FrescoItemHolder>();
        // Overrides the field default, so every item inflates fresco_list_item.
        itemLayoutRes = R.layout.fresco_list_item;

        Resources res = context.getResources();
        normalColor = res.getColor(R.color.borderline_color);
        selectedColor = res.getColor(R.color.main_orange);
    }

    @Override
    public void onFinishInflate() {
        container = (LinearLayout) findViewById(R.id.llfiltersContainer);
    }

    class FrescoItemHolder implements Rotatable {
        private ExtCircleSimpleDraweeView image;
        private TextView caption;
        private View itemView;
        private int position;
        private int progress = 0;

        public FrescoItemHolder(int position, int imageRes) {
            bind(position);
            image.setImageResource(imageRes);
        }

        public FrescoItemHolder(int position, String imageUrl) {
            bind(position);
            image.setImageURI(imageUrl);

        }

        /**
         * Inflates and appends the item view at call time, so on-screen order follows the order
         * items were first created, not their index; container must already be set by
         * onFinishInflate.
         */
        private void bind(int position) {
            itemView = inflater.inflate(itemLayoutRes, null);
            container.addView(itemView);
            this.position = position;
            image = (ExtCircleSimpleDraweeView) itemView.findViewById(R.id.ivItemImage);
            image.setBorderWidth((int) getResources().getDimension(R.dimen.circlebuttonborderwidth));
            caption = (TextView) itemView.findViewById(R.id.tvItemCaption);
            itemView.setClickable(true);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(FrescoItemHolder.this);
                }
            });
        }

        public int getPosition() {
            return position;
        }

        public void setImage(int imageRes) {
            image.setImageResource(imageRes);
        }

        public void setImageUrl(String imageUrl) {
            image.setImageURI(imageUrl);
        }

        /**
         * After disableFirstItemCheck, item 0 always shows unchecked whatever is passed.
         */
        public void setChecked(boolean checked) {
            if (firstItemUncheckable) {
                if (position == 0)
                    image.setChecked(false);
                else
                    image.setChecked(checked);
            } else
                image.setChecked(checked);
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Edges are in the container's coordinates; selectItem compares them with the scroll
         * offset.
         */
        public int getRightEdge() {
            return ((View) itemView).getRight();
        }

        @Override
        public void setOrientation(int orientation) {
        }

        public int getLeftEdge() {
            return ((View) itemView).getLeft();
        }

        public void setCaption(String caption) {
            if (this.caption != null) {
                this.caption.setText(caption);
            }
        }
    }

    private boolean firstItemUncheckable = false;

    public void disableFirstItemCheck() {
        firstItemUncheckable = true;
    }

    /**
     * Reuses the holder at index when present and only replaces its image, so repeated calls add
     * no views; a new index inflates and appends a new item.
     */
    public void putItem(int index, String url, String caption) {
        FrescoItemHolder holder = holders.get(index);
        if (holder == null) {
            holder = new FrescoItemHolder(index, url);
            holders.put(index, holder);
        } else {
            holder.setImageUrl(url);
        }
        holder.setCaption(caption);
    }

    public void putItem(int index, int imageRes, String caption) {
        FrescoItemHolder holder = holders.get(index);
        if (holder == null) {
            holder = new FrescoItemHolder(index, imageRes);
            holders.put(index, holder);
        } else {
            holder.setImage(imageRes);
        }
        holder.setCaption(caption);
    }

    /**
     * Does nothing for an unknown index or while disabled, and then leaves selectedPosition as it
     * was.
     */
    public void selectItem(int which, boolean fromUser) {
        FrescoItemHolder newSelection = holders.get(which);
        if (newSelection == null || !isEnabled()) {
            return;
        }

        int previousPosition = -1;
        boolean isReselected = false;
        boolean firstItemSelected = false;
        if (selectedHolder != null) {
            previousPosition = selectedHolder.getPosition();
            isReselected = previousPosition == which;
            // Computed only when something is already selected; it keeps the previous item checked
            // and coloured, so item 0 acts without taking the selection.
            firstItemSelected = which == 0 && firstItemUncheckable;
            if (!firstItemSelected) {
                selectedHolder.setChecked(false);
                selectedHolder.caption.setTextColor(normalColor);
            }
        }
        // Through setChecked, item 0 stays unchecked under disableFirstItemCheck.
        newSelection.setChecked(true);

        // Invoke selection listener
        if (selectionListener != null) {
            // Without a listener, or on a reselection with allowReselect false, selectedHolder and
            // caption colours keep their old values. onBeforeItemChange receives the holder after
            // the update: the new item, or the old one when item 0 was chosen. Returning true
            // suppresses onItemSelected but not the state change.
            if (!isReselected || (isReselected && allowReselect)) {
                // Set current selection
                if (!firstItemSelected) {
                    selectedHolder = newSelection;
                    selectedHolder.caption.setTextColor(selectedColor);
                }
                if (!selectionListener.onBeforeItemChange(selectedHolder != null ? selectedHolder.getItemView() : null,
                        selectedHolder != null ? selectedHolder.getPosition() : -1)) {
                    selectionListener.onItemSelected(newSelection.getItemView(), which, fromUser);
                }
            }
        }

        selectedPosition = which;

        //Scroll container if item is out of view
        int position = getScrollX();
        int left = newSelection.getLeftEdge() - container.getPaddingLeft();
        int right = newSelection.getRightEdge() - getWidth() + container.getPaddingRight();
        if (left < position) {
            smoothScrollTo(left, getScrollY());
        } else if (right > position) {
            smoothScrollTo(right, getScrollY());
        }
    }

    public void selectItem(int which) {
        selectItem(which, false);
    }

    private SelectionListener selectionListener;

    public interface SelectionListener {

        boolean onBeforeItemChange(View previousSelectedItem, int position);

        void onItemSelected(View selectedItem, int position, boolean fromUser);
    }

    /**
     * Clears only the visual state; selectedHolder and selectedPosition are unchanged, so a later
     * selectItem still unchecks the old holder.
     */
    public void uncheckItem(int which) {
        FrescoItemHolder item = holders.get(which);
        if (item != null) {
            item.setChecked(false);
            item.caption.setTextColor(normalColor);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            return true;
        } else
            return super.onInterceptTouchEvent(event);

    }

    /**
     * Sets progress 100; startItemProgress uses 1 and resetItemProgress 0.
     */
    public void finishItemProgress(int position) {
        FrescoItemHolder item = holders.get(position);
        if (item != null && item.image != null) {
            item.image.setProgress(100);
        }
    }

    private void handleItemClick(FrescoItemHolder item) {
        // Clicks reach selectItem as user-initiated; with debouncing on, a click that isRapidClick
        // reports as too fast is dropped.
        if (!debounceEnabled || !isRapidClick()) {
            selectItem(item.getPosition(), true);
        }
    }

    private boolean debounceEnabled = false;
    private long lastClickTime;

    /**
     * 是否是快速点击
     *
     * @return true:过快, false:正常
     */
    private boolean isRapidClick() {
        long currentClick = System.currentTimeMillis();
        long clickInterval = currentClick - lastClickTime;
        // 判断是否是快速点击
        if (0L < clickInterval && clickInterval < 10L) {
            return true;
        }
        lastClickTime = currentClick;
        return false;
    }

    public void setDebounceEnabled(boolean debounceEnabled) {
        this.debounceEnabled = debounceEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).getItemView().setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setSelectedItemCaption(String caption) {
        // With no selection the index is -1, which has no holder, so nothing changes.
        setItemCaption(selectedPosition, caption);
    }

    public void setItemCaption(int index, String caption) {
        FrescoItemHolder item = holders.get(index, null);
        if (item != null) {
            item.caption.setText(caption);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).setOrientation(orientation);
        }
    }

    public void release() {
        // Clears items while container and holders still exist; afterwards those fields are null,
        // so methods that use them must not be called again.
        clearItems();
        container = null;
        holders = null;
        inflater = null;
        selectedHolder = null;
        selectionListener = null;
    }

    public void clearItems() {
        container.removeAllViews();
        holders.clear();
        // Also forgets the selection, so selectItem will not uncheck a holder whose view was
        // removed.
        clearSelection();
    }

    private final String TAG = "HorizontalListViewFresco";

    public void updateItemImageAndCaption(int index, int imageRes, int captionRes) {
        FrescoItemHolder item = holders.get(index, null);
        if (item != null) {
            // When checkable, the image is also marked checked; the caption takes a string
            // resource id.
            if (checkable) {
                item.image.setChecked(true);
            }
            item.image.setImageResource(imageRes);
            item.caption.setText(captionRes);
        }
    }

    public void startItemProgress(int index) {
        FrescoItemHolder item = holders.get(index);
        if (item != null && item.image != null) {
            item.image.setProgress(1);
        }
    }

    public void setItemProgress(int index, int progress) {
        FrescoItemHolder item = holders.get(index);
        if (item != null && item.image != null) {
            item.image.setProgress(progress);
        }
    }

    public void resetItemProgress(int index) {
        FrescoItemHolder item = holders.get(index);
        if (item != null && item.image != null) {
            item.image.setProgress(0);
        }
    }

    public void deselectItem(int which) {
        FrescoItemHolder deselection = holders.get(which);

        if (deselection != null) {
            // The holder's position equals which, because holders are stored under the index they
            // were built with.
            uncheckItem(deselection.getPosition());
        }
    }

    /**
     * Forgets the selection without touching any item's checked state or caption colour.
     */
    public void clearSelection() {
        selectedHolder = null;
        selectedPosition = -1;
    }

    public void highlightItem(int position) {
        FrescoItemHolder item = holders.get(position);
        if (item != null) {
            // Only recolours the caption; the checked state and selectedHolder are untouched.
            item.caption.setTextColor(selectedColor);
        }
    }

    public void setItemIdle(int index, boolean saveProgressValue) {
        FrescoItemHolder item = holders.get(index);
        if (item != null) {
            // With saveProgressValue false the progress is reset to 0; the caption returns to
            // normalColor in either case.
            if (!saveProgressValue) {
                item.image.setProgress(0);
            }
            item.caption.setTextColor(normalColor);
        }
    }

    public void setAllowReselect(boolean allowReselect) {
        this.allowReselect = allowReselect;
    }
}
