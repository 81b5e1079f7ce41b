/*
 * Shows single-choice list dialogs sized to 80% of screen width and 60% of screen height. Async
 * returns at once and later posts the pick to a Handler as a message whose what is
 * MSG_REFRESHCOMPLETE and whose arg1 is the chosen value. Sync blocks its caller in a nested
 * Looper loop, which the click or cancel listener ends by throwing EQuitLoop, and then returns the
 * value left in the static retSel.
 */
package com.brabevia.kmlib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.brabevia.kmlib.KMLibConfig;
import com.brabevia.kmlib.R;
import com.brabevia.kmlib.kmcommon.utils.UnitConvert;

import app.imaging.KMApplication;
import app.imaging.Logger;
import app.ui.WindowInspector;

public class DialogSelect {
    /**
     * Written by Sync's click listener and read once the loop exits; a cancel leaves the previous
     * call's value in place.
     */
    private static int retSel = 0;

    public static void Async(String title, final String[] items, final int vals[], final int sel, final Handler selectHandler) {
        Async(WindowInspector.getTopActivity(), title, items, vals, sel, selectHandler);
    }

    /**
     * @param parent       Activity执行上下文
     * @param title        标题
     * @param items        项目列表
     * @param vals         值列表，根据此值最终影响当前项目的id
     * @param sel          当前项目的id或者值
     * @param selectHandler 接收选择结果的Handler，arg1 为所选的值或序号
     */
    public static void Async(final Context parent, String title, final String[] items, final int vals[], final int sel, final Handler selectHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.RoundCornerDialog);
        builder.setTitle(title);

        // When vals is given, sel is a value: with vals {10,20,30} and sel 20 the checked row is
        // 1. If no entry matches, sel is used as the row index itself.
        int pos = sel;
        if (vals != null)
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == sel) {
                    pos = i;
                    break;
                }
            }

        builder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectHandler != null) {
                    Message message = new Message();
                    message.what = KMLibConfig.MSG_REFRESHCOMPLETE;
                    // A row past the end of vals, or any row when vals is null, reports its index
                    // instead of a value.
                    if (vals != null && which < vals.length)
                        message.arg1 = vals[which];
                    else
                        message.arg1 = which;

                    selectHandler.sendMessage(message);
                }
                dialog.dismiss();
            }
        });
        Dialog mydialog = builder.create();

        mydialog.show();

        //set height
        Window window = mydialog.getWindow();
       if (window!=null){
           WindowManager.LayoutParams p = window.getAttributes();
           // Example: a 1080 by 1920 screen gives an 864 by 1152 window.
           p.width = (int) (UnitConvert.mScreenWidth * 0.8);
           p.height = (int) (UnitConvert.mScreenHeight * 0.6);
           window.setAttributes(p);
       }
    }

    public static int Sync(int title, String[] items, final int vals[], final int sel) {
        String tt = KMApplication.getCurrentActivity().getResources().getString(title);
        return Sync(tt, items, vals, sel);
    }

    public static int Sync(String title, String[] items, final int vals[], final int sel) {
        final Activity parent = WindowInspector.getTopActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(parent, R.style.RoundCornerDialog);
        builder.setTitle(title);

        // Unlike Async, sel is taken directly as the checked row index and is not looked up in
        // vals.
        builder.setSingleChoiceItems(items, sel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (vals != null && which < vals.length)
                    retSel = vals[which];
                else
                    retSel = which;
                dialog.dismiss();
                // The exception unwinds out of the listener through Looper.loop below and is
                // caught there, which is what ends the wait.
                throw new EQuitLoop();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                throw new EQuitLoop();
            }
        });
        Dialog mydialog = builder.create();

        //set height
        Window window = mydialog.getWindow();
        if (window!=null){
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (UnitConvert.mScreenWidth * 0.8);
            p.height = (int) (UnitConvert.mScreenHeight * 0.6);
            window.setAttributes(p);
        }

        //run a nested message loop until a choice or a cancel throws EQuitLoop
        if (Looper.myLooper() == null)
            Looper.prepare();
        try {
            mydialog.show();
            Looper.loop();
        } catch (EQuitLoop e) {
            Logger.logPlain("EXIT SELECT");
        }

        return retSel;
    }

}
