/*
 * Hosts a web page loaded from the app's assets and connects it to native code. createContentView
 * inflates the test web view layout, passes the view to the inherited configWebView, registers a
 * JsBridge under the name App and loads the page. When the page calls reviewFloor, the system
 * content picker opens for videos. The result comes back through onActivityResult, which wraps the
 * chosen URI in JSON and hands it to the page's getMessage function through sendMessage.
 */
package com.seldevo.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.databinding.DataBindingUtil;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.seldevo.android.databinding.ActivityTestWebViewBinding;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;

import org.json.JSONObject;

public class WebViewActivity extends BaseWebViewActivity {

    private ActivityTestWebViewBinding testBinding;
    private String url = "file:///android_asset/index.html";
    @Override
    public View createContentView() {
        testBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_test_web_view, null, false);
        // Keeps the bound view in the inherited webView field as well as in testBinding.
        webView = testBinding.webView;
        configWebView(testBinding.webView);

        // The bridge is added before loadUrl so that the App object is already present on the
        // first page load.
        testBinding.webView.addJavascriptInterface(new JsBridge(), "App");
        testBinding.webView.loadUrl(url);
        return testBinding.getRoot();
    }
    public void sendMessage(final JSONObject message) {
        // evaluateJavascript has to run on the UI thread, so the call is posted there; callers on
        // other threads, such as bridge methods, can then use sendMessage.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //webview回调前端方法
                testBinding.webView.evaluateJavascript("javascript:getMessage(" + message.toString() + ")", null);
            }
        });
    }

    /**
     * 打开相册
     */
    private static final int VIDEO_ACTIVITY_REQUST_CODE = 1002;
    private void openVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, VIDEO_ACTIVITY_REQUST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes and cancelled picks send nothing; a result without a data URI sends
        // the string null.
        if (requestCode == VIDEO_ACTIVITY_REQUST_CODE && resultCode == RESULT_OK) {
            // The page shows the chosen video's address, handed on through getMessage.
            sendMessage(new JSONObject(Collections.singletonMap("video", String.valueOf(intent.getData()))));
        }
    }

    class JsBridge {
        //js点击之后，调用的native方法
        @JavascriptInterface
        public void reviewFloor(String str) {
            openVideoPicker();
        }
        @JavascriptInterface
        public void reviewComment(String str) {
        }
    }

   public String readAssetFile(Context context, String fileName) {
       StringBuilder sb=new StringBuilder();
       AssetManager am = context.getAssets();
       // Lines are appended with no separator, so line breaks are lost; on IOException the text
       // read so far is returned, which may be empty.
       try (BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String next ;
            while ((next = reader.readLine()) != null) {
               sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    @Override
    public String getPageTitle() {
        return "测试";
    }


}
