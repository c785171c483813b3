/*
 * Lets the user pick one GIF as soon as the screen opens, previews it, and on the start button
 * converts it to an MP4 in the app's files directory through FFmpegUtils. Cancelling the picker or
 * choosing a path that does not end in "gif" closes the activity. The conversion callbacks dismiss
 * the loading popup; on error the output file is deleted, and on success the new file is kept and
 * a toast is shown.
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
import com.lanvezo.xjcgiftool.Activity.BaseActivity;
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

public class ToVideoActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    ImageView mIdSrcAdd;
    TextView mBtStart;

    /**
     * Set only by the picker callback in onCreate and read when the start button converts it.
     */
    private String mGifPath;//原始Gif地址
    private BasePopupView mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_gif_to_video);

        initView();

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });

        // Requests a single GIF; the activity stays open only while a selection is made.
        YYChoseSDK.getInstance(this)
                .choseGif(1, new YYChoseSDK.OnSelectListener() {

                    @Override
                    public void onResult(ArrayList<Photo> mResults, boolean isOriginal) {
                        // Reads the first item of the returned list, which is expected to hold the
                        // one requested GIF.
                        mGifPath = mResults.get(0).path;
                        // Checks only the ending text, case-sensitively: "a.gif" passes, while
                        // "a.GIF" is rejected and closes the screen.
                        if(!mGifPath.endsWith("gif")){
                            mGifPath = "";
                            ToastUtil.warning("请选择Gif图片！");
                            finish();
                            return;
                        }
                        // fitCenter scales the animated preview to fit inside the view while
                        // keeping its aspect ratio.
                        RequestOptions options = new RequestOptions().fitCenter();
                        Glide.with(ToVideoActivity.this).asGif()
                                .load(mGifPath)
                                .apply(options)
                                .into(mIdSrcAdd);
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
        switch (view.getId()){
            case R.id.bt_start://开始转换
                mLoading = YYSDK.getInstance().showLoading(ToVideoActivity.this, "处理中……");
                mLoading.show();

                try {

                    // Output name is a generated ID plus ".mp4"; the empty file is created first
                    // so its folder exists before FFmpeg writes to it.
                    final File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID()+".mp4");
                    if (!file.exists()) {
                        new File(file.getParent()).mkdirs();
                        file.createNewFile();
                    }
                    Log.d("GifToVideoActivity00:",mGifPath+"\n"+file.getAbsolutePath());

                    // Converts from the picked GIF path to the output file's absolute path;
                    // onProgress only logs.
                    FFmpegUtils.gif2Video(mGifPath, file.getAbsolutePath(), new FFmpegUtils.OnFFReulstListener() {
                        @Override
                        public void onFinish() {
                            if (mLoading != null) {
                                mLoading.dismiss();
                                mLoading = null;
                            }
                            ToastUtil.success("转换成功！");
                            Log.d("GifToVideoActivity00:",mGifPath+"\n"+file.getAbsolutePath());
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            Log.d("ToVideoActivity","progress:"+progress);
                        }

                        @Override
                        public void onCancel() {
                            if (mLoading != null) {
                                mLoading.dismiss();
                                mLoading = null;
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (mLoading != null) {
                                mLoading.dismiss();
                                mLoading = null;
                            }
                            // Removes the empty or partial output so a failed run leaves no MP4
                            // behind.
                            file.delete();
                            ToastUtil.err("转换失败！");
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reached when the output file cannot be created, before any conversion
                    // starts.
                    mLoading.dismiss();
                    ToastUtil.err("转换失败！");
                }
                break;
        }
    }
}
