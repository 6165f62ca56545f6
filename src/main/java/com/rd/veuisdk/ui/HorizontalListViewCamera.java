/*
 * Hosts a horizontally scrolling row of camera item holders inside the llfiltersContainer child
 * and applies enabled state and rotation to every holder at once. updateItemLayout picks the item
 * layout from a portrait flag and the result of CoreUtils.hasJELLY_BEAN_MR2(). Multi-finger
 * touches are claimed by the scroll view itself.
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

import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.utils.CoreUtils;

import status.deovi.statusvideo.maker.R;

public class HorizontalListViewCamera extends HorizontalScrollView implements Rotatable {

    private int selectedPosition = -1;
    private boolean dragging = false, scrollLocked = false;
    int itemLayout = R.layout.camera_filter_list_item;
    private LinearLayout container;
    private LayoutInflater inflater;
    private SparseArray<CameraItemHolder> holders;

    private boolean interactive = false;
    private boolean supportsLandscape = true;

    /**
     * Only changes the layout used by later inflation; views already built keep theirs. With
     * supportsLandscape true the record_filter_list_item pair is used, otherwise the
     * camera_filter_list_item pair.
     */
    public void updateItemLayout(boolean portrait) {
        if (supportsLandscape) {
            itemLayout = portrait ? R.layout.record_filter_list_item
                    : R.layout.record_filter_list_item_land;
        } else {
            itemLayout = portrait ? R.layout.camera_filter_list_item
                    : R.layout.camera_filter_list_item_land;
        }
    }

    public HorizontalListViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        holders = new SparseArray<HorizontalListViewCamera.CameraItemHolder>();
        supportsLandscape = CoreUtils.hasJELLY_BEAN_MR2();
        // Called after supportsLandscape is set, so the initial portrait choice reflects it.
        updateItemLayout(true);
        Resources res = context.getResources();
        normalTextColor = res.getColor(R.color.record_menu_txtcolor_n);
        selectedTextColor = res.getColor(R.color.main_orange);
    }

    @Override
    public void onFinishInflate() {
        // Runs once the XML children exist, so the layout must contain a LinearLayout with id
        // llfiltersContainer.
        container = (LinearLayout) findViewById(R.id.llfiltersContainer);
    }

    private int normalTextColor;
    private int selectedTextColor;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true for a second pointer takes the gesture from the items, so two-finger
        // input stays with this view.
        if (event.getPointerCount() > 1) {
            return true;
        } else
            return super.onInterceptTouchEvent(event);

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each holder's view follows the enabled state, not only the scroll view.
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).getView().setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setOrientation(int orientation) {
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).setOrientation(orientation);
        }
    }

    class CameraItemHolder implements Rotatable {

        private View view;
        private ImageView imageView;
        private RotateImageView rotateImage;

        private CameraItemHolder() {
        }

        public View getView() {
            return view;
        }

        @Override
        public void setOrientation(int orientation) {
            // The plain image rotates only if it implements Rotatable; rotateImage is rotated
            // without a check, so it must be set before orientation changes arrive.
            if (imageView instanceof Rotatable) {
                ((Rotatable) imageView).setOrientation(orientation);
            }
            rotateImage.setOrientation(orientation);
        }
    }
}
