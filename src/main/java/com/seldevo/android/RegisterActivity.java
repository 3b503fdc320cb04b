/*
 * Completes sign-up for the number given in the mobile extra. The user requests a code, enters it
 * with a password and submits both to RegisterModel. The model is created on the first get-code or
 * submit tap and answers through onCodeSent, onEnd and onError. Two text watchers keep the submit
 * button gray unless both fields are non-empty, and the visibility toggle switches the password's
 * transformation method.
 */
package com.seldevo.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.listener.CodeSentEndListener;
import com.quavifen.model.RegisterModel;
import com.quavifen.util.KeyboardUtil;
import com.quavifen.widget.Agreement;
import com.quavifen.widget.ClickButton;
import com.quavifen.widget.GetCodeView;
import com.quavifen.widget.PasswordVisibility;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, CodeSentEndListener, Agreement.AgreementClickListener, PasswordVisibility.VisibilityListener {

    private EditText codeInput;
    private EditText passwordInput;
    private ImageView clearButton;
    private ImageView closeButton;
    private GetCodeView getCodeView;
    private ClickButton sureButton;
    private PasswordVisibility passwordVisibility;
    private Agreement agreement;
    private TextView hintView;
    private String mobile;

    private RegisterModel presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The window animation is applied through the window, after the content view is set.
        getWindow().setWindowAnimations(R.style.RegisterActivityWindowAnim);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    private void initViews() {
        mobile = getIntent().getStringExtra("mobile");
        codeInput = (EditText) findView(R.id.code);
        passwordInput = (EditText) findView(R.id.password);
        clearButton = (ImageView) findView(R.id.clear);
        closeButton = (ImageView) findView(R.id.close);
        getCodeView = (GetCodeView) findView(R.id.getCode);
        passwordVisibility = (PasswordVisibility) findView(R.id.passStatus);
        agreement = (Agreement) findView(R.id.agreement);
        sureButton = (ClickButton) findView(R.id.sure);
        hintView = (TextView) findView(R.id.hint);

        // The password starts masked. onShow and onHide switch the mask later.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher checks both fields, because either one can change the button: it
                // turns yellow only when both the code and the password are filled.
                if (codeInput.getText().toString().equals("")) {
                    clearButton.setVisibility(View.GONE);
                    sureButton.setGrayStyle();
                } else {
                    // The clear button shows only while the code field has text.
                    clearButton.setVisibility(View.VISIBLE);
                    if (passwordInput.getText().toString().equals("")) {
                        sureButton.setGrayStyle();
                    } else {
                        sureButton.setYellowStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordInput.getText().toString().equals("")) {
                    // The visibility toggle is hidden while the password is empty.
                    passwordVisibility.setVisibility(View.GONE);
                    sureButton.setGrayStyle();
                } else {
                    passwordVisibility.setVisibility(View.VISIBLE);
                    if (codeInput.getText().toString().equals("")) {
                        sureButton.setGrayStyle();
                    } else {
                        sureButton.setYellowStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        passwordVisibility.setOnPasswordVisibilityListener(this);
        agreement.setOnAgreementClickListener(this);
        clearButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onShow() {
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        // After the transformation changes, the cursor is put back at the end of the text.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    @Override
    public void onHide() {
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    @Override
    public void onUserAgreementClick() {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("url", "https://api.service.example/index/util/servicePolicy");
        startActivity(intent);
    }

    @Override
    public void onPrivacyPolicyClick() {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("url", "https://api.service.example/index/util/privacyPolicy");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clearing the code fires its watcher, which hides this button and grays the
                // submit button.
                codeInput.setText("");
                break;
            case R.id.getCode:
                // Created lazily, so no model exists until the first code request or submit.
                if (presenter == null) {
                    presenter = new RegisterModel(this, this);
                }
                presenter.sendCode(mobile);
                break;
            case R.id.close:
                finish();
                break;
            case R.id.sure:
                if (presenter == null) {
                    presenter = new RegisterModel(this, this);
                }
                // The button styles are only visual: this branch runs on every tap and sends the
                // current field values.
                presenter.register(mobile, passwordInput.getText().toString(), codeInput.getText().toString());
                break;
        }
    }

    @Override
    public void onCodeSent() {
        if (!isFinishing()) {
            // The countdown always starts. The hint is updated only for an 11-digit number, and
            // other lengths leave it unchanged.
            getCodeView.startCountDown();
            // Mask the middle digits of an 11-digit mobile number
            if (mobile.length() == 11) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < mobile.length(); i++) {
                    // Indices 3 to 6 become stars, so 12345678901 is shown as 123****8901.
                    if (i > 2 && i < 7) {
                        buffer.append("*");
                    } else {
                        buffer.append(mobile.charAt(i));
                    }
                }
                hintView.setText("验证码已发送至+86 " + buffer.toString());
            }
        }
    }

    @Override
    public void onEnd() {
        if (!isFinishing()) {
            // The model's end callback closes the screen unless it is already finishing.
            finish();
        }
    }

    @Override
    public void onError(int code, String message) {
        isFinishing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // KeyboardUtil receives each touch-down together with the focused view, and the event
            // then always continues to normal dispatch.
            KeyboardUtil.hideOnTouchOutside(event, getCurrentFocus(), this);
        }
        return super.dispatchTouchEvent(event);
    }

}
