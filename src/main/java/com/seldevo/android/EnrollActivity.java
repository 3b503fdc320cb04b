package com.seldevo.android;

import android.databinding.DataBindingUtil;
import android.text.TextUtils;
import android.view.View;

import com.quavifen.util.ApiConfig;
import com.seldevo.android.databinding.ActivityEnrollBinding;

/**
 * 报名页面：在 BridgeWebView 中显示 "extra_key_url" 指向的网页，没有时显示应用自己的报名页
 */
public class EnrollActivity extends BaseWebViewActivity {

    private ActivityEnrollBinding enrollBinding;

    @Override
    public View createContentView() {
        enrollBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_enroll, null, false);
        webView = enrollBinding.webView;
        configWebView(webView);
        String url = getIntent().getStringExtra("extra_key_url");
        // Given no address (the member tab's entrance), the app's own enrolment page, beside the
        // other pages of the backend.
        webView.loadUrl(TextUtils.isEmpty(url) ? ApiConfig.BASE_URL.replaceFirst("/api$", "") + "/page/enroll.html" : url);
        return enrollBinding.getRoot();
    }

    @Override
    public String getPageTitle() {
        return "报名";
    }
}
