package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavifen.fragment.RegisterFragment;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.ArticleWebView;
import com.quavifen.widget.LoginPromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountsTest extends BackendTestCase {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), R.id.content);
    }

    private static boolean yellow(View button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor() == Color.parseColor("#ffdb4f");
    }

    private List<String> broadcasts(String action) {
        List<String> got = new ArrayList<>();
        context().registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i.getAction()); }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void passwordLoginSavesUserBroadcastsAndCloses() {
        List<String> success = broadcasts("loginSuccess");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.mobile, "13800000001");
        type(activity.getWindow().getDecorView(), R.id.password, "123456");
        activity.findViewById(R.id.login).performClick();
        waitFor("the login", activity::isFinishing);
        assertTrue(UserPrefs.isLogin(context()));
        assertEquals("13800000001", UserPrefs.getMobile(context()));
        assertFalse(UserPrefs.getAccessToken(context()).isEmpty());
        assertEquals(1, success.size());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsKeepButtonGrey() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = activity.findViewById(R.id.login);
        type(activity.getWindow().getDecorView(), R.id.mobile, "13800000001");
        assertFalse(yellow(login));
        login.performClick();
        assertNull(dialogText());
        type(activity.getWindow().getDecorView(), R.id.password, "bad");
        assertTrue(yellow(login));
        login.performClick();
        waitFor("the refusal", () -> "手机号或密码错误".equals(dialogText()));
        assertFalse(UserPrefs.isLogin(context()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weixinAndQqLoginThroughSignInStandIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.weixin).performClick();
        waitFor("the WeChat login", activity::isFinishing);
        assertTrue(UserPrefs.isLogin(context()));
        int weixinUser = UserPrefs.getUserId(context());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.qq).performClick();
        waitFor("the QQ login", again::isFinishing);
        assertNotEquals(weixinUser, (int) UserPrefs.getUserId(context()));
    }

    private RegisterActivity openRegister(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.loginOptions)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterFragment) {
                assertTrue(f.isVisible());
                form = f.getView();
            }
        }
        type(form, R.id.mobile, mobile);
        form.findViewById(R.id.next).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        List<String> registered = broadcasts("registerSuccess");
        RegisterActivity activity = openRegister("13900000009");
        activity.findViewById(R.id.getCode).performClick();
        waitFor("the code", () -> text(activity.getWindow().getDecorView(), R.id.getCode).equals("60秒"));
        assertEquals("验证码已发送至+86 139****0009", text(activity.getWindow().getDecorView(), R.id.hint));
        type(activity.getWindow().getDecorView(), R.id.code, backend.lastSmsCode("13900000009"));
        type(activity.getWindow().getDecorView(), R.id.password, "abcdef");
        activity.findViewById(R.id.sure).performClick();
        waitFor("the account", activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, registered.size());
        login("13900000009", "abcdef");
    }

    @Test
    public void registerWithWrongCodeIsRefused() {
        RegisterActivity activity = openRegister("13900000008");
        activity.findViewById(R.id.getCode).performClick();
        waitFor("the code", () -> backend.lastSmsCode("13900000008") != null);
        String wrong = backend.lastSmsCode("13900000008").equals("000000") ? "111111" : "000000";
        type(activity.getWindow().getDecorView(), R.id.code, wrong);
        type(activity.getWindow().getDecorView(), R.id.password, "abcdef");
        activity.findViewById(R.id.sure).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(dialogText()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenArticles() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("mobile", "13900000007")).setup().get();
        TextView agreement = activity.findViewById(R.id.agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        List<String> urls = new ArrayList<>();
        for (ClickableSpan link : links) {
            link.onClick(agreement);
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity article = Robolectric.buildActivity(ArticleActivity.class, next).setup().get();
            ArticleWebView page = article.findViewById(R.id.webView);
            assertEquals(next.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
            urls.add(next.getStringExtra("url"));
        }
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).endsWith("servicePolicy"));
        assertTrue(urls.get(1).endsWith("privacyPolicy"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.number, "13800000002");
        activity.findViewById(R.id.getCode).performClick();
        waitFor("the code", () -> text(root, R.id.getCode).equals("60秒"));
        type(root, R.id.code, backend.lastSmsCode("13800000002"));
        type(root, R.id.password, "654321");
        activity.findViewById(R.id.confirm).performClick();
        waitFor("the reset", () -> "重置密码成功".equals(dialogText()));
        login("13800000002", "654321");
    }

    @Test
    public void loginElsewhereShowsPromptOnTopScreenAndConfirmOpensLogin() {
        login("13800000001", "123456");
        String first = UserPrefs.getAccessToken(context());
        login("13800000001", "123456");
        context().getSharedPreferences(UserPrefs.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("access_token", first).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the prompt", () -> ShadowDialog.getLatestDialog() instanceof LoginPromptDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("用户已经在其他地方登录，请重新登录",
                text(prompt.getWindow().getDecorView(), android.support.v4.R.id.title));
        assertFalse(UserPrefs.isLogin(context()));
        prompt.findViewById(R.id.sure).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
