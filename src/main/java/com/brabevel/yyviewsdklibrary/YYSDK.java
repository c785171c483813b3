// YYSDK: entry of the maker's view library: loading popup, toasts, big-picture viewer,
// signature check and the settings' third-party lists.
package com.brabevel.yyviewsdklibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.bumptech.glide.Glide;

import java.security.MessageDigest;

public class YYSDK {
    private static final YYSDK ourInstance = new YYSDK();
    private Context mContext;

    public enum YToastEnum {
        success, err, warn
    }

    public static YYSDK getInstance() {
        return ourInstance;
    }

    private YYSDK() {
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The context given to init (used by ToastUtil). */
    public Context getContext() {
        return mContext;
    }

    /** Returns the popup unshown; the caller calls show(). */
    public BasePopupView showLoading(Activity activity, String msg) {
        return new BasePopupView(activity, msg);
    }

    /** Posts to the main thread itself, so worker threads may call it. */
    public static void toast(YToastEnum type, String msg) {
        switch (type) {
            case success:
                ToastUtil.success(msg);
                break;
            case err:
                ToastUtil.err(msg);
                break;
            default:
                ToastUtil.warning(msg);
                break;
        }
    }

    /**
     * Shows the picture at path full screen on black; a tap closes it. imageView is the tapped
     * thumbnail, the boolean is not used.
     */
    public void showBigImg(Activity activity, ImageView imageView, String path, boolean b) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView big = new ImageView(activity);
        big.setBackgroundColor(Color.BLACK);
        big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(big, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(activity).load(path).into(big);
        dialog.show();
    }

    /** True when the SHA-1 digest of the app's signing certificate is the one sign holds. */
    public boolean isRightSign(SignEnum sign) {
        try {
            PackageManager pm = mContext.getPackageManager();
            String pkg = mContext.getPackageName();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null) {
                return false;
            }
            for (Signature signature : signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte d : digest) {
                    hex.append(String.format("%02X", d));
                }
                if (hex.toString().equalsIgnoreCase(sign.getSha1())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The share list: what personal data each third-party SDK of the app receives. */
    public void jumpShareList(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.yy_view_share_list_title)
                .setItems(R.array.yy_view_share_list, null)
                .setPositiveButton(R.string.yy_view_ok, null)
                .show();
    }

    /** The SDK list: the third-party SDKs the app uses. */
    public void jumpShareSDK(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.yy_view_sdk_list_title)
                .setItems(R.array.yy_view_sdk_list, null)
                .setPositiveButton(R.string.yy_view_ok, null)
                .show();
    }
}
