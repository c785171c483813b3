// YYChoseSDK: picks pictures, GIFs or videos through the system picker (via ChoseActivity) and
// hands back local copies of the picked files.
package com.brabevel.yychosesdk.SDK;

import android.app.Activity;
import android.content.Intent;

import com.brabevel.yychosesdk.models.album.entity.Photo;

import java.util.ArrayList;

public class YYChoseSDK {

    //选择结果：photos 最多 max 个；isOriginal 始终为 false;
    public interface OnSelectListener {
        void onResult(ArrayList<Photo> photos, boolean isOriginal);

        void onCancel();
    }

    //本次选择的回调，由 ChoseActivity 取走;
    static OnSelectListener mOnSelectListener;
    private final Activity mActivity;

    public static YYChoseSDK getInstance(Activity activity) {
        return new YYChoseSDK(activity);
    }

    private YYChoseSDK(Activity activity) {
        mActivity = activity;
    }

    /**
     * 选择图片;
     * camera:是否带拍照，调用方都传 false，系统选择器不带拍照;
     */
    public void chosePic(boolean camera, int max, OnSelectListener listener) {
        chose("image/*", max, listener);
    }

    //只选 GIF;
    public void choseGif(int max, OnSelectListener listener) {
        chose("image/gif", max, listener);
    }

    //选择视频;
    public void choseVideo(int max, OnSelectListener listener) {
        chose("video/*", max, listener);
    }

    private void chose(String mimeType, int max, OnSelectListener listener) {
        mOnSelectListener = listener;
        Intent intent = new Intent(mActivity, ChoseActivity.class);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("max", max);
        mActivity.startActivity(intent);
    }
}
