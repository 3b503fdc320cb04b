/*
 * Shows a web page whose address arrives in the "url" intent extra, and copies the page's title
 * into the title bar. onCreate wires the back button and an ArticleWebView listener before loading
 * the page. The back key first steps back through the page history before it leaves the activity,
 * and onDestroy releases the web view.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.widget.ArticleWebView;

/**
 * 文章页面：显示 "url" 指向的网页（用户协议、隐私政策等）
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ArticleWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        backButton = (ImageView) findView(R.id.back);
        titleText = (TextView) findView(R.id.title);
        webView = (ArticleWebView) findView(R.id.webView);
        backButton.setOnClickListener(this);
        // 网页标题显示在标题栏
        webView.setOnProgressChangedListener(new ArticleWebView.ProgressListener() {
            // Only the title callback does any work; the finished and progress callbacks stay
            // empty.
            @Override
            public void onFinished() {
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onTitleChanged(String title) {
                titleText.setText(title);
            }
        });
        // If the intent lacks the extra, getStringExtra returns null and that null goes to loadUrl
        // unchanged.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页历史中后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Once the page history is used up, the key falls through to the default handling, which
        // closes the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is released before the activity runs its own teardown.
        webView.release();
        super.onDestroy();
    }
}
