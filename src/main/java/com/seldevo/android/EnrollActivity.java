package com.seldevo.android;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.seldevo.android.databinding.ActivityEnrollBinding;

/**
 * 报名页面：在 BridgeWebView 中显示 "extra_key_url" 指向的网页
 */
public class EnrollActivity extends BaseWebViewActivity {

    private ActivityEnrollBinding enrollBinding;

    @Override
    public View createContentView() {
        enrollBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_enroll, null, false);
        webView = enrollBinding.webView;
        configWebView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_key_url"));
        return enrollBinding.getRoot();
    }

    @Override
    public String getPageTitle() {
        return "报名";
    }
}
