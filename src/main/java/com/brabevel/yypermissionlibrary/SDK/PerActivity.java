// PerActivity: translucent screen that requests runtime permissions from the system, answers
// YYPerUtils' listener and closes.
package com.brabevel.yypermissionlibrary.SDK;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PerActivity extends Activity {
    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the request is already open; its answer comes to the new instance.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra("permissions"), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request gives empty arrays and counts as refused.
        String refused = "";
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused = permissions[i];
                break;
            }
        }
        OnPerListener listener = YYPerUtils.mOnPerListener;
        YYPerUtils.mOnPerListener = null;
        if (listener != null) {
            listener.result(grantResults.length > 0 && refused.isEmpty(), refused);
        }
        finish();
    }
}
