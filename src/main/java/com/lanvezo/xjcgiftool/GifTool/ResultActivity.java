/*
 * Shows a finished GIF with share, edit, details and delete actions, and can export a still JPEG
 * copy to the shared Pictures folder. jump stores the GIF path in a static field. onCreate uses
 * that path to find the matching GifBean record through GifBeanSqlUtil. onResume shows the
 * record's time as the title and loads the file into a looping GifDrawable, or closes the screen
 * when no record was found. The button listeners read both the static path and the record; delete
 * removes the record by its path and finishes.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.BaseActivity;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.LayoutDialogUtil;
import com.lanvezo.xjcgiftool.Util.ShareUtils;
import com.lanvezo.xjcgiftool.Util.TimeUtils;
import com.brabevel.yyviewsdklibrary.View.MyImgTextView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ResultActivity extends BaseActivity {
    /**
     * Static hand-off from jump to onCreate; all instances share it, and each jump replaces it.
     */
    private static String mGifPath;

    /**
     * Stores the path that onCreate reads and opens the screen; with showNic true it also exports a
     * JPEG copy to the shared Pictures folder.
     */
    public static void jump(Context context,String path,boolean showNic) {
        mGifPath=path;
        if (showNic){
            noticSystem(mGifPath);
        }
        context.startActivity(new Intent(context, ResultActivity.class));
    }

    /**
     * Decodes the GIF file into a single Bitmap and saves it under a name from
     * TimeUtils.createID(); the boolean result is ignored here.
     */
    private static void noticSystem(String gifpath) {
        Bitmap bitmap = BitmapFactory.decodeFile(gifpath);
        noticSystem(MyApp.getContext(), bitmap, TimeUtils.createID());
    }

    /**
     * Inserts a new JPEG entry into the MediaStore external images collection and writes the
     * bitmap into it at quality 100. Returns false for a null context or bitmap, a null or empty
     * name, a null insert result or any exception, and true otherwise.
     */
    public static boolean noticSystem(Context context, Bitmap bitmap, String saveFile) {
        if (context == null || bitmap == null) {
            return false;
        }
        if (saveFile == null || saveFile.isEmpty()) {
            return false;
        }
        boolean saveStat = true;
        OutputStream os = null;
        try {
            ContentValues contentValues = new ContentValues();
            // 名称
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, saveFile + ".jpg");
            // 存储格式图片
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            // On Android Q and later, RELATIVE_PATH tells the provider to place the entry in the
            // Pictures folder, so no absolute path is built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String relativePath = Environment.DIRECTORY_PICTURES;
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
            } else {//Android Q之前的版本，写入DATA
                final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saveFile + ".jpg");
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            }

            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                saveStat = false;
            } else {
                os = context.getContentResolver().openOutputStream(uri);
                if (os != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            saveStat = false;
        } finally {
            // Closing in finally releases the stream even when the insert or the compress step
            // throws; a failing close is only logged.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return saveStat;
    }


    /**
     * Record for mGifPath; it is null when no row matches, and onResume then finishes the screen.
     */
    private GifBean mGifBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_git_result);
        initView();
        init();
        // The path itself is the lookup key, the same absolute path the record screen stored when
        // it saved the GifBean.
        mGifBean = GifBeanSqlUtil.getInstance().searchByID(mGifPath);
        //处理各个点击事件
        mBtShare.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                //点击分享
                ShareUtils.getInstance().shareFile(ResultActivity.this, mGifPath);
            }
        });
        mBtEdit.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResultActivity.this, ResultEditActivity.class);
                // The editor receives the record's stored path in the "path" extra.
                intent.putExtra("path", mGifBean.getGifPath());
                startActivity(intent);
            }
        });
        mBtDetail.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                //展示详细信息
                StringBuffer stringBuffer = new StringBuffer();
                // Size is read from the file at click time and formatted by formatFileSize; for
                // example, 1536 bytes shows as 1.50KB.
                stringBuffer.append("大小：" + formatFileSize(new File(mGifPath).length()))
                        .append("\n")
                        .append("修改：" + mGifBean.getTime())
                        .append("\n")
                        .append("路径：" + mGifPath)
                        .append("\n");

                // The dialog is for information only; its result callback does nothing.
                LayoutDialogUtil.showSureDialog(ResultActivity.this, "详情", stringBuffer.toString(), true, false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean sureCall) {

                    }
                });
            }
        });
        mBtDel.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                LayoutDialogUtil.showSureDialog(ResultActivity.this, "温馨提示", "您是否要删除该历史？\n删除后，本地文件也会一同删除哦", true, true, "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean sureCall) {
                        // Only a confirmed dialog deletes the record, keyed by its path, and
                        // closes the screen; cancelling leaves everything unchanged.
                        if (sureCall){
                            GifBeanSqlUtil.getInstance().delByID(mGifBean.getGifPath());
                            finish();
                        }
                    }
                });

            }
        });
    }

    /**
     * Picks the unit by fixed thresholds and formats with two decimals: 500 gives 500.00B, 1536
     * gives 1536/1024 = 1.50KB, and 3145728 gives 3.00MB. There is no larger unit, so gigabyte
     * sizes print as thousands of MB, and negative sizes fall into the B branch.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((float) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format(size / 1024.0F) + "KB";
        } else {
            fileSizeString = df.format(size / 1024.0F / 1024.0F) + "MB";
        }
        return fileSizeString;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The drawable is rebuilt on every resume, so returning from another screen shows the file
        // as it is at that moment.
        if (mGifBean != null) {
            mIdTitleBar.setTitle(mGifBean.getTime());
            try {
                GifDrawable gifFromFile = new GifDrawable(mGifBean.getGifPath());
                mGifView.setImageDrawable(gifFromFile);
                // A loop count of 0 makes the GifDrawable repeat without end; a failed load is
                // only logged and leaves the view unchanged.
                gifFromFile.setLoopCount(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    private void init() {
        // Only the back item does anything here: it closes the screen.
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
    }


    TitleBarView mIdTitleBar;
    GifImageView mGifView;
    MyImgTextView mBtShare, mBtEdit, mBtDel, mBtDetail;

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mGifView = findViewById(R.id.gif_view);
        mBtShare = findViewById(R.id.bt_share);
        mBtEdit = findViewById(R.id.bt_edit);
        mBtDel = findViewById(R.id.bt_del);
        mBtDetail = findViewById(R.id.bt_detail);
    }

}
