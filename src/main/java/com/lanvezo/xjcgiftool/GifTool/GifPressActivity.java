/*
 * Shrinks a chosen GIF by a percentage. After the user picks one GIF, it plays the GIF in a
 * preview sized to the first frame and keeps the decoded frames in mBitmapArrayByGifList. The
 * percent slider updates mPercent and mNewWidth and resizes the preview. The title bar's menu
 * button scales the frames by mPercent and re-encodes them at mNewWidth with their own delays. It
 * then stores the result in the database and opens the result screen; back or a cancelled pick
 * closes the screen.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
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

public class GifPressActivity extends GifBaseActivity {
    TitleBarView mIdTitleBar;

    GifImageView mGifView;
    /**
     * Pixel size of the first decoded frame, used as the 100% base for the size label and the
     * preview.
     */
    private int mWidthBitmap;
    private int mHeightBitmap;
    TextView mTvSize;
    /**
     * Scale in percent, from the slider; 100 keeps the original size.
     */
    private int mPercent;
    /**
     * Output width, kept equal to mWidthBitmap * mPercent / 100 and passed to the encoder.
     */
    private int mNewWidth;
    private File mFile;
    private BasePopupView mLoading;
    /**
     * Decoded frames of the chosen GIF, each with its delay. The menu button reads them.
     */
    private List<GifFrameBean> mBitmapArrayByGifList;
    YYSeekBarView mIdYySeekbbview01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_git_press);
        // Views are bound before init() attaches the title-bar listener.
        initView();
        init();

        YYChoseSDK.getInstance(this).choseGif(1, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> selectedList, boolean isOriginalPicture) {
                for (Photo photo : selectedList) {
                    final String photoPath = photo.path;
                    try {
                        GifDrawable gifFromFile = new GifDrawable(photoPath);
                        mGifView.setImageDrawable(gifFromFile);
                        // A loop count of 0 makes the preview repeat endlessly.
                        gifFromFile.setLoopCount(0);

                        mBitmapArrayByGifList = YYGifSDK.getInstance().getBitmapArrayByGif(photoPath);
                        //取第一帧的尺寸
                        Bitmap bitmap = mBitmapArrayByGifList.get(0).getBitmap();
                        mWidthBitmap = bitmap.getWidth();
                        mHeightBitmap = bitmap.getHeight();
                        // Uses the current percent, e.g. 480 × 100 / 100 = 480.
                        mNewWidth = mWidthBitmap * mPercent / 100;
                        mTvSize.setText("尺寸：" + mWidthBitmap + "x" + mHeightBitmap);
                        // The preview starts at the GIF's own pixel size, centered.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidthBitmap, mHeightBitmap);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mGifView.setLayoutParams(lp);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without a readable GIF nothing here works, so the screen closes as on cancel.
                        YYSDK.toast(YYSDK.YToastEnum.err, "操作失败！");
                        finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                finish();
            }
        });

        // The slider starts at 100%, the unscaled size.
        mPercent = 100;
        mIdYySeekbbview01.setProgress(100);
        mIdYySeekbbview01.setOnProgressListener(new YYSeekBarView.OnProgressListener() {
            @Override
            public void progress(int position) {
                Log.d("MainActivity001", "position:" + position);
                mPercent = position;
                // Integer division rounds down: 480x270 at 33% gives 158x89. The preview is
                // resized to match.
                mNewWidth = mWidthBitmap * mPercent / 100;
                int newHeight = mHeightBitmap * mPercent / 100;
                mTvSize.setText("尺寸：" + mNewWidth + "x" + newHeight);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mNewWidth, newHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mGifView.setLayoutParams(lp);
            }
        });
    }

    private void init() {
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
                // The loading dialog stays up until the encoder reports back or an exception is
                // caught.
                mLoading = YYSDK.getInstance().showLoading(GifPressActivity.this, "处理中……");
                mLoading.show();
                List<GifFrameBean> list = new ArrayList<>();
                for (GifFrameBean bean : mBitmapArrayByGifList) {
                    // Every frame is scaled by the same percent and keeps its own delay, so the
                    // playback timing is unchanged.
                    Bitmap bitmap = ImgUtil.pressBtimap(bean.getBitmap(), mPercent);
                    GifFrameBean gifFrameBean = new GifFrameBean(bitmap, bean.getDelay());
                    list.add(gifFrameBean);
                }

                try {
                    // Output goes to internal storage under a freshly generated ID.
                    mFile = new File(MyApp.getContext().getFilesDir()
                            , TimeUtils.createID() + ".gif");
                    if (!mFile.exists()) {
                        new File(mFile.getParent()).mkdirs();
                        mFile.createNewFile();
                    }
                    // The target width follows the current percent: it is set when the GIF is read
                    // and on each slider change.
                    YYGifSDK.getInstance().pngToGif(mFile.getAbsoluteFile(), mNewWidth, list, new YYGifSDK.OnGifResultListener() {
                        @Override
                        public void result(boolean success, String massage) {
                            if (success) {
                                YYSDK.toast(YYSDK.YToastEnum.success, "压缩成功！");
                                GifPressActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoading != null) {
                                            mLoading.dismiss();
                                            mLoading = null;
                                        }
                                        // Records the file with the PressGif tool type and the
                                        // current time before opening the result screen.
                                        GifBeanSqlUtil.getInstance().add(new GifBean(null, mFile.getAbsolutePath()
                                                , GifToolEnum.PressGif.toString(), "", TimeUtils.getCurrentTime()));
                                        GifResultActivity.jump(GifPressActivity.this, mFile.getAbsolutePath(), true);
                                        finish();
                                    }
                                });
                            } else {
                                YYSDK.toast(YYSDK.YToastEnum.err, "操作失败！");
                                GifPressActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure only the dialog is closed, so the user stays
                                        // here and can try another percent.
                                        mLoading.dismiss();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    // Covers file creation failures and exceptions thrown by the encode call.
                    e.printStackTrace();
                    mLoading.dismiss();
                    YYSDK.toast(YYSDK.YToastEnum.err, "操作失败！");
                }
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mGifView = findViewById(R.id.gif_view);
        mTvSize = findViewById(R.id.tv_size);
        mIdYySeekbbview01 = (YYSeekBarView) findViewById(R.id.id_yy_seekbbview01);
    }

}
