/*
 * Runs the app's web-page activities under Robolectric and checks them through the ShadowWebView
 * that stands behind each WebView. Each test builds one activity, drives the page from outside
 * (clicking a span, calling the page's bridge object, feeding the chrome or view client, pushing
 * history entries), then reads back what the activity loaded, evaluated, started or titled. No
 * state is shared between tests; the back helper is the only code they share.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavifen.widget.ArticleWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** J29: the web pages, run as the app starts them, with Robolectric's WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static final String PAGE = "file:///android_asset/index.html";

    /**
     * Sends only the ACTION_DOWN half of a Back press and returns whether the activity consumed
     * it, which is how the tests tell a history step (consumed, still open) from a close.
     */
    private static boolean back(BaseWebViewActivity activity) {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void registerLinkOpensTheArticleWithThePageTitle() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView agreement = register.findViewById(R.id.agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // The click is expected to start ArticleActivity; its intent is then reused to build that
        // activity, so the url extra checked below is the one the register screen chose.
        Intent next = shadowOf(register).getNextStartedActivity();
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, next).setup().get();
        ArticleWebView web = article.findViewById(R.id.webView);
        assertEquals(next.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // Feeds a title to the page's chrome client the way a loaded page would, proving the
        // article's title bar follows the page title rather than a fixed string.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户协议");
        assertEquals("用户协议", ((TextView) article.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void enrollLoadsItsUrlUnderItsTitle() {
        Intent intent = new Intent().putExtra("extra_key_url", "https://enroll.example/page");
        EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class, intent).setup().get();
        assertEquals("报名", enroll.binding.titleView.getText().toString());
        WebView web = enroll.findViewById(R.id.web_view);
        assertEquals("https://enroll.example/page", shadowOf(web).getLastLoadedUrl());
        // the secure page's bridge is not open to scripts fetched over plain http
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void testPageBridgeOpensTheVideoPickerAndBackWalksTheHistory() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals("测试", activity.binding.titleView.getText().toString());

        // The page's button: App.reviewFloor('')
        ((WebViewActivity.JsBridge) page.getJavascriptInterface("App")).reviewFloor("");
        // The bridge call must start the picker for a result; the test pins request code 1002
        // because the result handler matches on it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("video/*", picker.intent.getType());
        // The chosen video's address reaches the page's getMessage.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        // The chosen URI comes back as a JSON object whose slashes are written as \/, so the
        // expected script pins that exact encoding.
        assertEquals("javascript:getMessage({\"video\":\"content:\\/\\/media\\/external\\/video\\/media\\/7\"})",
                page.getLastEvaluatedJavascript());

        // A link to a second page loads in the view itself; Back returns to the first.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/second.html"));
        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory("file:///android_asset/second.html");
        // With two history entries the first Back is consumed by going back a page and leaves the
        // activity open; the second Back finds no history and finishes it.
        assertTrue(back(activity));
        assertEquals(PAGE, web.getUrl());
        assertFalse(activity.isFinishing());
        assertTrue(back(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityDetailPagesAreRefused() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        // True means the client intercepts the URL, so the WebView never loads an activity-detail
        // page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://m.example/activity-detail?id=3"));
    }

    @Test
    public void titleBarBackClosesThePageAndLifecycleReachesTheWebView() {
        // setup() resumes the activity and pause() then pauses it, so the WebView should have seen
        // both calls.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup().pause();
        WebViewActivity activity = controller.get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.web_view));
        assertTrue(page.wasOnResumeCalled() && page.wasOnPauseCalled());
        // History is made available on purpose: the title-bar button must still close the page,
        // and the zero goBack count proves it never stepped back.
        page.setCanGoBack(true);
        activity.binding.backButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, page.getGoBackInvocations());
        // Destroying the activity must reach the WebView too.
        controller.stop().destroy();
        assertTrue(page.wasDestroyCalled());
    }
}
