/*
 * Confirmation dialog, centred and of fixed width, for deleting either the whole recorded video or
 * only the previous segment. showForType sets the title from the type and shows the dialog. The
 * confirm button dismisses the dialog and then calls the listener method that matches the stored
 * type.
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
import com.seldevo.android.databinding.DialogDeleteVideoBinding;

public class DeleteVideoDialog extends Dialog implements View.OnClickListener {
    private DeleteVideoListener listener;
    private DialogDeleteVideoBinding binding;
    private Context context;
    /**
     * 0 selects the whole-recording case, and any other value selects the previous-segment case,
     * both in the title and in the callback.
     */
    private int deleteType;

    public void setListener(DeleteVideoListener listener) {
        this.listener = listener;
    }

    public void showForType(int deleteType) {
        this.deleteType = deleteType;
        if (deleteType == 0) {
            binding.titleText.setText("确定删除录制的视频？");
        } else {
            binding.titleText.setText("确定删除上一段视频？");
        }
        super.show();
    }

    public DeleteVideoDialog(Context context) {
        super(context, R.style.DarkBgDialog);
        this.context = context;
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_delete_video, null, false);
        // Passes this dialog to the layout as its handler; no click listeners are set in code.
        binding.setHandler(this);
        applyWindowLayout();
        setContentView(binding.getRoot());
    }

    public void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = context.getResources().getDimensionPixelSize(R.dimen.x240);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // The dialog is dismissed before the callback, so the listener runs with it
                // already closing. With no listener set, the tap only closes the dialog.
                dismiss();
                if (listener != null) {
                    if (deleteType == 0) {
                        listener.onDeleteCurrent();
                    } else {
                        listener.onDeletePrevious();
                    }
                }
                break;
        }
    }

    public interface DeleteVideoListener {
        void onDeleteCurrent();
        void onDeletePrevious();
    }
}
