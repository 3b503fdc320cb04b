/*
 * Dialog bound to dialog_changenick through data binding, with this dialog as the layout's
 * handler. setDisplayName fills the edit field. onClick closes the dialog and hands the typed text
 * to the listener only when the confirm button was pressed.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seldevo.android.R;
import com.seldevo.android.databinding.DialogChangenickBinding;

/**
 * The change-nickname dialog (dialog_changenick): an edit field holding the current name, confirm
 * hands the typed name to OnNicknameConfirmedListener, cancel just closes.
 */
public class ChangeNicknameDialog extends Dialog {
    private DialogChangenickBinding binding;
    private OnNicknameConfirmedListener listener;

    public ChangeNicknameDialog(Context context) {
        super(context, R.style.DarkBgDialog);
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_changenick, null, false);
        // The layout's click bindings call onClick through this handler.
        binding.setHandler(this);
        setContentView(binding.getRoot());

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed x240 width, height fits the content, centred on screen.
        params.width = context.getResources().getDimensionPixelSize(R.dimen.x240);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // A touch outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    public void setOnNicknameConfirmedListener(OnNicknameConfirmedListener listener) {
        this.listener = listener;
    }

    public void setDisplayName(String name) {
        // Sets the field's text only; the name is not stored anywhere else.
        binding.nickEdit.setText(name);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.sure && listener != null) {
            // The text is passed as typed, so it may be empty.
            listener.onNicknameConfirmed(binding.nickEdit.getText().toString());
        }
        // Any clicked view closes the dialog, whether or not the listener ran.
        dismiss();
    }

    public interface OnNicknameConfirmedListener {
        void onNicknameConfirmed(String nickname);
    }
}
