/*
 * Home screen: a grid with one cell per GifToolEnum value, plus bottom tabs that open the history
 * list and the settings screen. Tapping a tool needs a network connection. Depending on
 * ADSDK.mIsGDT, it either goes straight on or first shows an ad and goes on only when the ad
 * reports success. doEum then checks the permission each tool needs before starting the tool's
 * activity, except screen recording, which is started from a floating view.
 */
package com.lanvezo.xjcgiftool.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvezo.xjcgiftool.AD.ADSDK;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.GifTool.GifToolEnum;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.ActivityUtil;
import com.lanvezo.xjcgiftool.Util.DebugUtli;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.SignEnum;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;

public class GifMainActivity extends GifBaseActivity implements View.OnClickListener {

    private static final String TAG = "GifMainActivity";

    LinearLayout mIdRemain;
    TitleBarView mIdTitleBar;
    GridView mIdGridview;
    ImageView mIdHomeImg;
    TextView mIdHomeTv;
    LinearLayout mIdHome;
    LinearLayout mIdStore;
    ImageView mIdSettingImg;
    TextView mIdSettingTv;
    LinearLayout mIdSetting;

    private GifToolEnum[] mGifToolEnums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_main);
        initView();
        // Outside debug builds, the app exits when isRightSign fails for SignEnum.lanvezo.
        if (!DebugUtli.isDebugVersion(MyApp.getContext())) {
            if (!YYSDK.getInstance().isRightSign(SignEnum.lanvezo)) {
                MyApp.getInstance().exit();
            }
        }
        showGridView();
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onMenuClick(View view) {

            }
        });
    }

    private void showGridView() {
        // values() returns the constants in declaration order, which becomes the order of the grid
        // cells.
        mGifToolEnums = GifToolEnum.values();
        mIdGridview.setAdapter(new MyGridviewAdapter());
    }

    private void initView() {
        mIdRemain = (LinearLayout) findViewById(R.id.id_remain);
        mIdTitleBar = (TitleBarView) findViewById(R.id.id_title_bar);
        mIdGridview = (GridView) findViewById(R.id.id_gridview);
        mIdHomeImg = (ImageView) findViewById(R.id.id_home_img);
        mIdHomeTv = (TextView) findViewById(R.id.id_home_tv);
        mIdHome = (LinearLayout) findViewById(R.id.id_home);
        mIdStore = (LinearLayout) findViewById(R.id.id_store);
        mIdSettingImg = (ImageView) findViewById(R.id.id_setting_img);
        mIdSettingTv = (TextView) findViewById(R.id.id_setting_tv);
        mIdSetting = (LinearLayout) findViewById(R.id.id_setting);
        // Only these two tabs get a listener; onClick dispatches on the view id.
        mIdHome.setOnClickListener(this);
        mIdSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The home tab opens the history list.
            case R.id.id_home:
                ActivityUtil.skipActivity(GifMainActivity.this, GifHistoryListActivity.class);
                break;
            case R.id.id_setting:
                ActivityUtil.skipActivity(GifMainActivity.this, GifSysActivity.class);
                break;
        }
    }

    private class MyGridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGifToolEnums.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new cell instead of reusing the recycled view.
            View itemView = View.inflate(GifMainActivity.this, R.layout.gif_item_main, null);
            RoundedImageView imgView = (RoundedImageView) itemView.findViewById(R.id.id_img);
            TextView tvName = (TextView) itemView.findViewById(R.id.id_name);
            GifToolEnum gifToolEnum = mGifToolEnums[i];
            // getImg() is boxed into an Integer so that Glide loads it as a resource id.
            Glide.with(GifMainActivity.this).load(Integer.valueOf(gifToolEnum.getImg())).into(imgView);
            tvName.setText(gifToolEnum.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection no tool starts, and only a warning toast is shown.
                    if (ADSDK.getInstance().isNetworkConnected(MyApp.getContext())) {
                        // When mIsGDT is true, the tool opens without an ad.
                        if (ADSDK.mIsGDT) {
                            doEum(gifToolEnum);
                        } else {
                            // The tool opens only when the listener reports success; false leaves
                            // the user on this screen.
                            ADSDK.getInstance().showADWith24HourCheck(GifMainActivity.this, new ADSDK.OnADActionListener() {
                                @Override
                                public void onActionExecute(boolean isSuccess) {
                                    if (isSuccess) {
                                        doEum(gifToolEnum);
                                    }
                                }
                            });
                        }
                    } else {
                        ToastUtil.warning("请先打开网络");
                    }
                }
            });
            return itemView;
        }
    }

    /**
     * Dispatches on the tool: RecordToGif needs the permission checked by YYPerUtils.hasOp,
     * CameraToGif needs camera permission, and every other tool needs storage permission before
     * its getCls() activity starts.
     */
    private void doEum(final GifToolEnum gifToolEnum) {
        switch (gifToolEnum) {
            case RecordToGif:
                // Recording is not started as an activity here: with the permission, MyApp shows
                // the floating view and the user starts recording from it.
                if (YYPerUtils.hasOp()) {
                    MyApp.getInstance().showFloatView();
                    ToastUtil.warning("请点击悬浮球开启录屏！");
                } else {
                    // Without the permission, openOp is called and the user has to tap the tool
                    // again after granting it; nothing resumes by itself.
                    YYPerUtils.openOp();
                    ToastUtil.warning("请先开启悬浮球权限");
                }
                break;
            case CameraToGif:
                YYPerUtils.cameraThree(GifMainActivity.this, "相机权限申请目的：\n用于拍照获取图片、扫描识别二维码、条形码、打开闪光灯等", new OnPerListener() {
                    @Override
                    public void result(boolean isAllTrue, String realNeedPer) {
                        if (isAllTrue) {
                            // The activity starts only when every requested permission was
                            // granted.
                            Intent intent = new Intent(GifMainActivity.this, gifToolEnum.getCls());
                            startActivity(intent);
                        } else {
                            ToastUtil.warning("缺少必要权限！");
                        }
                    }
                });
                break;
            default:
                // Unlike the camera branch, a refusal here shows no message.
                YYPerUtils.sdMIThree(GifMainActivity.this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean isAllTrue, String realNeedPer) {
                        if (isAllTrue) {
                            Intent intent = new Intent(GifMainActivity.this, gifToolEnum.getCls());
                            startActivity(intent);
                        }
                    }
                });
        }
    }
}
