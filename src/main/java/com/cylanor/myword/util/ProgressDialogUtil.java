/*
 * Shows one non-cancelable progress dialog at a time, kept in a static field.
 */
package com.cylanor.myword.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String msg) {
        // Any earlier dialog is dismissed first, so a second call replaces it.
        clearDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void clearDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the next call starts fresh.
        dialog = null;
    }
}
