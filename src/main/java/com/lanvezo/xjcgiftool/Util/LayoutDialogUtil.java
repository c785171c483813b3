package com.lanvezo.xjcgiftool.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class LayoutDialogUtil {

    public interface OnResultClickListener {
        /**
         * true: the right-hand (sure) button, false: the left-hand (cancel) button.
         */
        void result(boolean isSure);
    }

    /**
     * Shows a dialog with the given layout and returns it; the caller looks up its views.
     */
    public static Dialog createDailog(Activity activity, int layoutId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.show();
        return dialog;
    }

    public static void showSureDialog(Context context, String title, String msg, boolean cancelable, boolean showCancel,
                                      String cancelText, String sureText, OnResultClickListener listener) {
        showSureDialog(context, title, msg, cancelable, showCancel, cancelText, sureText, listener, false);
    }

    /**
     * 确认框
     *
     * @param cancelable             back closes the dialog (no result is reported)
     * @param showCancel             show the left-hand button; false gives a read-only notice with
     *                               the sure button only
     * @param canceledOnTouchOutside a touch outside closes the dialog (no result is reported)
     */
    public static void showSureDialog(Context context, String title, String msg, boolean cancelable, boolean showCancel,
                                      String cancelText, String sureText, final OnResultClickListener listener,
                                      boolean canceledOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(true);
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.result(false);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
