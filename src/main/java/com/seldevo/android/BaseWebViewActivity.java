/*
 * Abstract shell for pages that host a BridgeWebView. onCreate binds a shared layout, sets the
 * subclass's title, inserts its content view and wires the back button to finish. Subclasses
 * supply the WebView by assigning webView and calling configWebView on it. This class then
 * forwards resume and pause, maps the back key to WebView history and tears the WebView down in
 * onDestroy. Its client cancels loads on SSL errors and drops "activity-detail" URLs.
 */
package com.seldevo.android;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seldevo.android.databinding.ActivityBaseWebViewBinding;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.lang.reflect.Field;

public abstract class BaseWebViewActivity extends BaseActivity {

    protected ActivityBaseWebViewBinding binding;

    /**
     * This class only ever sets it to null; until a subclass assigns it, onResume, onPause,
     * back-key history and onDestroy cleanup skip it.
     */
    protected BridgeWebView webView;

    public abstract String getPageTitle();

    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_base_web_view);

        binding.setTitle(getPageTitle());

        // binding already exists when createContentView runs, so subclasses can use it there.
        View contentView = createContentView();
        binding.contentView.addView(contentView);

        // 返回
        binding.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * onCreate does not call this, so subclasses must call it for their own WebView.
     */
    protected void configWebView(final BridgeWebView webView) {
        // 是否允许JS执行，默认为false
        webView.getSettings().setJavaScriptEnabled(true);
        // 缓存机制
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 启用Application Caches接口
        webView.getSettings().setAppCacheEnabled(true);
        // DataBase storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        // 支持缩放
        webView.getSettings().setSupportZoom(true);
        // 启用或禁用WebView访问文件数据
        webView.getSettings().setAllowFileAccess(true);
        // 启用或禁用JavaScript打开窗口的支持
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 使用宽视口
        webView.getSettings().setUseWideViewPort(true);
        //缩放至屏幕大小
        webView.getSettings().setLoadWithOverviewMode(true);
        // 单列布局
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21, and with NEVER_ALLOW, HTTPS pages do not
        // load HTTP subresources.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            public void pickFile(ValueCallback<Uri> valueCallback) {
            }

            public void pickFileWithType(ValueCallback valueCallback, String accept) {

            }

            public void pickFileWithCapture(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {

                return true;
            }
        });

        // BridgeWebViewClient takes the BridgeWebView in its constructor, so the client is built
        // per WebView and replaces any earlier client.
        webView.setWebViewClient(new BaseWebViewClient(webView));

    }


    /**
     * 清除 BrowserFrame 的静态回调，避免内存泄漏
     */
    public void releaseWebViewLeak() {
        // Below API 16 the static field is reached through WebView.mWebViewCore and then
        // mBrowserFrame, using each field's declared type; from 16 up, BrowserFrame is loaded by
        // name. Either path sets the static sConfigCallback to null. A missing class or field is
        // caught and ignored, so the call then does nothing.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            try {
                Field webViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
                Class webViewCoreType = webViewCoreField.getType();
                Field webViewCoreBrowserFrameField = webViewCoreType.getDeclaredField("mBrowserFrame");
                Class webViewCoreBrowserFrameType = webViewCoreBrowserFrameField.getType();
                Field sConfigCallbackField = webViewCoreBrowserFrameType.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                // The field is static, so the target object passed to set is null.
                sConfigCallbackField.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Class clazz = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallback = clazz.getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassNotFoundException e) {
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause follow the activity's lifecycle, so the page pauses and
        // resumes its processing along with the activity.
        if (null != webView) {
            webView.onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //表示按返回键
            // Back steps through page history first: after loading A then B, one press returns to
            // A and the next closes the page.
            if (webView != null && webView.canGoBack()) {   //表示按返回键 时的操作
                webView.goBack();   //后退

                return true;    //已处理
            } else {
                finish();
                return true;
            }
        }
        // Other keys return false without reaching super.onKeyDown.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Hides, detaches children, destroys, drops the reference, then clears the static
        // callback, all before super.onDestroy unregisters BaseActivity's receiver.
        if (null != webView) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            releaseWebViewLeak();
        }
        super.onDestroy();
    }

    /**
     * As an inner class it also holds the activity; page start and finish only delegate to the
     * bridge client.
     */
    class BaseWebViewClient extends BridgeWebViewClient {

        public BaseWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            handler.cancel(); // 证书错误时不继续加载
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL containing "activity-detail" anywhere is consumed here: returning true means
            // the WebView neither loads it nor passes it to the bridge client.
            if (url.contains("activity-detail")) {
                return true;
            }
            if (url.startsWith("tel")) {
            }
            // All other URLs, tel ones included, get BridgeWebViewClient's handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }


}
