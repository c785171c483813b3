/*
 * Base for the app's activities; each one registers itself with the MyApp instance in onCreate,
 * after the superclass setup.
 */
package com.lanvezo.xjcgiftool.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvezo.xjcgiftool.AD.MyApp;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApp.getInstance().addActivity(this);
    }
}
