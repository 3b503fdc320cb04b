/*
 * Base for plain activities. Each instance adds itself to AppManager and registers a receiver for
 * the "loginOverdue" broadcast in onCreate, then unregisters it in onDestroy, so subclasses must
 * call super in both. When that broadcast arrives and CommonUtils.isTopActivity matches this
 * activity's class, one lazily built LoginPromptDialog shows the broadcast's code. Confirming the
 * dialog starts LoginActivity.
 */
package com.seldevo.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavifen.app.AppManager;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.widget.LoginPromptDialog;

/**
 * 所有Activity的父类，处理登录超时的统一提示
 */
public class BaseActivity extends Activity implements LoginPromptDialog.LoginPromptListener {
    public final String loadingText = "正在加载...";// 加载文字
    public final String refreshText = "点击刷新";

    private BaseActivityLoginReceiver loginOverdueReceiver;// 广播
    public String className;// 类名
    private LoginPromptDialog overdueDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = getLocalClassName();
        AppManager.getInstance().addActivity(this);
        registerLoginReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null only if onCreate failed before registering, and unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if (loginOverdueReceiver != null) {
            unregisterReceiver(loginOverdueReceiver);
        }
    }

    private void registerLoginReceiver() {
        loginOverdueReceiver = new BaseActivityLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginOverdue");
        registerReceiver(loginOverdueReceiver, filter);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public class BaseActivityLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loginOverdue")) {// 登录超时
                // Every live subclass instance receives the broadcast, and this check leaves the
                // prompt to the top one that is not finishing.
                if (CommonUtils.isTopActivity(BaseActivity.this, BaseActivity.this.getComponentName().getClassName()) && !isFinishing()) {
                    Logger.logInfo("收到登录超时通知", "类名为：" + className);
                    // Created on the first qualifying broadcast and reused on later ones, with
                    // this activity as its listener.
                    if (overdueDialog == null) {
                        overdueDialog = new LoginPromptDialog(BaseActivity.this);
                        overdueDialog.setListener(BaseActivity.this);
                    }
                    // A broadcast without a "code" extra is shown as code 1.
                    overdueDialog.showForCode(intent.getIntExtra("code", 1));
                }
            }
        }
    }

    @Override
    public void finish() {
        // Runs before super.finish so the decor view's window token is still valid when the
        // keyboard is hidden.
        hideKeyboard();
        super.finish();
    }

    /**
     * Unchecked cast: a mismatched T throws ClassCastException where the result is assigned, not
     * here.
     */
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * LoginActivity opens over this activity, which stays in the back stack.
     */
    @Override
    public void onConfirmLogin() {
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
