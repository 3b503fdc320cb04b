package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for the JsBridge library's BridgeWebView, which no package registry serves. It is a
 * plain WebView: the pages reach the app through WebView.addJavascriptInterface, as the app's code
 * registers it.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
