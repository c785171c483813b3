/*
 * Acts as the home screen, with a grid holding one cell per GifToolEnum value and bottom buttons
 * for the history list and the settings page. A tapped cell first passes a membership check and
 * may show an ad. doEum then opens the tool's activity once the permission that tool needs is
 * granted. In onCreate, a release build whose signature check fails makes MyApp exit.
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
import com.lanvezo.xjcgiftool.Util.RandomUtil;
import com.lanvezo.xjcgiftool.wxapi.PaySettingActivity;
import com.lanvezo.xjcgiftool.wxapi.YYPaySDK;
import com.brabevel.yypermissionlibrary.SDK.OnPerListener;
import com.brabevel.yypermissionlibrary.SDK.YYPerUtils;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.SignEnum;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.brabevel.yyviewsdklibrary.YYSDK;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private GifToolEnum[] mGifToolEnums;
    GridView mIdGridview;
    LinearLayout mIdHome;
    ImageView mIdHomeImg;
    TextView mIdHomeTv;
    LinearLayout mIdStore;
    TitleBarView mIdTitleBar;
    ImageView mIdSettingImg;
    TextView mIdSettingTv;
    LinearLayout mIdSetting;
    LinearLayout mIdRemain;
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_main);
        initView();

        // Runs after initView but before the grid is filled; debug builds skip the signature check
        // entirely.
        if (!DebugUtli.isDebugVersion(MyApp.getContext()) && !YYSDK.getInstance().isRightSign(SignEnum.lanvezo)) {
            MyApp.getInstance().exit();//防盗版操作
        }

        showGridView();

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onMenuClick(View v) {

            }
        });
    }


    private void showGridView() {
        // values() returns the constants in declaration order, so that order sets the grid layout;
        // the adapter reads this array for both the count and the cells.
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

        mIdHome.setOnClickListener(this);
        mIdSetting.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the history and settings buttons are given this listener; other ids match no case
        // and nothing happens.
        switch (v.getId()) {
            case R.id.id_home://历史gif作品
                ActivityUtil.skipActivity(this, HistoryListActivity.class);
                break;
            case R.id.id_setting://设置
                ActivityUtil.skipActivity(this, PaySettingActivity.class);
                break;
        }
    }

    private class MyGridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGifToolEnums.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each call inflates a new cell and loads its image with
            // Glide.
            View view = View.inflate(MainActivity.this, R.layout.gif_item_main, null);
            RoundedImageView imageView = view.findViewById(R.id.id_img);
            final TextView textView = view.findViewById(R.id.id_name);

            final GifToolEnum toolEnum = mGifToolEnums[position];
            Glide.with(MainActivity.this).load(toolEnum.getImg()).into(imageView);

            textView.setText(toolEnum.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 4320 minutes is 3 × 24 × 60, three days after install. Past that point a
                    // non-member only gets the membership prompt and the tool is not opened.
                    if (ADSDK.getInstance().getInstallMin(MyApp.getContext()) > 4320 && !YYPaySDK.getVip(MyApp.getContext())) {//超过3天
                        YYPaySDK.checkVIP(MainActivity.this, "请开通会员后再使用哦！");
                        return;
                    }

                    // With ADSDK.mIsGDT set or an active membership, the tool opens with no ad.
                    if (ADSDK.mIsGDT || YYPaySDK.getVip(MyApp.getContext())) {//直接跳转
                        doEum(toolEnum);
                    } else {//有一定几率展示广告
                        int mRandomNum = RandomUtil.getRandomNum(1, 4);
                        // The ad is shown only when getRandomNum(1, 4) returns 2; any other value
                        // opens the tool directly.
                        if (mRandomNum == 2) {//展示广告后再跳转
                            ADSDK.getInstance().showAD(MainActivity.this, false, new ADSDK.OnADFinishListener() {
                                @Override
                                public void result(boolean isOK) {
                                    // Runs whether isOK is true or false, so a failed or skipped
                                    // ad still leads to the tool.
                                    doEum(toolEnum);
                                }
                            });
                        } else {//不看广告，直接跳转
                            doEum(toolEnum);
                        }
                    }

                }
            });

            return view;
        }
    }

    private void doEum(final GifToolEnum toolEnum) {

        switch (toolEnum) {
            case RecordToGif:
                // Screen recording starts from a floating button, so it needs the overlay
                // permission. Without that permission the request screen is opened instead, and
                // the user must tap the cell again after granting it.
                if (YYPerUtils.hasOp()) {
                    MyApp.getInstance().showFloatView();
                    ToastUtil.warning("请点击悬浮球开启录屏！");
                } else {
                    YYPerUtils.openOp();
                    ToastUtil.warning("请先开启悬浮球权限");
                }
                break;
            case CameraToGif:
                // The camera tool opens only after the camera permission is granted; a denial
                // shows a warning.
                YYPerUtils.cameraThree(this, "相机权限申请目的：\n用于拍照获取图片、扫描识别二维码、条形码、打开闪光灯等", new OnPerListener() {
                    @Override
                    public void result(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            Intent intent = new Intent(MainActivity.this,
                                    toolEnum.getCls());
                            startActivity(intent);
                        } else {
                            ToastUtil.warning("缺少必要权限！");
                        }
                    }
                });
                break;
            default:
                // Every other tool needs storage access; if it is refused, nothing is opened and
                // no message is shown.
                YYPerUtils.sdMIThree(this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            Intent intent = new Intent(MainActivity.this,
                                    toolEnum.getCls());
                            startActivity(intent);
                        }
                    }
                });
                break;
        }
    }
}
