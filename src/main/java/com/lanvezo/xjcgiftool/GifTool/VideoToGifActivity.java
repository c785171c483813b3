/*
 * Converts a video chosen from the album into a GIF. onCreate opens the video picker at once,
 * leaving the screen if the picker is cancelled, and plays the chosen video in the embedded
 * player. The player's pause, resume, release and back handling follow the activity lifecycle. The
 * start button creates an empty GIF file under the app's files directory and passes it with the
 * video path to FFmpegUtils.video2Gif. When that finishes, the file is recorded in the GIF
 * database, the result screen opens and this one closes.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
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

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class VideoToGifActivity extends GifBaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    VideoView mVideoPlayer;
    /**
     * Set only from the picker result; it stays null until a video is returned.
     */
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_video_to_gif);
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
        YYChoseSDK.getInstance(this).choseVideo(1, new YYChoseSDK.OnSelectListener() {
            @Override
            public void onResult(ArrayList<Photo> list, boolean isBack) {
                // Only the first returned entry is used.
                mVideoPath = list.get(0).path;
                initViedeoPath(mVideoPath);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    /**
     * Sets the source, attaches a standard controller built with the same path, and starts
     * playback at once.
     */
    private void initViedeoPath(String mVideoPath) {
        mVideoPlayer.setUrl(mVideoPath);
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(mVideoPath, false);
        mVideoPlayer.setVideoController(controller);
        mVideoPlayer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here keeps playback from running while the screen is in the background.
        mVideoPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player on destroy frees it once the activity is gone.
        mVideoPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, and the activity handles it only when the player
        // returns false.
        if (!mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    //---------------------initView-----------------------
    TextView  mBtStart;
    private BasePopupView mLoading;

    private void initView() {
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mVideoPlayer = (VideoView) findViewById(R.id.video_player);
        mBtStart = (TextView) findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_start:
                mLoading = YYSDK.getInstance().showLoading(VideoToGifActivity.this, "处理中……");
                mLoading.show();
                try {
                    // The target is named from a generated ID and created empty, so the path
                    // exists before conversion writes to it.
                    File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                    if (!file.exists()) {
                        File d = new File(file.getParent());
                        d.mkdirs();
                        file.createNewFile();
                    }
                    FFmpegUtils.video2Gif(mVideoPath, file.getAbsolutePath(), new FFmpegUtils.OnFFReulstListener() {
                        @Override
                        public void onFinish() {
                            if (mLoading != null) {
                                mLoading.dismiss();
                                mLoading = null;
                            }
                            // The record stores the output path, the video-to-GIF tool name, an
                            // empty string and the current time.
                            GifBeanSqlUtil.getInstance().add(new GifBean(null, file.getAbsolutePath(), GifToolEnum.VideoToGif.toString(), "", TimeUtils.getCurrentTime()));
                            GifResultActivity.jump(VideoToGifActivity.this,file.getAbsolutePath(),true);
                            ToastUtil.success("转换成功！");
                            finish();
                        }

                        @Override
                        public void onProgress(int what, long n) {
                            String TAG = "GifToVideoActivity";
                            // Only the first progress value is logged; the second is ignored.
                            Log.d(TAG, "progress:" + what);
                        }

                        // Cancel and error dismiss the loading dialog; an error also deletes the
                        // empty file and says so. No record is added and the screen stays open.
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
                            file.delete();
                            ToastUtil.err("转换失败！");
                        }
                    });
                } catch (IOException e) {
                    // Here only file creation throws IOException, so video2Gif is never called;
                    // the dialog is dismissed and a failure toast is shown.
                    e.printStackTrace();
                    mLoading.dismiss();
                    ToastUtil.err("转换失败！");
                }
                break;
        }
    }
}
