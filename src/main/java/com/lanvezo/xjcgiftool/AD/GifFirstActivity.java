/*
 * Splash screen that gates startup on the user agreement. On first launch it shows a
 * non-cancelable dialog linking to the service agreement and privacy policy pages. Agreeing needs
 * the checkbox and clears the first-launch flag; refusing closes the screen. Later launches skip
 * the dialog. Either way it runs MyApp.startInit, then MyApp.initAD and an ad refresh, and opens
 * MainActivity once the refresh reports back.
 */
package com.lanvezo.xjcgiftool.AD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvezo.xjcgiftool.Activity.MainActivity;
import com.lanvezo.xjcgiftool.Activity.GifWebViewActivity;
import com.lanvezo.xjcgiftool.R;
import com.lanvezo.xjcgiftool.Util.DataUtil;
import com.lanvezo.xjcgiftool.Util.LayoutDialogUtil;

public class GifFirstActivity extends Activity{
	/**
	 * Reused by both link handlers; each click overwrites it with a fresh intent to the web view
	 * page.
	 */
	private Intent mIntent;
	private Dialog mDialog;//协议框

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gtv_splash);
		showTip();
	}


	private static final String TAG = "SplashActivity00";

	private void showTip() {
		//1.判断是不是第一次进入程序
		if(DataUtil.getFisrtTip(this)) {
			// Dismiss any dialog still showing before replacing the reference, so two agreement
			// dialogs never stack.
			if(mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = LayoutDialogUtil.createDailog(this, R.layout.gif_dialog_xy_agreement);
			//1.0 不可取消
			mDialog.setCancelable(false);
			//1.1 初始化控件
			TextView content = (TextView) mDialog.findViewById(R.id.id_content);
			TextView server = (TextView) mDialog.findViewById(R.id.tv_server);
			TextView privacy = (TextView) mDialog.findViewById(R.id.tv_private);
			TextView cancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
			TextView sure = (TextView) mDialog.findViewById(R.id.tv_sure);
			final CheckBox checkBox = (CheckBox) mDialog.findViewById(R.id.id_checkbox);
			//1.2 显示数据
			content.setText("感谢您使用本软件，应国家工信部要求，同时为了更好地保护您的合法权益。请您务必在使用本软件前，认真阅读《服务协议》和《隐私政策》里面的全部条款，建议您在理解条款并接受的情况下才点击同意，一旦您点击了同意，即表示您已经阅读并接受条款的全部内容，该条款内容将构成对您具有法律约束力的法律文件。");
			server.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the agreement page inside the app; the page address is ADSDK.HOST plus
					// a fixed path.
					mIntent = new Intent(GifFirstActivity.this,GifWebViewActivity.class);
					mIntent.putExtra("title", "《服务协议》");
					mIntent.putExtra("url",ADSDK.HOST+"/server.html");
					startActivity(mIntent);
				}
			});
			privacy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIntent = new Intent(GifFirstActivity.this,GifWebViewActivity.class);
					mIntent.putExtra("title", "《隐私政策》");
					mIntent.putExtra("url",ADSDK.HOST+"/private.html");
					startActivity(mIntent);
				}
			});
			//2.1拒绝按钮
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refusing skips all initialization and leaves the first-launch flag set, so
					// the dialog appears again on the next launch.
					mDialog.dismiss();
					finish();
				}
			});

			//2.2 同意按钮
			sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//1.判断是否勾选同意
					if(!checkBox.isChecked()) {
						// The dialog stays open until the box is checked.
						Toast.makeText(GifFirstActivity.this,"请先勾选同意按钮才可继续！",Toast.LENGTH_SHORT).show();
					}else{
						//2.1 将第一次进入标记为false
						DataUtil.setFisrtTip(GifFirstActivity.this,false);
						// The flag was just cleared, so later launches go through the else branch
						// without showing the dialog.
						MyApp.getInstance().startInit();
						mDialog.dismiss();
						initAndFreshAD();
					}
				}
			});
		}else{
			MyApp.getInstance().startInit();
			initAndFreshAD();
		}

	}

	private void initAndFreshAD(){
		MyApp.getInstance().initAD();
		// The result flag is ignored: MainActivity opens whether or not the ad refresh succeeded.
		ADSDK.getInstance().freshAD(new ADSDK.OnADFinishListener() {
			@Override
			public void result(boolean isSuccess) {
				jumMain();
			}
		});
	}

	private void jumMain(){
		startActivity(new Intent(GifFirstActivity.this, MainActivity.class));
		// Finishing removes the splash from the back stack, so back from MainActivity doesn't
		// return here.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Swallowing back keeps the user on the splash while the agreement or ad refresh is
			// pending.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
