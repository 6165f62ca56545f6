/*
 * Shows and hides the soft keyboard for a view, and estimates whether it is showing, all through
 * the system InputMethodManager.
 */
package com.rd.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputUtls {

    /**
     * A null view is ignored. The keyboard is hidden using the view's window token, and then the
     * view gives up focus.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),
                0);
        view.clearFocus();
    }

    /**
     * 判断输入是否打开状态
     */
    public static boolean isSoftInputShow(Activity activity) {

        // 虚拟键盘隐藏 判断view是否为空
        View view = activity.getWindow().peekDecorView();
        // No decor view means the window has no content yet, so the result is false. Otherwise the
        // answer is an estimate: the input method is active and some view in the window holds
        // focus.
        if (view == null) {
            return false;
        }
        InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isSoftShowing = inputmanger.isActive() && activity.getWindow().getCurrentFocus() != null;
        return isSoftShowing;
    }

    public static void showInput(final View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)(view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Focus is requested first, and then showSoftInput is asked to show the keyboard for this
        // view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

}
