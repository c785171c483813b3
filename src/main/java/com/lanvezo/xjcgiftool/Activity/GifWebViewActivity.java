/*
 * Shows one web page in a WebView below a title bar, taking the page and its title from the
 * launching intent's "title" and "url" extras. A loading dialog appears before the first load and
 * is hidden each time a page finishes. Links opened from the page load inside the same WebView.
 */
package com.lanvezo.xjcgiftool.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvezo.xjcgiftool.R;
import com.brabevel.yyviewsdklibrary.LoadingDialog;
import com.brabevel.yyviewsdklibrary.View.TitleBarView;

public class GifWebViewActivity  extends AppCompatActivity {

    private String mUrl;

    TitleBarView mIdTitleBar;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gtv_webview_base);
        // Has to run first, because the lines below use both view fields.
        initView();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        mUrl = intent.getStringExtra("url");
        mIdTitleBar.setTitle(title);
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
        // Shown before loadUrl so that it covers the first load; onPageFinished hides it.
        LoadingDialog.show(this, LoadingDialog.DialogType.CENTER, true, "");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps any followed link inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view,String url){
                super.onPageFinished(view,url);
                // Runs on every finished page, including later navigations, not only the first
                // load.
                LoadingDialog.hidden();
            }
        });
        mWebView.loadUrl(mUrl);
    }

    private void initView(){
        mIdTitleBar = (TitleBarView)findViewById(R.id.id_title_bar);
        mWebView = (WebView)findViewById(R.id.webView);
    }

}
