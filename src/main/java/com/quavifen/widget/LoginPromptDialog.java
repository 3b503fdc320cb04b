/*
 * Centred prompt asking the user to sign in, with a message chosen by a server code. The content
 * view is inflated once in the constructor and set through the superclass, because the overridden
 * setContentView methods ignore every other call. showForCode and show both set the title and
 * button text, and show the dialog only if it is not already showing. Confirm calls the listener
 * and then dismisses.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldevo.android.R;

public class LoginPromptDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView titleText;
    private TextView cancelButton, confirmButton;
    private LoginPromptListener listener;

    public void setListener(LoginPromptListener listener) {
        this.listener = listener;
    }

    public LoginPromptDialog(Context context) {
        super(context, R.style.DarkBgDialog);
        this.context = context;
        initView();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = context.getResources().getDimensionPixelSize(R.dimen.x240);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Codes 105, 106 and 107 each get their own message with a re-login button. Any other code
     * gets the same not-logged-in text that show uses.
     */
    public void showForCode(int code) {
        if (code == 105) {
            titleText.setText("用户已经在其他地方登录，请重新登录");
            confirmButton.setText("重新登录");
        } else if (code == 106) {
            titleText.setText("未登录，请登录后操作");
            confirmButton.setText("重新登录");
        } else if (code == 107) {
            titleText.setText("用户不存在或者已禁用，请重新登录");
            confirmButton.setText("重新登录");
        } else {
            titleText.setText("当前未登录，请登录后操作");
            confirmButton.setText("去登录");
        }

        // The isShowing guard lets a later code update the text of a dialog already on screen
        // instead of showing it a second time.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void show() {
        titleText.setText("当前未登录，请登录后操作");
        confirmButton.setText("去登录");
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * Left empty so callers cannot replace the layout; initView goes through super.setContentView
     * to bypass these.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login_prompt, null);
        bindViews(contentView);
        super.setContentView(contentView);
    }

    private void bindViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        confirmButton = (TextView) view.findViewById(R.id.sure);
        titleText = (TextView) view.findViewById(R.id.title);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // The listener runs before dismiss, so it acts while the dialog is still showing.
                if (listener != null) {
                    listener.onConfirmLogin();
                }
                dismiss();
                break;
        }
    }

    public interface LoginPromptListener {
        void onConfirmLogin();
    }
}
