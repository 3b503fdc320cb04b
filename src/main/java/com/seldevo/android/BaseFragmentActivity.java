/*
 * Gives support FragmentActivity subclasses the same login-timeout handling as BaseActivity.
 * onCreate registers the instance with AppManager and with a "loginOverdue" receiver, and
 * onDestroy unregisters that receiver. The receiver logs each arrival. Only when this activity is
 * on top and not finishing does it reuse one LoginPromptDialog to show the broadcast's code.
 * Confirming the dialog opens LoginActivity, and finish hides the soft keyboard first.
 */
package com.seldevo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quavifen.app.AppManager;
import com.quavifen.util.CommonUtils;
import com.quavifen.util.Logger;
import com.quavifen.widget.LoginPromptDialog;

/**
 * 所有FragmentActivity的父类，处理登录超时的统一提示
 */
public class BaseFragmentActivity extends FragmentActivity implements LoginPromptDialog.LoginPromptListener {
    private BaseFragmentLoginReceiver loginOverdueReceiver;// 广播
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
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against an onCreate that failed before registerLoginReceiver ran, since
        // unregistering an unknown receiver throws.
        if (loginOverdueReceiver != null) {
            unregisterReceiver(loginOverdueReceiver);
        }
    }

    private void registerLoginReceiver() {
        loginOverdueReceiver = new BaseFragmentLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginOverdue");
        registerReceiver(loginOverdueReceiver, filter);
    }

    /**
     * Generic unchecked cast: the caller's variable type decides T, and a wrong type fails at the
     * assignment.
     */
    protected <T extends View> T findView(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void finish() {
        // The keyboard is hidden while the window token still exists, before the activity starts
        // finishing.
        hideKeyboard();
        super.finish();
    }

    public class BaseFragmentLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("loginOverdue")) {// 登录超时
                // This log runs in every live instance, before the top-activity check filters
                // them.
                Logger.logVerbose("收到登录超时通知", "类名为：" + className);
                if (CommonUtils.isTopActivity(BaseFragmentActivity.this, BaseFragmentActivity.this.getComponentName().getClassName())
                        && !isFinishing()) {
                    Logger.logVerbose("收到登录超时通知", "类名为：" + className);
                    // Built on the first qualifying broadcast and reused afterwards, with this
                    // activity as the listener.
                    if (overdueDialog == null) {
                        overdueDialog = new LoginPromptDialog(BaseFragmentActivity.this);
                        overdueDialog.setListener(BaseFragmentActivity.this);
                    }
                    // A missing "code" extra falls back to 1.
                    overdueDialog.showForCode(intent.getIntExtra("code", 1));
                }
            }
        }
    }

    @Override
    public void onConfirmLogin() {
        // Starts LoginActivity without finishing this activity.
        Intent intent = new Intent(BaseFragmentActivity.this, LoginActivity.class);
        startActivity(intent);
    }
}
