/*
 * Builds a centred dialog from dialog_login_prompt: the message goes into its title view, and its
 * cancel and sure views become the two buttons. Both buttons route to onClick, which picks the
 * listener by view id, runs it and then dismisses. The setters change a button's text and listener
 * after construction.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * Centered question with a negative and a positive button. Each button runs its listener, then
 * closes the dialog.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView messageText;
    private TextView negativeButton, positiveButton;
    private View.OnClickListener positiveListener, negativeListener;

    public ConfirmDialog(Context context, String message) {
        super(context, R.style.DarkBgDialog);
        // Uses the title, cancel and sure ids from this layout, so another layout must keep those
        // ids.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login_prompt, null);
        messageText = (TextView) contentView.findViewById(R.id.title);
        negativeButton = (TextView) contentView.findViewById(R.id.cancel);
        positiveButton = (TextView) contentView.findViewById(R.id.sure);
        // Both buttons share this dialog's onClick, which tells them apart by id.
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        messageText.setText(message);
        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed x240 width, height fits the content, centred on screen.
        params.width = context.getResources().getDimensionPixelSize(R.dimen.x240);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // A touch outside closes the dialog without running either listener.
        setCanceledOnTouchOutside(true);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // If this is never called, the button keeps the layout's text and only closes the dialog.
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any view other than sure counts as negative; the listener receives the clicked button.
        View.OnClickListener listener = v.getId() == R.id.sure ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(v);
        }
        // Dismisses after the listener, even when no listener is set.
        dismiss();
    }
}
