/*
 * Builds dialogs and toasts. createAlertDialog builds a CommonAlertDialog without showing it. The
 * show variants build through it, may set cancel behaviour, then show the dialog and return it so
 * the caller can dismiss it later. The title is never a separate field; it is folded into the
 * message text. The progress dialog is set up fully before it is shown.
 */
package com.rd.veuisdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.rd.veuisdk.ui.HorizontalProgressDialog;

/**
 * Builds the SDK's alert, message and export progress dialogs.
 */
public class DialogUtils {

    /**
     * An alert with a negative and a positive button; a null or empty button text hides that
     * button. The title goes in front of the message. Not shown yet.
     */
    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, DialogInterface.OnClickListener negativeListener,
                                           String positiveText, DialogInterface.OnClickListener positiveListener) {
        CommonAlertDialog dialog = new CommonAlertDialog(context);
        // With no title the message stands alone; otherwise the text reads title, a line break,
        // then the message.
        dialog.setMessage(TextUtils.isEmpty(title) ? message : title + "\n" + message);
        // An empty text leaves that button unset, so with both texts empty the dialog has no
        // buttons.
        if (!TextUtils.isEmpty(negativeText)) {
            dialog.setNegativeButton(negativeText, negativeListener);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            dialog.setPositiveButton(positiveText, positiveListener);
        }
        // Returned unshown, so the caller can change it further before calling show.
        return dialog;
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener) {
        Dialog dialog = createAlertDialog(context, title, message, negativeText, negativeListener, positiveText, positiveListener);
        // The shown dialog is returned so the caller can dismiss it.
        dialog.show();
        return dialog;
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = createAlertDialog(context, title, message, negativeText, negativeListener, positiveText, positiveListener);
        // Set before show so they apply from the first frame. The cancel listener runs when the
        // dialog is cancelled, for example with the back key, while it is cancelable.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * A short message shown as a toast for the given duration (Toast.LENGTH_SHORT or LONG), the
     * title, when there is one, on the line above.
     */
    public static void showMessage(Context context, String title, String message, int duration) {
        // duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(context, TextUtils.isEmpty(title) ? message : title + "\n" + message, duration).show();
    }

    public static HorizontalProgressDialog showProgressDialog(Context context, String message, boolean indeterminate,
                                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        HorizontalProgressDialog dialog = new HorizontalProgressDialog(context);
        // All settings are applied before show, so the dialog opens in its final state.
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
