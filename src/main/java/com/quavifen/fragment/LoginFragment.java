/*
 * Runs the phone-and-password login form. The fields are prefilled from UserPrefs, and the login
 * button's style follows whether both fields are filled. A login tap goes through a lazily created
 * LoginModel, which reports back through onLoggedIn; that closes the host activity. The
 * third-party login buttons are forwarded to a LoginListener set by the host, and
 * PasswordVisibility callbacks toggle the password masking.
 */
package com.quavifen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.android.R;
import com.seldevo.android.ResetPasswordActivity;
import com.quavifen.listener.LoginResultListener;
import com.quavifen.model.LoginModel;
import com.quavifen.util.UserPrefs;
import com.quavifen.widget.ClickButton;
import com.quavifen.widget.PasswordVisibility;

public class LoginFragment extends Fragment implements View.OnClickListener, LoginResultListener, PasswordVisibility.VisibilityListener {

    private View rootView;
    private EditText mobileInput;
    private EditText passwordInput;
    private ImageView clearButton;
    private PasswordVisibility passwordVisibility;
    private ClickButton loginButton;
    private TextView forgetText;
    private ImageView weixinButton;
    private ImageView qqButton;
    /**
     * Set by the host through setListener. While it is null, the weixin and qq buttons do nothing.
     */
    private LoginListener listener;
    /**
     * Created on the first login tap with both fields filled, then reused. onDestroyView cancels
     * it.
     */
    private LoginModel presenter;

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept across recreations, and initViews re-binds the same views on every
        // call.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_login, null);
        }

        initViews(this.rootView);

        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    private void initViews(View rootView) {
        this.mobileInput = (EditText) rootView.findViewById(R.id.mobile);
        this.passwordInput = (EditText) rootView.findViewById(R.id.password);
        this.clearButton = (ImageView) rootView.findViewById(R.id.clear);
        this.passwordVisibility = (PasswordVisibility) rootView.findViewById(R.id.passStatus);
        this.loginButton = (ClickButton) rootView.findViewById(R.id.login);
        this.forgetText = (TextView) rootView.findViewById(R.id.forget);
        this.weixinButton = (ImageView) rootView.findViewById(R.id.weixin);
        this.qqButton = (ImageView) rootView.findViewById(R.id.qq);

        // The password starts masked, matching onHide.
        this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.passwordVisibility.setOnPasswordVisibilityListener(this);
        this.clearButton.setOnClickListener(this);
        this.weixinButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);

        this.mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from both fields on every change, the button is yellow only when both
                // are non-empty. With mobile "138" and an empty password, it stays gray.
                if (mobileInput.getText().toString().equals("")) {
                    clearButton.setVisibility(View.GONE);
                    loginButton.setGrayStyle();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    if (passwordInput.getText().toString().equals("")) {
                        loginButton.setGrayStyle();
                    } else {
                        loginButton.setYellowStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the mobile watcher: the visibility toggle shows only while a password is
                // typed.
                if (passwordInput.getText().toString().equals("")) {
                    passwordVisibility.setVisibility(View.GONE);
                    loginButton.setGrayStyle();
                } else {
                    passwordVisibility.setVisibility(View.VISIBLE);
                    if (mobileInput.getText().toString().equals("")) {
                        loginButton.setGrayStyle();
                    } else {
                        loginButton.setYellowStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is ignored when either field is empty, whatever style the button
                // currently shows.
                if (mobileInput.getText().toString().equals("") || passwordInput.getText().toString().equals("")) {
                    return;
                }
                if (presenter == null) {
                    presenter = new LoginModel(getActivity(), LoginFragment.this);
                }
                presenter.login(mobileInput.getText().toString(), passwordInput.getText().toString());
            }
        });
        this.forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginFragment.this.startActivity(new Intent(getActivity(), ResetPasswordActivity.class));
            }
        });

        // Prefilling runs after the watchers are attached, so the setText calls fire them. That
        // sets the clear button, visibility toggle and button style to match the saved values.
        this.mobileInput.setText(UserPrefs.getMobile(getActivity()));
        this.passwordInput.setText(UserPrefs.getPassword(getActivity()));
    }

    @Override
    public void onShow() {
        // Switching the transformation method shows the plain text. The selection is then moved to
        // the end so the cursor stays after the last character.
        this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        this.passwordInput.setSelection(this.passwordInput.getText().toString().length());
    }

    @Override
    public void onHide() {
        // Masks the text again and keeps the cursor at the end.
        this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.passwordInput.setSelection(this.passwordInput.getText().toString().length());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                // Clearing fires the mobile watcher, which hides the clear button and grays the
                // login button.
                mobileInput.setText("");
                break;
            case R.id.qq:
                if (listener != null) {
                    listener.onQqClick();
                }
                break;
            case R.id.weixin:
                if (listener != null) {
                    listener.onWeixinClick();
                }
                break;
        }
    }

    /**
     * 登录成功
     */
    @Override
    public void onLoggedIn() {
        // Finishing the activity closes the login screen; this is skipped when the activity is
        // already gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().finish();
    }

    /**
     * 登录失败
     */
    @Override
    public void onError(int errorCode, String message) {

    }

    /**
     * Lets the host handle the weixin and qq buttons, which this fragment only forwards.
     */
    public interface LoginListener {
        void onWeixinClick();

        void onQqClick();
    }
}
