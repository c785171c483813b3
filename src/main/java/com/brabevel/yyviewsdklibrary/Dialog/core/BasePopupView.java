// BasePopupView: a small loading popup (spinner and message); created unshown, shown by show().
package com.brabevel.yyviewsdklibrary.Dialog.core;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BasePopupView {
    private final Activity mActivity;
    private final String mMsg;
    private final boolean mCancelable;
    /**
     * Built on the first show and kept, so later show calls reopen the same dialog with the same
     * message and settings.
     */
    private Dialog mDialog;

    public BasePopupView(Activity activity, String msg) {
        this(activity, msg, false);
    }

    public BasePopupView(Activity activity, String msg, boolean cancelable) {
        mActivity = activity;
        mMsg = msg;
        mCancelable = cancelable;
    }

    public void show() {
        if (mDialog == null) {
            // The 20 dp padding is truncated to whole pixels: at density 3.0 it is 60 px, and the
            // message gets half of it, 30 px, above it.
            int pad = (int) (20 * mActivity.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(pad, pad, pad, pad);
            box.addView(new ProgressBar(mActivity));
            // With a null or empty message, only the spinner is shown.
            if (!TextUtils.isEmpty(mMsg)) {
                TextView tv = new TextView(mActivity);
                tv.setText(mMsg);
                tv.setPadding(0, pad / 2, 0, 0);
                box.addView(tv);
            }
            mDialog = new Dialog(mActivity);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(box);
            // mCancelable only lets the back key close the popup; the next line stops a touch
            // outside from ever closing it.
            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.show();
    }

    /** Does nothing when the popup is not showing. */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
