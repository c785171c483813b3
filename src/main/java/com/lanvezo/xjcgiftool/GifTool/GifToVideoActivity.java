/*
 * Converts one GIF chosen from the device into an MP4 video. On creation it opens a picker for a
 * single GIF and previews the pick with Glide. Cancelling, or picking a path that does not end in
 * "gif", closes the screen. The start button creates an empty output file in the app's internal
 * files directory and hands both paths to FFmpegUtils.gif2Video, whose finish, cancel and error
 * callbacks dismiss the shared loading dialog.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.TimeUtils;
import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GifToVideoActivity extends GifBaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    ImageView mIdSrcAdd;
    TextView mBtStart;

    /**
     * Set by the picker callback, emptied after a rejected pick, and null until the callback runs.
     */
    private String mGifPath;

    /**
     * Each conversion callback dismisses this dialog and clears the field, so a later callback
     * finds null and does nothing.
     */
    private BasePopupView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_gif_to_video);
        initView();

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        // Opens the picker at once with a limit of one item, so onResult reads only photos.get(0).
        YYChoseSDK.getInstance(this).choseGif(1, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                mGifPath = photos.get(0).path;
                // The check is on the path suffix and is case-sensitive: "a.gif" passes and
                // "a.GIF" is rejected.
                if (!mGifPath.endsWith("gif")) {
                    mGifPath = "";
                    ToastUtil.warning("请选择Gif图片！");
                    finish();
                    return;
                }

                RequestOptions requestOptions = new RequestOptions()
                        .fitCenter();//自适应

                Glide.with(GifToVideoActivity.this)
                        .asGif()
                        .load(mGifPath)
                        .apply(requestOptions)
                        .into(mIdSrcAdd);//加载Gif图
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdSrcAdd = (ImageView) findViewById(R.id.id_src_add);
        mBtStart = (TextView) findViewById(R.id.bt_start);

        mBtStart.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_start) {
            mLoading = YYSDK.getInstance().showLoading(this, "处理中……");
            mLoading.show();
            try {
                // Output goes to the app's internal files directory, with a name from createID and
                // the .mp4 extension, made afresh on each press.
                File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".mp4");
                // The parent here is the files directory. mkdirs creates it if absent, and
                // createNewFile leaves an empty file for FFmpeg to write into.
                if (!file.exists()) {
                    new File(file.getParent()).mkdirs();
                    file.createNewFile();
                }

                Log.d("GifToVideoActivity00:", mGifPath + "\n" + file.getAbsolutePath());
                FFmpegUtils.gif2Video(mGifPath, file.getAbsolutePath(), new FFmpegUtils.OnFFReulstListener() {
                    @Override
                    public void onFinish() {

                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                        // On success the MP4 is kept, its path is only logged, and the screen
                        // stays open.
                        ToastUtil.success("转换成功！");
                        Log.d("GifToVideoActivity00:", mGifPath + "\n" + file.getAbsolutePath());
                    }

                    @Override
                    public void onProgress(int progress, long pts) {
                        Log.d("GifToVideoActivity", "progress:" + progress);
                    }

                    // A cancelled run dismisses the dialog but keeps the output file, unlike
                    // onError.
                    @Override
                    public void onCancel() {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                        // A failed run deletes the output file, whether empty or partly written,
                        // before reporting the error.
                        file.delete();
                        ToastUtil.err("转换失败！");
                    }
                });
            } catch (IOException e) {
                // Reached if creating the file fails, before gif2Video is called, so the dialog is
                // dismissed here rather than in a callback.
                e.printStackTrace();
                mLoading.dismiss();
                ToastUtil.err("转换失败！");
            }

        }
    }
}
