/*
 * Shrinks an existing GIF by a percentage. On start it opens the GIF picker; the chosen file is
 * previewed with a GifDrawable and also split by YYGifSDK into frames, and the first frame gives
 * the original size. The percent slider resizes the preview and recomputes the output width. The
 * title bar's menu button scales every frame with ImgUtil.pressBtimap, keeps each frame's delay,
 * writes a new GIF through pngToGif, then records it and opens ResultActivity. Cancelling the
 * picker, or failing to read the GIF, closes the screen.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.BaseActivity;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.ImgUtil;
import com.lanvezo.xjcgiftool.Util.TimeUtils;
import com.brabevel.yychosesdk.SDK.YYChoseSDK;
import com.brabevel.yychosesdk.models.album.entity.Photo;
import com.brabevel.yygiflibrary.Core.GifFrameBean;
import com.brabevel.yygiflibrary.YYGifSDK;
import com.brabevel.yyseekbarlib.SDK.YYSeekBarView;
import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * GIF尺寸压缩
 */
public class PressActivity extends BaseActivity {

    YYSeekBarView mIdYySeekbbview01;
    GifImageView mGifView;
    TextView mTvSize;
    TitleBarView mIdTitleBar;
    /**
     * Scale in percent, where 100 is the original size; it is updated from the slider.
     */
    private int mPercent;
    /**
     * Taken from the first frame and used as the original size when computing the scaled size.
     */
    private int mWidthBitmap;
    private int mHeightBitmap;
    private BasePopupView mLoading;
    /**
     * Frames read from the chosen GIF; the menu action builds its output from these, so it needs a
     * GIF to have been loaded first.
     */
    private List<GifFrameBean> mBitmapArrayByGifList;
    private File mFile;
    /**
     * Output width, mWidthBitmap * mPercent / 100 with integer division: 333 at 50 gives 166.
     */
    private int mNewWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_git_press);
        initView();
        init();
        YYChoseSDK.getInstance(this).choseGif(1, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isVideo) {
                // Each returned photo replaces the preview and the frame list, so if several come
                // back the last one wins.
                for (Photo photo : photos) {
                    String path = photo.path;
                    try {
                        GifDrawable gifFromFile = new GifDrawable(path);
                        mGifView.setImageDrawable(gifFromFile);
                        // A loop count of 0 makes the preview repeat without end.
                        gifFromFile.setLoopCount(0);
                        mBitmapArrayByGifList = YYGifSDK.getInstance().getBitmapArrayByGif(path);
                        Bitmap bitmap = mBitmapArrayByGifList.get(0).getBitmap();
                        mWidthBitmap = bitmap.getWidth();
                        mHeightBitmap = bitmap.getHeight();
                        mNewWidth = mWidthBitmap * mPercent / 100;
                        mTvSize.setText("尺寸：" + mWidthBitmap + "x" + mHeightBitmap);

                        // The preview is laid out at the GIF's own pixel size, centred in its
                        // parent.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                mWidthBitmap, mHeightBitmap);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mGifView.setLayoutParams(lp);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without a readable GIF nothing here works, so the screen closes as on cancel.
                        YYSDK.toast(YYSDK.YToastEnum.err,"操作失败！");
                        finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        // The slider starts at full size.
        mPercent = 100;
        mIdYySeekbbview01.setProgress(mPercent);
        mIdYySeekbbview01.setOnProgressListener(new YYSeekBarView.OnProgressListener() {
            @Override
            public void progress(int i) {
                Log.d("MainActivity001", "position:" + i);
                mPercent = i;
                // Example: a 400x300 GIF at 50 gives 200x150. The preview is resized to the same
                // box, so it shows the size the output will have.
                mNewWidth = mWidthBitmap * mPercent / 100;
                int newHeight = mHeightBitmap * mPercent / 100;
                mTvSize.setText("尺寸：" + mNewWidth + "x" + newHeight);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        mNewWidth, newHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mGifView.setLayoutParams(lp);
            }
        });

    }

    private void init() {

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {
                // The menu button runs the compression: it shows the loading dialog, scales the
                // frames, then writes the file.
                mLoading = YYSDK.getInstance().showLoading(PressActivity.this,"处理中……");
                mLoading.show();
                List<GifFrameBean> bitmaps = new ArrayList<>();
                Bitmap bitmap;
                // Frames are scaled on the main thread before the file is written, and each keeps
                // its original delay.
                for (GifFrameBean bean : mBitmapArrayByGifList) {
                    bitmap = ImgUtil.pressBtimap(bean.getBitmap(), mPercent);
                    GifFrameBean gifFrameBean = new GifFrameBean(bitmap, bean.getDelay());
                    bitmaps.add(gifFrameBean);
                }
                try {
                    mFile = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                    if (!mFile.exists()) {
                        new File(mFile.getParent()).mkdirs();
                        mFile.createNewFile();
                    }
                    // The output width follows the current percent: it is set when the GIF is read
                    // and on each slider move.
                    YYGifSDK.getInstance().pngToGif(mFile.getAbsoluteFile(), mNewWidth, bitmaps, new YYGifSDK.OnGifResultListener() {
                        @Override
                        public void result(boolean b, String e) {
                            // On success, closing the dialog, the history insert and navigation
                            // are posted with runOnUiThread, so they run on the main thread
                            // whichever thread delivers the result.
                            if (b){
                                YYSDK.toast(YYSDK.YToastEnum.success,"压缩成功！");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(mLoading != null){
                                            mLoading.dismiss();
                                            mLoading = null;
                                        }
                                        // The history row keeps the file path, the PressGif tool
                                        // name and the current time.
                                        GifBeanSqlUtil.getInstance().add(new GifBean(null,mFile.getAbsolutePath(), GifToolEnum.PressGif.toString(),"", TimeUtils.getCurrentTime()));
                                        ResultActivity.jump(PressActivity.this,mFile.getAbsolutePath(),true);
                                        finish();
                                    }
                                });

                            }else {
                                YYSDK.toast(YYSDK.YToastEnum.err,"操作失败！");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoading.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // Errors creating the output file or starting the write end here, and the
                    // dialog is closed on the UI thread that runs this handler.
                    e.printStackTrace();
                    mLoading.dismiss();
                    YYSDK.toast(YYSDK.YToastEnum.err,"操作失败！");
                }

            }
        });

    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mGifView =  findViewById(R.id.gif_view);
        mTvSize =  findViewById(R.id.tv_size);
        mIdYySeekbbview01 =  findViewById(R.id.id_yy_seekbbview01);
    }
}
