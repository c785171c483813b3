/*
 * Plays one video file chosen by path and lets the user share it. A caller opens the screen
 * through jump, which passes the path as the "path" extra; onCreate reads it back, shows it as
 * text, and starts playback with a standard controller. The activity lifecycle methods pause,
 * resume and release the player, and the title bar's menu button sends the file to the system
 * share chooser.
 */
package com.lanvezo.xjcgiftool.GifTool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvezo.xjcgiftool.Activity.GifBaseActivity;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.R;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

import java.io.File;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class VideoPlayingActivity extends GifBaseActivity {

    /**
     * Static, so it is shared by every instance; jump sets it and onCreate then overwrites it with
     * the intent extra, which is the value actually used.
     */
    private static String mVidePath;
    @Bind(R.id.id_title_bar)
    TitleBarView mIdTitleBar;
    @Bind(R.id.video_player)
    VideoView mVideoPlayer;
    @Bind(R.id.id_path)
    TextView mIdPath;

    public static void jump(Context activity,String videPath) {
        mVidePath = videPath;
        // onCreate reads the path from the "path" extra
        activity.startActivity(new Intent(activity, VideoPlayingActivity.class).putExtra("path", videPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_video_playing);
        ButterKnife.bind(this);
        // Returns null if the activity was started without the "path" extra; a null path then
        // reaches the text view, the player and sharing.
        mVidePath = getIntent().getStringExtra("path");
        mIdPath.setText(mVidePath);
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
                // Shares the current path; an empty or null path only shows the error toast.
                shareFile(VideoPlayingActivity.this,mVidePath);
            }
        });
        initViedeoPath(mVidePath);
    }

    /**
     * The URL must be set before start, and the controller attached before start so its controls
     * track playback from the beginning.
     */
    private void initViedeoPath(String path){
        mVideoPlayer.setUrl(path);
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(path, false);
        mVideoPlayer.setVideoController(controller);
        mVideoPlayer.start();
        controller.show();
    }

    /**
     * The player is paused here and resumed in onResume so playback stops while the screen is
     * hidden.
     */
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
        // Releasing after super.onDestroy frees the player's resources once the activity is
        // finished.
        mVideoPlayer.release();
    }

    /**
     * The player gets the back press first; only when it reports it did not consume it does the
     * activity close.
     */
    @Override
    public void onBackPressed() {
        if (!mVideoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Sends the file through an ACTION_SEND chooser, or shows an error toast when the path is null
     * or empty.
     */
    private void shareFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.err("分享失败！");
        } else {
            Uri uri= Uri.fromFile(new File(filePath));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 包名.fileprovider
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // 设置shareIntent的数据类型
            intent.setType("*/*");
            // The new-task flag is added only for the application context; starting from an
            // activity context, as this class does, needs no flag.
            if (context instanceof MyApp) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // 执行分享操作（弹出手机支持的分享方式列表）
            context.startActivity(Intent.createChooser(intent, "分享到"));
        }

    }
}
