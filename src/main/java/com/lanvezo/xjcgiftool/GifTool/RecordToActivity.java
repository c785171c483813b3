/*
 * Shows a recorded video and turns it into a GIF on request. jump stores the video path in a
 * static field and starts the screen, and onCreate reads that field. A task on the main-thread
 * Handler then loads the path into the player one second later. The start button creates an empty
 * .gif file in internal storage and passes both paths to FFmpegUtils.video2Gif. Its listener
 * closes the loading dialog; on finish it also saves a GifBean record, opens ResultActivity with
 * the export flag set and closes this screen.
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
import com.lanvezo.xjcgiftool.Activity.BaseActivity;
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

public class RecordToActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so jump can pass the path without Intent extras; every instance shares it, and each
     * jump call overwrites it.
     */
    private static String mVideoPath;
    /**
     * Each listener callback dismisses this dialog and then sets it to null, so a later callback
     * finds null and skips the dismiss.
     */
    private BasePopupView mLoading;
    private final Handler mHandler = new Handler();

    public static void jump(Context context, String path){
        mVideoPath=path;
        Intent intent = new Intent(context, RecordToActivity.class);
        // An application context has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts the screen in its current task.
        if (context instanceof MyApp) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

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
            public void onMenuClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }
        });
        // After process death the static path is gone and there is no video to show.
        if (mVideoPath == null) {
            finish();
            return;
        }
        Log.d("RecordToActivity",mVideoPath);
        initViedeoPath(mVideoPath);
    }

    private void initViedeoPath(String videoPath) {
        // Player setup runs one second later on the main thread, so the player has no URL before
        // then; onDestroy removes it if the screen closes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.setUrl(videoPath);
                StandardVideoController controller = new StandardVideoController(RecordToActivity.this);
                controller.addDefaultControlComponent(videoPath, false);
                mVideoPlayer.setVideoController(controller);
                mVideoPlayer.start();
            }
        }, 1000);
    }


    @Override
    public void onPause() {
        super.onPause();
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
        // Drops the pending player-setup task so it cannot run against a released player after the
        // screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        mVideoPlayer.release();
    }


    @Override
    public void onBackPressed() {
        // The player gets the back press first; the activity takes the default back action only
        // when the player reports that it did not handle it.
        if (!mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    TitleBarView mIdTitleBar;
    VideoView mVideoPlayer;
    TextView mBtStart;

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mVideoPlayer = findViewById(R.id.video_player);
        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_start) {
            mLoading = YYSDK.getInstance().showLoading(this, "处理中……");
            mLoading.show();

            try {
                // The target name is TimeUtils.createID() plus .gif, placed in the app's internal
                // files directory.
                File file = new File(MyApp.getContext().getFilesDir(), TimeUtils.createID() + ".gif");
                if (!file.exists()){
                    File parent = new File(file.getParent());
                    // Creates the parent directory and an empty target file before conversion
                    // starts; an IOException here lands in the catch below.
                    parent.mkdirs();
                    file.createNewFile();
                }
                FFmpegUtils.video2Gif(mVideoPath, file.getAbsolutePath(), new FFmpegUtils.OnFFReulstListener() {
                    @Override
                    public void onFinish() {
                        // On success the dialog is closed first. A GifBean is then saved with the
                        // GIF's absolute path, which ResultActivity uses as its lookup key, and
                        // the result screen opens with the export flag set before this one
                        // finishes.
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                        //保存数据
                        GifBeanSqlUtil.getInstance().add(new GifBean(null, file.getAbsolutePath(), GifToolEnum.RecordToGif.toString(), "", TimeUtils.getCurrentTime()));
                        //跳到结果界面
                        ResultActivity.jump(RecordToActivity.this,file.getAbsolutePath(),true);
                        ToastUtil.success("转换成功！");
                        finish();
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.d("ToVideoActivity", "progress:" + progress);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only closes the dialog; unlike onError, it does not delete the
                        // file created above.
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (mLoading != null) {
                            mLoading.dismiss();
                            mLoading = null;
                        }
                        // On error the target file is removed and no record is saved.
                        file.delete();
                        ToastUtil.err("转换失败！");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                mLoading.dismiss();
                ToastUtil.err("转换失败！");
            }
        }
    }
}
