/*
 * Shows one popup at a time next to an anchor view and keeps it in static fields shared by all
 * callers. show first attaches the inflated content invisibly to the anchor's root view. After 500
 * ms a PopupRunnable reads the measured size, moves the content into a PopupWindow and places it
 * above or below the anchor. dismiss cancels a pending runnable and closes any open window. A
 * touch on the content, or the window's own dismissal, calls it and reports to the
 * DismissCallback.
 */
package com.rd.veuisdk.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import status.deovi.statusvideo.maker.R;

public class PopupHelper {

    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * At most one pending runnable and one window exist, shared by every call. They are read and
     * written on the main thread, where the handler runs the posted runnable.
     */
    private static PopupRunnable popupRunnable = null;
    private static PopupWindow popupWindow = null;

    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;

        }
    };

    public static void dismiss() {
        if (popupRunnable != null) {
            handler.removeCallbacks(popupRunnable);
            popupRunnable = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public static void show(View anchor, boolean drag, boolean right, int margin, boolean hideLower, double position, DismissCallback callback,int pt,double dist) {
        showInternal(anchor, drag, right, margin, hideLower, position, callback,pt,dist, true);
    }

    private static void showInternal(View anchor, boolean drag, boolean right, int margin, boolean hideLower, double position, DismissCallback callback,int pt,double dist, boolean post) {
        // A popup already on screen wins: a new request is ignored rather than replacing it.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View viewParent = anchor.getRootView();
        if (viewParent instanceof ViewGroup) {
            ViewGroup rootView = ((ViewGroup) viewParent);
            View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popwind_layout, null);
            AutoView autoView = (AutoView) view.findViewById(R.id.auto_listview_drag);
            autoView.update(drag, margin,pt, right,dist);
            view.setVisibility(View.INVISIBLE);
            // Attached invisibly first so the content is laid out before its size is read
            rootView.addView(view);
            // A request still waiting for its delay is superseded: its runnable is cancelled and
            // its invisible view detached, so only the latest request is shown.
            if (popupRunnable != null) {
                handler.removeCallbacks(popupRunnable);
                popupRunnable.rootView.removeView(popupRunnable.view);
            }
            popupRunnable = new PopupRunnable(rootView, view, autoView, callback, anchor, drag, margin, hideLower, position, right);
            // The delay gives the root view a layout pass on the attached content before the
            // runnable reads its size.
            handler.postDelayed(popupRunnable, 500);
        }

    }

    static class PopupRunnable implements Runnable {

        private ViewGroup rootView;
        private View view;
        private AutoView autoView;
        private DismissCallback callback;

        private View anchor;
        private boolean drag;
        private int margin;
        private boolean hideLower;
        private double position;
        private boolean right;

        public PopupRunnable(ViewGroup rootView, View view, AutoView autoView, DismissCallback callback, View anchor, boolean drag, int margin, boolean hideLower, double position, boolean right) {
            this.rootView = rootView;
            this.view = view;
            this.autoView = autoView;
            this.callback = callback;

            this.anchor = anchor;
            this.drag = drag;
            this.margin = margin;
            this.hideLower = hideLower;
            this.position = position;
            this.right = right;
        }

        @Override
        public void run() {
            // size[0] is used as the popup width and size[1] as its height.
            int[] size = autoView.layoutAndMeasure();
            // The content must leave the root view before it becomes the PopupWindow's content,
            // because a view can have only one parent.
            rootView.removeView(view);
            view.setVisibility(View.VISIBLE);
            popupWindow = new PopupWindow(view, size[0], size[1], true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(false);
            // Dismissal from any cause clears the shared state before notifying the caller.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PopupHelper.dismiss();
                    callback.onDismiss();
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    callback.onDismiss();
                    PopupHelper.dismiss();
                    // Returning false lets the touch continue to the content's own handling.
                    return false;
                }
            });
            try {
                // With drag the popup drops below the anchor (y offset 0). Otherwise the y offset
                // -(height + anchor height) lifts it so its bottom meets the anchor's top. Without
                // hideLower, the x offset anchorWidth - width aligns the right edges; an anchor of
                // 100 and a popup of 300 give -200. With hideLower, position is a pixel x offset
                // unless its magnitude is 0.5, which centers the popup: 300 over 100 gives -100.
                // With drag and right, the popup moves a further half width left.
                if (drag) {
                    if (hideLower) {
                        double offset = position;
                        if (Math.abs(offset) == 0.5) {//居中显示
                            offset = -(size[0] - anchor.getWidth()) / 2;
                        }
                        if (right) {
                            popupWindow.showAsDropDown(anchor, (int) offset - size[0] / 2, 0);

                        } else {
                            popupWindow.showAsDropDown(anchor, (int) offset, 0);

                        }
                    } else {
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() - size[0], 0);
                    }
                } else {
                    if (hideLower) {
                        double offset = position;
                        if (Math.abs(offset) == 0.5) {
                            offset = -(size[0] - anchor.getWidth()) / 2;
                        }
                        popupWindow.showAsDropDown(anchor, (int) offset, -(size[1] + anchor.getHeight()));
                    } else {
                        popupWindow.showAsDropDown(anchor, anchor.getWidth() - size[0], -(size[1] + anchor.getHeight()));
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
