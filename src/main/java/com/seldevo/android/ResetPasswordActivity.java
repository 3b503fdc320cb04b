/*
 * Resets an account password from a phone number, an SMS code and a new password. Text watchers
 * show the clear buttons and the password visibility toggle only while their field has text, and
 * switch the confirm button between gray and yellow styles. Taps on get-code and confirm go to a
 * lazily created PasswordPresenter, which reports back through the ActionListener methods;
 * onSmsCodeSent starts the countdown and shows a masked number. The visibility toggle swaps the
 * password field's transformation, and touches are passed to KeyboardUtil before normal dispatch.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavifen.listener.ActionListener;
import com.quavifen.model.PasswordPresenter;
import com.quavifen.util.KeyboardUtil;
import com.quavifen.widget.ClickButton;
import com.quavifen.widget.GetCodeView;
import com.quavifen.widget.PasswordVisibility;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,
        ActionListener, PasswordVisibility.VisibilityListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private PasswordVisibility passwordVisibility;
    private ClickButton confirmButton;
    private ImageView closeButton;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;
    private GetCodeView getCodeView;
    /**
     * Created on the first get-code or confirm tap and reused for both kinds of request.
     */
    private PasswordPresenter resetPresenter;
    /**
     * Null until the first get-code or confirm tap; onSmsCodeSent depends on one of those taps
     * having set it.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getWindow().setWindowAnimations(R.style.RegisterActivityWindowAnim);
        bindViewsAndListeners();
    }

    private void bindViewsAndListeners() {
        phoneEdit = (EditText) findView(R.id.number);
        passwordEdit = (EditText) findView(R.id.password);
        codeEdit = (EditText) findView(R.id.code);
        passwordVisibility = (PasswordVisibility) findView(R.id.passStatus);
        clearCodeButton = (ImageView) findView(R.id.clear);
        closeButton = (ImageView) findView(R.id.close);
        getCodeView = (GetCodeView) findView(R.id.getCode);
        confirmButton = (ClickButton) findView(R.id.confirm);
        clearPhoneButton = (ImageView) findView(R.id.clearNumber);
        // The password starts masked; onShow and onHide switch it later.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm turns yellow only when both the code and the password are non-empty, and
                // the phone field does not count; because each watcher checks the other field,
                // whichever field changes last sets the style.
                if (codeEdit.getText().toString().equals("")) {
                    clearCodeButton.setVisibility(View.GONE);
                    confirmButton.setGrayStyle();
                } else {
                    clearCodeButton.setVisibility(View.VISIBLE);
                    if (passwordEdit.getText().toString().equals("")) {
                        confirmButton.setGrayStyle();
                    } else {
                        confirmButton.setYellowStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the code watcher: the visibility toggle hides on an empty password,
                // and confirm turns yellow only when the code is non-empty too.
                if (passwordEdit.getText().toString().equals("")) {
                    passwordVisibility.setVisibility(View.GONE);
                    confirmButton.setGrayStyle();
                } else {
                    passwordVisibility.setVisibility(View.VISIBLE);
                    if (codeEdit.getText().toString().equals("")) {
                        confirmButton.setGrayStyle();
                    } else {
                        confirmButton.setYellowStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear-number button only while the number field has text.
                if (phoneEdit.getText().toString().equals("")) {
                    clearPhoneButton.setVisibility(View.GONE);
                } else {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordVisibility.setOnPasswordVisibilityListener(this);
        clearCodeButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getCode:
                if (resetPresenter == null) {
                    resetPresenter = new PasswordPresenter(this, this);
                }
                // The number is saved at tap time, so onSmsCodeSent masks the number that was
                // actually sent rather than later edits.
                phone = phoneEdit.getText().toString();
                resetPresenter.requestSmsCode(phone);
                break;
            case R.id.confirm:
                if (resetPresenter == null) {
                    resetPresenter = new PasswordPresenter(this, this);
                }
                // Confirm sends the number, password and code exactly as typed, with no checks on
                // them here before the request.
                phone = phoneEdit.getText().toString();
                resetPresenter.resetPassword(phone, passwordEdit.getText().toString(), codeEdit.getText().toString());
                break;
            case R.id.clearNumber:
                // Clearing the text fires the phone watcher, which then hides this button.
                phoneEdit.setText("");
                break;
            case R.id.clear:
                // Clearing the code fires its watcher, which hides this button and grays the
                // confirm button.
                codeEdit.setText("");
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    public void onSmsCodeSent() {
        // Skips the countdown and the toast if the screen is already closing when the result
        // arrives.
        if (!isFinishing()) {
            getCodeView.startCountDown();
            // Masks positions 3 to 6 of an 11-character number, so 13812345678 becomes
            // 138****5678; a number of any other length starts the countdown but shows no toast.
            if (phone.length() == 11) {
                StringBuffer phoneBuffer = new StringBuffer();
                for (int index = 0; index < phone.length(); ++index) {
                    if (index > 2 && index < 7) {
                        phoneBuffer.append("*");
                    } else {
                        phoneBuffer.append(phone.charAt(index));
                    }
                }
                // The toast says the verification code was sent to the masked number, with a +86
                // prefix.
                Toast.makeText(this, "验证码已发送至+86 " + phoneBuffer.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onShow() {
        // Puts the caret at the end of the text after the switch, so typing continues there;
        // onHide does the same.
        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    @Override
    public void onHide() {
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked; the event is then always dispatched as usual, so
        // views still receive the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            KeyboardUtil.hideOnTouchOutside(event, view, ResetPasswordActivity.this);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onError(int status, String error) {

    }

    @Override
    public void onEnd() {

    }

}
