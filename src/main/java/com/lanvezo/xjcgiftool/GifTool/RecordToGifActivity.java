/*
 * Plays a video and converts it to a GIF. The path comes in through jump(), which stores it in a
 * static field before starting the activity, and onCreate closes the screen when that field is
 * unset. The player is set up on a one-second delay and is paused, resumed and released with the
 * activity's lifecycle. The start button creates an empty file in internal storage and runs
 * FFmpegUtils.video2Gif into it; how the run ends decides what happens next.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBean;
import com.lanvezo.xjcgiftool.Bean.SQL.GifBeanSqlUtil;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.TimeUtils;
import com.brabevel.yyviewsdklibrary.Dialog.core.BasePopupView;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.YYSDK;

import java.io.File;
import java.io.IOException;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class RecordToGifActivity extends GifBaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    VideoView mVideoPlayer;
    TextView mBtStart;
    private BasePopupView mLoading;
    /**
     * Created with the activity on the main thread, so the delayed setup runs there; onDestroy
     * clears anything still pending.
     */
    private final Handler mHandler = new Handler();
    /**
     * Static and shared by every instance, so the last call to jump decides which video any new
     * instance shows.
     */
    private static String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_gif_record_to_gif);
        initView();
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View v) {

            }
        });
        // After process death the static path is gone and there is no video to show.
        if (mVideoPath == null) {
            finish();
            return;
        }
        Log.d("RecordToGifActivity",mVideoPath);
        // Runs only when a path is present, because the early return above skips it.
        initViedeoPath(mVideoPath);
    }

    private void initViedeoPath(String path) {
        // Player setup and playback start one second after onCreate, unless onDestroy removes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.setUrl(path);
                StandardVideoController controller = new StandardVideoController(RecordToGifActivity.this);
                controller.addDefaultControlComponent(path, false);
                mVideoPlayer.setVideoController(controller);
                mVideoPlayer.start();
            }
        }, 1000);

    }

    /**
     * The path must be set before the activity starts, since onCreate reads it.
     */
    public static void jump(Context mContext, String videoPath) {
        mVideoPath =videoPath;
        Intent intent = new Intent(mContext, RecordToGifActivity.class);
        // An application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (mContext instanceof MyApp) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback while the screen is hidden, and onResume continues it.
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
        // Drops the pending delayed setup so it cannot run on a player that is released on the
        // next line.
        mHandler.removeCallbacksAndMessages(null);
        mVideoPlayer.release();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, and the activity closes only when the player
        // reports it did not handle it.
        if (!mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mVideoPlayer = findViewById(R.id.video_player);
        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_start) {
            mLoading = YYSDK.getInstance().showLoading(RecordToGifActivity.this, "处理中……");
            mLoading.show();
            try {
                // A unique name in the app's internal files directory; the parent directory and an
                // empty file are created before conversion writes into it.
                File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                if (!file.exists()) {
                    File path = new File(file.getParent());
                    path.mkdirs();
                    file.createNewFile();
                }
                // Converts the video set by jump(). Only onFinish saves a record and opens the
                // result screen; cancel just closes the loading dialog, error also deletes the
                // empty file and says so.
                FFmpegUtils.video2Gif(mVideoPath, file.getAbsolutePath(), new FFmpegUtils.OnFFReulstListener() {
                    @Override
                    public void onFinish() {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                        GifBeanSqlUtil.getInstance().add(new GifBean(null, file.getAbsolutePath(), GifToolEnum.RecordToGif.toString(), "", TimeUtils.getCurrentTime()));
                        GifResultActivity.jump(RecordToGifActivity.this, file.getAbsolutePath(), true);
                        ToastUtil.success("转换成功！");
                        finish();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.d("GifToVideoActivity", "progress:" + progress);
                    }

                    @Override
                    public void onCancel() {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                    }

                    @Override
                    public void onError(String s) {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                        file.delete();
                        ToastUtil.err("转换失败！");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Reached when creating the file fails; the dialog is closed and the user is told
                // the conversion failed.
                mLoading.dismiss();
                ToastUtil.err("转换失败！");
            }
        }
    }
}
