/*
 * Holds a login form and a registration form in one container, switched by LoginOptions tabs, and
 * offers WeChat and QQ sign-in. Both fragments are added once, with the register form hidden; tab
 * index 0 shows the login form and any other index shows the register form. Third-party sign-in
 * asks UMShareAPI for the platform's profile. Its access token and openid then go to a LoginModel
 * created on first use, and the model's success callback closes the page.
 */
package com.seldevo.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.quavifen.fragment.LoginFragment;
import com.quavifen.fragment.RegisterFragment;
import com.quavifen.listener.LoginResultListener;
import com.quavifen.model.LoginModel;
import com.quavifen.widget.LoginOptions;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Arrays;
import java.util.Map;

/**
 * 登录页面：登录和注册两个选项卡，以及微信、QQ第三方登录
 */
public class LoginActivity extends BaseFragmentActivity implements LoginFragment.LoginListener,
        LoginOptions.OnOptionsItemClickListener, LoginResultListener {

    private ImageView closeButton;
    private LoginOptions loginOptions;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private LoginModel loginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginModel != null) {
            loginModel.cancel();
        }
    }

    private void initViews() {
        closeButton = (ImageView) findView(R.id.close);
        loginOptions = (LoginOptions) findView(R.id.loginOptions);

        loginFragment = new LoginFragment();
        // Only the login form gets this activity as its listener; the register fragment is given
        // no listener here.
        loginFragment.setListener(this);
        registerFragment = new RegisterFragment();
        // Both fragments are added in one transaction, so a tab switch is only show and hide, and
        // each form keeps its typed state across switches.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, loginFragment)
                .add(R.id.container, registerFragment)
                .hide(registerFragment)
                .commit();

        // The tab order must match onOptionSelected: index 0 is "登录" and index 1 is "注册".
        loginOptions.addItems(Arrays.asList("登录", "注册"));
        loginOptions.render();
        loginOptions.setOnOptionsItemClickListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onOptionSelected(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (index == 0) {
            transaction.show(loginFragment).hide(registerFragment);
        } else {
            transaction.show(registerFragment).hide(loginFragment);
        }
        transaction.commit();
    }

    @Override
    public void onWeixinClick() {
        // The second argument is LoginModel's login type: 2 for WeChat, 0 for QQ.
        loginWithPlatform(SHARE_MEDIA.WEIXIN, 2);
    }

    @Override
    public void onQqClick() {
        loginWithPlatform(SHARE_MEDIA.QQ, 0);
    }

    /**
     * 第三方授权，成功后用平台的 access token 和 openid 登录；type 为 LoginModel 的登录类型
     */
    private void loginWithPlatform(SHARE_MEDIA platform, final int type) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The model is created on the first successful authorisation and reused for later
                // attempts; onDestroy cancels it only if it exists.
                if (loginModel == null) {
                    loginModel = new LoginModel(LoginActivity.this, LoginActivity.this);
                }
                // The platform's result map is read under the keys "accessToken" and "openid"; a
                // missing key passes null to the model.
                loginModel.loginWithThirdParty(data.get("accessToken"), data.get("openid"), type);
            }

            // A failed or cancelled authorisation is ignored and leaves the page open.
            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform's authorisation result arrives through this activity, so it is forwarded to
        // UMShareAPI for the listener in loginWithPlatform to fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方登录成功
     */
    @Override
    public void onLoggedIn() {
        // The check skips finishing a page that is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 登录失败，LoginModel 已经弹出提示
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
    }
}
