package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for the JsBridge library's BridgeWebViewClient, which no package registry serves. A
 * plain WebViewClient for a BridgeWebView: every URL loads in the view itself.
 */
public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
