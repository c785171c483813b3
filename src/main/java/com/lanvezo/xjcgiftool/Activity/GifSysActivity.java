/*
 * Settings screen that looks up its rows in initView and sends every row's click to onClick, which
 * branches on the view id. The rows lead to a feedback email, a plain-text share of a store link,
 * the share-list and share-SDK screens in YYSDK, the app-market page, in-app web pages for the
 * privacy and service documents, and an exit confirmation. onCreate has to look up the views
 * before it wires the title bar or fills in the version row, because both use those fields.
 */
package com.lanvezo.xjcgiftool.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvezo.xjcgiftool.AD.ADSDK;
import com.lanvezo.xjcgiftool.AD.MyApp;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.LayoutDialogUtil;
import com.lanvezo.xjcgiftool.Util.PhoneUtil;
import com.brabevel.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.brabevel.yyviewsdklibrary.View.MyNameDetailView;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;
import com.brabevel.yyviewsdklibrary.YYSDK;

public class GifSysActivity extends GifBaseActivity implements View.OnClickListener {
    private MyNameDetailView mBtShareSdk;
    private MyNameDetailView mBtShareList;
    TitleBarView mIdTitleBar;
    MyNameDetailView mIdBtQuetion;
    MyNameDetailView mIdBtShare;
    MyNameDetailView mIdBtUpdate;
    TextView mIdBtExit;

    /**
     * Reused by the privacy and service cases, each of which builds a fresh intent before starting
     * it.
     */
    private Intent mIntent;

    MyNameDetailView mIdPrivate;
    MyNameDetailView mIdServer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_sys);
        // Must come before setTitle and the version row below, since both use fields that are
        // still null until initView assigns them.
        initView();

        setTitle();
        // The version text comes from PhoneUtil, while the mail subject gets its version from
        // getVersion.
        mIdBtUpdate.setDetail("当前版本："+ PhoneUtil.getAPPVersion());
    }


    private void setTitle() {
        // Only the back button acts, and it closes this screen; menu and title taps are ignored.
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    /**
     * 发送邮件
     */
    private void sendMail() {
        // If no app can take ACTION_SENDTO, startActivity throws ActivityNotFoundException, so the
        // catch shows a warning toast instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The body lists the device brand and model, each after a resource label and on its
            // own line, and ends with one more resource string.
            String intentDetail = getString(R.string.pbb) + PhoneUtil.getBrand()
                    + "\n" + getString(R.string.pdn) + PhoneUtil.getModel()
                    + "\n" + getString(R.string.qsn);

            // The mailto scheme limits the handlers to email apps.
            intent.setData(Uri.parse("mailto:feedback@gifapp.example"));
            // The subject ends with versionName, or with nothing if getVersion's lookup failed.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bmd) + getVersion());
            intent.putExtra(Intent.EXTRA_TEXT, intentDetail);
            startActivity(intent);
        } catch (Exception e) {
            YYSDK.toast(YYSDK.YToastEnum.warn, getString(R.string.pnsp));
            e.printStackTrace();
        }
    }


    private void shareapk() {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        // The shared text is a store-page address ending in this app's package name, so it points
        // at whichever package is installed.
        share_intent.putExtra(Intent.EXTRA_TEXT, "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());
        share_intent.setType("text/plain");
        // createChooser shows the target picker on every share rather than reusing a default app.
        startActivity(Intent.createChooser(share_intent, getString(R.string.share_to)));
    }

    /**
     * Reads versionName for this package from PackageManager and returns an empty string if any
     * exception is thrown.
     */
    private String getVersion() {
        try {
            String pkName = getPackageName();
            return getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private void initView() {
        mIdTitleBar = (TitleBarView)findViewById( R.id.id_title_bar);
        mIdBtQuetion = (MyNameDetailView)findViewById( R.id.id_bt_quetion);
        mIdBtShare = (MyNameDetailView)findViewById( R.id.id_bt_share);
        mIdBtUpdate = (MyNameDetailView)findViewById( R.id.id_bt_update);
        mIdPrivate = (MyNameDetailView)findViewById( R.id.id_private);
        mIdServer = (MyNameDetailView)findViewById( R.id.id_server);
        mIdBtExit = (TextView)findViewById( R.id.id_bt_exit);
        mIdBtQuetion.setOnClickListener( this );
        mIdBtShare.setOnClickListener( this );
        mIdBtUpdate.setOnClickListener( this );
        mIdPrivate.setOnClickListener( this );
        mIdServer.setOnClickListener( this );
        mIdBtExit.setOnClickListener( this );

        // These two rows are registered separately but use the same onClick dispatch.
        mBtShareList = (MyNameDetailView) findViewById(R.id.bt_share_list);
        mBtShareSdk = (MyNameDetailView) findViewById(R.id.bt_share_sdk);
        mBtShareList.setOnClickListener(this);
        mBtShareSdk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id that no case lists does nothing.
        switch (v.getId()){
            case R.id.id_bt_quetion:

                sendMail();
                break;
            case R.id.id_bt_share:

                shareapk();
                break;
            case R.id.bt_share_list:
                YYSDK.getInstance().jumpShareList(GifSysActivity.this);
                break;
            case R.id.bt_share_sdk:
                YYSDK.getInstance().jumpShareSDK(GifSysActivity.this);
                break;
            case R.id.id_bt_update:

                // 华为渠道不跳转应用市场
                if (ADSDK.nowCheckVersion.startsWith("HW")) {
                    ToastUtil.success("已经是最新版本");
                    break;
                }

                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName() + "");
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK opens the store in its own task, separate from this screen's back
                    // stack.
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtil.err("搜索失败");
                }

                break;
            case R.id.id_private:
                // "title" and "url" are the extra keys that GifWebViewActivity reads; the url is
                // ADSDK.HOST plus the page path.
                mIntent = new Intent(GifSysActivity.this,GifWebViewActivity.class);
                mIntent.putExtra("title","《隐私政策》");
                mIntent.putExtra("url", ADSDK.HOST+"/private.html");
                startActivity(mIntent);
                break;
            case R.id.id_server:
                mIntent = new Intent(GifSysActivity.this,GifWebViewActivity.class);
                mIntent.putExtra("title","《服务协议》");
                mIntent.putExtra("url",ADSDK.HOST+"/server.html");
                startActivity(mIntent);
                break;
            case R.id.id_bt_exit:
                // Only a positive result calls MyApp's exit; cancelling closes the dialog and
                // leaves the app running.
                LayoutDialogUtil.showSureDialog(this, "温馨提示", "您是否要退出APP?",
                        true, true, "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                            @Override
                            public void result(boolean isOk) {
                                if ( isOk ){
                                    MyApp.getInstance().exit();
                                }
                            }
                        }, false);
                break;
        }
    }

}
