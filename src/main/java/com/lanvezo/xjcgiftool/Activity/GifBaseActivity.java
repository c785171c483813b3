/*
 * Base for the app's screens: each onCreate registers the new activity with the shared MyApp
 * instance after the framework setup.
 */
package com.lanvezo.xjcgiftool.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvezo.xjcgiftool.AD.MyApp;

public class GifBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.getInstance().addActivity(this);
    }
}
