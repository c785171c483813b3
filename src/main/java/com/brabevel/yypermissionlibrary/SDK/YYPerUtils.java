// YYPerUtils: overlay permission (check, settings page) and the camera/storage runtime permissions,
// requested through PerActivity when missing.
package com.brabevel.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class YYPerUtils {
    /**
     * Set by initContext. hasOp and openOp read it, so initContext must be called before either.
     */
    private static Context mContext;
    //本次申请的回调，由 PerActivity 取走;
    static OnPerListener mOnPerListener;

    public static void initContext(Context context) {
        mContext = context;
    }

    //是否有悬浮窗权限（6.0 以下安装即有）;
    public static boolean hasOp() {
        // The SDK_INT check short-circuits, so canDrawOverlays, which exists from API 23, is only
        // called on 23 and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext);
    }

    //打开本应用的悬浮窗权限设置页;
    public static void openOp() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mContext.getPackageName()));
        // NEW_TASK lets the settings page start from a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //相机权限，purpose:申请目的;
    public static void cameraThree(Activity activity, String purpose, OnPerListener listener) {
        request(activity, purpose, listener, Manifest.permission.CAMERA);
    }

    //存储权限，purpose:申请目的;
    public static void sdMIThree(Activity activity, String purpose, OnPerListener listener) {
        request(activity, purpose, listener, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //全部已允许时立即回调，否则提示目的后向系统申请;
    private static void request(Activity activity, String purpose, OnPerListener listener, String... permissions) {
        boolean allGranted = true;
        // Checks every permission without stopping early. One missing permission sends the whole
        // set to PerActivity, including those already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            // This answer comes synchronously, before request returns. Otherwise the answer comes
            // later, from PerActivity.
            listener.result(true, "");
            return;
        }
        // The purpose toast shows before the system dialog appears.
        Toast.makeText(activity, purpose, Toast.LENGTH_LONG).show();
        // One static slot holds the pending listener. A second request before the answer replaces
        // the first listener, and the first never hears back.
        mOnPerListener = listener;
        Intent intent = new Intent(activity, PerActivity.class);
        intent.putExtra("permissions", permissions);
        activity.startActivity(intent);
    }
}
