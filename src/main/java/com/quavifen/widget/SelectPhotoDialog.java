/*
 * Centered dialog offering three choices: take a photo, pick from the album, or cancel. A tap on
 * either of the first two tells the listener, if one is set, and then closes the dialog; cancel
 * only closes it. The public setContentView overloads are empty, so only the layout inflated here
 * is ever shown.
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

public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView cancelView, albumView, photographView;
    private OnPhotoSelectListener listener;

    public void setListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    public SelectPhotoDialog(Context context) {
        super(context, R.style.DarkBgDialog);
        this.context = context;
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Width is read in whole pixels from the x240 dimension resource; height wraps the
        // content.
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.x240);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
        // Tapping outside closes the dialog without calling either listener method.
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_photo, null);
        bindViews(contentView);
        // super is called because this class's own setContentView overloads are empty.
        super.setContentView(contentView);
    }

    private void bindViews(View contentView) {
        cancelView = (TextView) contentView.findViewById(R.id.cancel);
        albumView = (TextView) contentView.findViewById(R.id.selectFromAlbum);
        photographView = (TextView) contentView.findViewById(R.id.photograph);

        cancelView.setOnClickListener(this);
        albumView.setOnClickListener(this);
        photographView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.selectFromAlbum:
                // The callback runs before dismiss, so it sees the dialog still showing; with no
                // listener the tap only closes it.
                if (listener != null) listener.onPickFromAlbum();
                dismiss();
                break;
            case R.id.photograph:
                if (listener != null) listener.onTakePhoto();
                dismiss();
                break;
        }
    }

    public interface OnPhotoSelectListener {
        void onTakePhoto();

        void onPickFromAlbum();
    }

    @Override
    public void setContentView(int layoutResID) {
        ;
    }

    @Override
    public void setContentView(View view) {
        ;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ;
    }
}
