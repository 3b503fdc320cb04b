/*
 * Robolectric tests that drive the login, third-party sign-in, registration, password reset and
 * forced-logout screens against the backend provided by BackendTestCase. The helpers type into
 * fields, read the text of the dialog now showing, read a button's enabled state from its colour,
 * and collect broadcasts by action. waitFor guards each step whose result comes back from a
 * background request. UserPrefs and the backend persist across activities within a test, which is
 * how a test checks a saved login or logs in again later.
 */
package com.seldevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quavifen.fragment.RegisterFragment;
import com.quavifen.util.ApiConfig;
import com.quavifen.util.ApiService;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.ThreadPool;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.ArticleWebView;
import com.quavifen.widget.LoginPromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AccountsTest extends BackendTestCase {

    @Before
    public void grant() {
        grantStorage();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was ever shown or the latest one was dismissed, so
        // assertNull means no dialog is up right now.
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), R.id.content);
    }

    private static boolean yellow(View button) {
        // A button's enabled look is read from its background colour: "#ffdb4f" counts as yellow
        // (active), and any other colour counts as grey. The cast fails if the background is not a
        // GradientDrawable.
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor() == Color.parseColor("#ffdb4f");
    }

    private List<String> broadcasts(String action) {
        // The receiver adds to this list as broadcasts arrive, so the test keeps the reference and
        // checks its size after acting.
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
        // The activity closes itself only after a successful login, so isFinishing marks
        // completion.
        waitFor("the login", activity::isFinishing);
        assertTrue(UserPrefs.isLogin(context()));
        assertEquals("13800000001", UserPrefs.getMobile(context()));
        assertFalse(UserPrefs.getAccessToken(context()).isEmpty());
        assertEquals(1, success.size());
        // A fresh login screen must prefill the saved mobile number while leaving the password
        // empty.
        View again = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("13800000001", text(again, R.id.mobile));
        // the password is not kept in the preferences, so the form asks for it again
        assertFalse(context().getSharedPreferences(UserPrefs.PREF_NAME, 0).contains("password"));
        assertEquals("", text(again, R.id.password));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldsKeepButtonGrey() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = activity.findViewById(R.id.login);
        type(activity.getWindow().getDecorView(), R.id.mobile, "13800000001");
        // With only the mobile number filled in, the button stays grey, and the tap that follows
        // opens no dialog.
        assertFalse(yellow(login));
        login.performClick();
        assertNull(dialogText());
        type(activity.getWindow().getDecorView(), R.id.password, "bad");
        assertTrue(yellow(login));
        login.performClick();
        // The server's refusal message appears in a dialog, and the page stays open with no saved
        // login.
        waitFor("the refusal", () -> "手机号或密码错误".equals(dialogText()));
        assertFalse(UserPrefs.isLogin(context()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginWithoutServerShowsTransportError() {
        // Port 1 on the loopback address refuses connections, so the request fails at the
        // transport level and the app shows "网络异常".
        ApiConfig.BASE_URL = "http://127.0.0.1:1/api";
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity.getWindow().getDecorView(), R.id.mobile, "13800000001");
        type(activity.getWindow().getDecorView(), R.id.password, "123456");
        activity.findViewById(R.id.login).performClick();
        waitFor("the failure", () -> "网络异常".equals(dialogText()));
        assertFalse(UserPrefs.isLogin(context()));
    }

    @Test
    public void weixinAndQqLoginThroughSignInStandIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.weixin).performClick();
        // WeChat sign-in completes with no form input and closes the page like a password login.
        waitFor("the WeChat login", activity::isFinishing);
        assertTrue(UserPrefs.isLogin(context()));
        int weixinUser = UserPrefs.getUserId(context());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.qq).performClick();
        waitFor("the QQ login", again::isFinishing);
        // Each platform signs in as its own account, so the QQ user id must differ from the WeChat
        // one.
        assertNotEquals(weixinUser, (int) UserPrefs.getUserId(context()));
    }

    private RegisterActivity openRegister(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tabs sit in the first child of the LoginOptions view, and child 1 is the "注册" tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.loginOptions)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Idling the main looper commits the show/hide transaction before the register form's
        // visibility is checked.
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
        // The "next" tap starts RegisterActivity; the intent it carries is then replayed into a
        // real RegisterActivity.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        List<String> registered = broadcasts("registerSuccess");
        RegisterActivity activity = openRegister("13900000009");
        activity.findViewById(R.id.getCode).performClick();
        // The button reading "60秒" marks the code as sent and the countdown as started.
        waitFor("the code", () -> text(activity.getWindow().getDecorView(), R.id.getCode).equals("60秒"));
        // The hint masks the middle four digits, so 13900000009 shows as 139****0009.
        assertEquals("验证码已发送至+86 139****0009", text(activity.getWindow().getDecorView(), R.id.hint));
        // The code typed is the one the test backend last issued for this number.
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
        waitFor("the code", () -> text(activity.getWindow().getDecorView(), R.id.getCode).equals("60秒"));
        // Picks whichever of 000000 and 111111 differs from the issued code, so the attempt is
        // wrong in every case.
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
        // Each clickable span in the agreement text is clicked in turn; each click must start
        // ArticleActivity, whose web view loads exactly its "url" extra.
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
        // Span order matters: the service terms come first and the privacy policy second.
        assertTrue(urls.get(0).endsWith("servicePolicy"));
        assertTrue(urls.get(1).endsWith("privacyPolicy"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, forget).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.number, "13800000002");
        activity.findViewById(R.id.getCode).performClick();
        waitFor("the code", () -> text(root, R.id.getCode).equals("60秒"));
        // Unlike registration, the reset screen reports the masked number in a toast rather than a
        // hint.
        assertEquals("验证码已发送至+86 138****0002", ShadowToast.getTextOfLatestToast());
        type(root, R.id.code, backend.lastSmsCode("13800000002"));
        type(root, R.id.password, "654321");
        activity.findViewById(R.id.confirm).performClick();
        waitFor("the reset", () -> "重置密码成功".equals(dialogText()));
        login("13800000002", "654321");
    }

    /** The same user logs in on another phone: the app's token is revoked. */
    private void loginElsewhere(String mobile, String password) {
        // A password login made directly through ApiService, outside the app's screens, revokes
        // the app's token; "\"code\":0" in the raw response marks success.
        assertTrue(new ApiService().loginByPwd(params("mobile", mobile, "password", password)).contains("\"code\":0"));
    }

    private static List<LoginPromptDialog> shownPrompts() {
        List<LoginPromptDialog> prompts = new ArrayList<>();
        // Only LoginPromptDialog instances that are still showing count, so prompts dismissed
        // earlier are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoginPromptDialog && d.isShowing()) prompts.add((LoginPromptDialog) d);
        }
        return prompts;
    }

    @Test
    public void loginElsewhereShowsPromptOnTopScreenAndConfirmOpensLogin() {
        login("13800000001", "123456");
        loginElsewhere("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's own requests run into the revoked token, which must raise the prompt and
        // clear the saved login.
        waitFor("the prompt", () -> !shownPrompts().isEmpty());
        Dialog prompt = shownPrompts().get(0);
        assertEquals("用户已经在其他地方登录，请重新登录",
                text(prompt.getWindow().getDecorView(), android.support.v4.R.id.title));
        assertFalse(UserPrefs.isLogin(context()));
        prompt.findViewById(R.id.sure).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheTopScreenShowsThePrompt() {
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ThreadPool pool = CommonUtils.getThreadPool();
        // The pool is drained so the main screen's requests finish while the token is still valid;
        // otherwise the main screen itself could raise the prompt.
        waitFor("the main screen's requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        loginElsewhere("13800000001", "123456");
        MyAttentionActivity top = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        waitFor("the prompt", () -> !shownPrompts().isEmpty());
        // Idling after the first prompt gives any second prompt time to appear, so a count of 1
        // shows that only the top screen prompted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownPrompts().size());
        shownPrompts().get(0).findViewById(R.id.sure).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        // Drains every intent the main screen started and checks that none of them opens
        // LoginActivity.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), String.valueOf(i.getComponent()));
        }
    }

    @Test
    public void registerFormRules() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("mobile", "13900000006")).setup().get();
        View root = activity.getWindow().getDecorView();
        EditText code = activity.findViewById(R.id.code);
        EditText password = activity.findViewById(R.id.password);
        // confirm turns yellow only with both fields filled
        type(root, R.id.password, "abcdef");
        assertFalse(yellow(activity.findViewById(R.id.sure)));
        type(root, R.id.code, "1");
        assertTrue(yellow(activity.findViewById(R.id.sure)));
        // the eye shows and hides the password
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.passStatus).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.passStatus).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // a tap outside the focused field hides the keyboard
        code.requestFocus();
        shadowOf(activity).setCurrentFocus(code);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(code, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Rect field = new Rect();
        code.getGlobalVisibleRect(field);
        // The touch lands 200 pixels below the code field, outside it, so it must hide the
        // keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.left + 1, field.bottom + 200, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // the code button counts down from 60 s once the code is sent, then offers a new code
        activity.findViewById(R.id.getCode).performClick();
        waitFor("the code", () -> text(root, R.id.getCode).equals("60秒"));
        // Each second of main-looper time takes one off the countdown: 60 becomes 59 after one
        // second, and after another 60 seconds the count passes zero and the get-code label
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(root, R.id.getCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(activity.getString(R.string.get_code), text(root, R.id.getCode));
    }
}
