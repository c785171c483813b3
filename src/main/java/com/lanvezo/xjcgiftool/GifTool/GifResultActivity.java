/*
 * Shows one saved GIF record. The static jump method keeps a path, can write a still JPEG copy of
 * it to the shared gallery through MediaStore, and then starts the screen. onCreate looks the
 * record up by that path and wires four buttons: share sends the file, edit opens
 * ResultEditGifActivity, detail lists size, time and path in a dialog, and delete removes the
 * record after confirmation. onResume plays the GIF on loop, or closes the screen when no record
 * was found.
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
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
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

/**
 * 相册的详情
 */
public class GifResultActivity extends GifBaseActivity {

    TitleBarView mIdTitleBar;//标题栏
    GifImageView mGifView;//预览Gif
    MyImgTextView mBtShare;//分享
    MyImgTextView mBtEdit;//编辑
    MyImgTextView mBtDel;//删除
    MyImgTextView mBtDetail;//详情

    /**
     * Record looked up in onCreate from mGifPath; onResume closes the screen while it is null, and
     * the edit, detail and delete buttons read its path and time.
     */
    private GifBean mGifBean;

    /**
     * Read at click time by the share and detail buttons, so a later jump call changes what an
     * already open screen shares and measures.
     */
    private static String mGifPath;

    /**
     * Stores the path in a static field shared by every instance, so the last call wins, and opens
     * the screen, whose onCreate reads it as the record ID. When isNotice is set, it also publishes
     * a copy to the system gallery.
     */
    public static void jump(Context context, String path, boolean isNotice) {
        mGifPath = path;
        if (isNotice) {
            noticSystem(mGifPath);
        }
        context.startActivity(new Intent(context, GifResultActivity.class));
    }

    /**
     * BitmapFactory decodes only the first frame of a GIF, so the gallery copy is a still JPEG,
     * not the animation. A file that cannot be decoded gives a null bitmap, and noticSystem then
     * returns false.
     */
    private static void noticSystem(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The gallery entry takes its display name from createID plus ".jpg", and the file at path
        // is left where it is.
        String fileName = TimeUtils.createID();
        noticSystem(MyApp.getContext(), bitmap, fileName);
    }

    /**
     * Inserts a MediaStore image row, then writes the bitmap as JPEG at quality 100 into the
     * stream the resolver opens for that row. Returns false for a null context or bitmap, a null
     * or empty name, a failed insert or any exception, and the stream is closed in finally
     * whatever the outcome.
     */
    public static boolean noticSystem(Context context, Bitmap bitmap, String fileName) {
        // 排除空值
        if (context == null || bitmap == null || fileName == null || fileName.isEmpty()) {
            return false;
        }
        OutputStream fos = null;
        try {
            // 准备存储的内容值
            ContentValues contentValues = new ContentValues();
            // 存储的文件名
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".jpg");
            // 存储的文件格式
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            // From Android 10 (API 29) the entry is placed by a relative path under Pictures.
            // Older versions need an absolute path in the DATA column, built here as the public
            // Pictures directory plus "<name>.jpg".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 存储路径
                contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName + ".jpg");

                contentValues.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            }

            // 得到图片的uri
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            // return false if insertion failed
            if (uri == null) {
                return false;
            }

            fos = context.getContentResolver().openOutputStream(uri);

            if (fos != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failure on close is only logged, so it cannot change the result already chosen in
            // the try block.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_git_result);
        initView();
        init();

        // mGifPath serves as the record ID here; a miss leaves mGifBean null, and onResume then
        // calls finish.
        mGifBean = GifBeanSqlUtil.getInstance().searchByID(mGifPath);

        mBtShare.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.getInstance().shareFile(GifResultActivity.this, mGifPath);
            }
        });
        mBtEdit.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GifResultActivity.this, ResultEditGifActivity.class);
                // Edit passes the record's stored path under the "path" extra, while share and
                // detail use the static mGifPath.
                intent.putExtra("path", mGifBean.getGifPath());
                startActivity(intent);
            }
        });
        mBtDetail.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer buffer = new StringBuffer();
                // Size is read from the file on disk at click time; a missing file has length 0
                // and shows as "0.00B".
                buffer.append("大小：" + formatFileSize(new File(mGifPath).length())).append("\n");
                buffer.append("修改：" + mGifBean.getTime()).append("\n");
                buffer.append("路径：" + mGifPath).append("\n");

                // The result callback ignores isSure, so the choice has no effect in this screen.
                LayoutDialogUtil.showSureDialog(GifResultActivity.this, "详情", buffer.toString(), true, false, "返回", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean isSure) {
                    }
                }, false);
            }
        });
        mBtDel.setOnItemClickListener(new MyImgTextView.onItemClickListener() {
            @Override
            public void onClick(View view) {
                LayoutDialogUtil.showSureDialog(GifResultActivity.this, "温馨提示", "您是否要删除该历史？\n删除后，本地文件也会一同删除哦", true, true, "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean isSure) {
                        if (isSure) {
                            // The record and its file are removed, then the screen closes.
                            GifBeanSqlUtil.getInstance().delByID(mGifBean.getGifPath());
                            finish();
                        }
                    }
                }, false);
            }
        });
    }

    /**
     * Picks the unit from the raw byte count and divides as float to two decimals: 500 gives
     * "500.00B", 1536 gives 1536/1024 = "1.50KB", and 3145728 gives "3.00MB". There is no unit
     * above MB.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00"); // 格式化到小数点后两位
        if (size < 1024) {
            return df.format((float) size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format((float) size / 1024) + "KB";
        } else {
            return df.format((float) size / 1024 / 1024) + "MB";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title and animation are rebuilt from the file whenever the
        // screen returns, for example after the edit screen.
        if (mGifBean != null) {
            mIdTitleBar.setTitle(mGifBean.getTime());
            try {
                // A missing or unreadable file throws IOException, which is only logged and leaves
                // the view without a GIF.
                GifDrawable gifDrawable = new GifDrawable(mGifBean.getGifPath());
                mGifView.setImageDrawable(gifDrawable);
                // A loop count of 0 makes the animation repeat without end.
                gifDrawable.setLoopCount(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    private void init() {
        // Only the back button acts; menu and title taps are ignored.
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

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mGifView = (GifImageView) findViewById(R.id.gif_view);
        mBtShare = (MyImgTextView) findViewById(R.id.bt_share);
        mBtEdit = (MyImgTextView) findViewById(R.id.bt_edit);
        mBtDel = (MyImgTextView) findViewById(R.id.bt_del);
        mBtDetail = (MyImgTextView) findViewById(R.id.bt_detail);
    }
}
