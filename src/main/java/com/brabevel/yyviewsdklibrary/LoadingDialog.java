// LoadingDialog: one app-wide loading popup, shown and hidden by static calls.
package com.brabevel.yyviewsdklibrary;

import android.app.Activity;

import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;

public class LoadingDialog {
    private static BasePopupView sPopup;

    /** Where the popup sits on the screen. */
    public enum DialogType {
        CENTER
    }

    /** Replaces any popup still showing. A dialog window is centred, which is what CENTER asks. */
    public static void show(Activity activity, DialogType type, boolean cancelable, String msg) {
        hidden();
        sPopup = new BasePopupView(activity, msg, cancelable);
        sPopup.show();
    }

    public static void hidden() {
        if (sPopup != null) {
            sPopup.dismiss();
            sPopup = null;
        }
    }
}
