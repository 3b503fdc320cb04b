/*
 * A horizontal progress dialog on a 0–100 scale; the back key cancels it, a touch outside does
 * not.
 */
package com.quavifen.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 合成、转码视频时的进度对话框（0-100），返回键可取消
 */
public class VideoProgressDialog extends ProgressDialog {

    public VideoProgressDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
