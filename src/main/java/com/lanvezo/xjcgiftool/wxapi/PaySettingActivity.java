package com.lanvezo.xjcgiftool.wxapi;

import com.lanvezo.xjcgiftool.Activity.GifSysActivity;

/**
 * 设置页：the home screen's settings tab opens it under this name.
 */
public class PaySettingActivity extends GifSysActivity {
}
