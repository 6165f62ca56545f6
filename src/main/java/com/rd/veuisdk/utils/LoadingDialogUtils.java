/*
 * Keeps at most one indeterminate progress dialog on screen through one static field. Every public
 * showLoading overload turns its message into a string and ends in the private showLoading, which
 * calls dismissLoading before building the new dialog and storing it. dismissLoading closes
 * whatever that field holds and clears it.
 */
package com.rd.veuisdk.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog of the app: showing a new one closes the one before.
 */
public class LoadingDialogUtils {
    /**
     * The dialog last shown and not yet dismissed, or null; dismissLoading can only close the
     * dialog it holds.
     */
    private static Dialog loadingDialog;

    public static Dialog showLoading(Context context, int messageRes) {
        return showLoading(context, context.getString(messageRes), false, null);
    }

    public static Dialog showLoading(Context context, String message) {
        return showLoading(context, message, false, null);
    }

    public static Dialog showLoading(Context context, int messageRes, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        return showLoading(context, context.getString(messageRes), cancelable, cancelListener);
    }

    private static Dialog showLoading(Context context, String message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Closing the old dialog first keeps a single one on screen, and its reference is dropped
        // before the field is overwritten.
        dismissLoading();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        loadingDialog = dialog;
        return dialog;
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was already closed, for example by a cancel, so a
            // second call does nothing.
            loadingDialog = null;
        }
    }
}
