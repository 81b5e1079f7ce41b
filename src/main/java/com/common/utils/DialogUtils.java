/*
 * Shows a two-button AlertDialog and runs the matching Runnable when a button is tapped.
 */
package com.common.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Confirm/cancel dialogs; a null action just closes the dialog.
 */
public class DialogUtils {

    public static void showConfirmDialog(Context context, String title, String message, Runnable confirm, Runnable cancel) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", (dialog, which) -> {
                    // Either button also closes the dialog, as AlertDialog buttons do by default.
                    if (cancel != null) cancel.run();
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    if (confirm != null) confirm.run();
                })
                .show();
    }
}
