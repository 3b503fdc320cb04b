/*
 * Bottom sheet of share targets. The constructor inflates a portrait or landscape layout according
 * to direction and hands this dialog to it as the model. The layout's click handlers map each
 * button to a social platform or action. Every handler forwards to the listener if one is set and
 * then dismisses.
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
import com.seldevo.android.databinding.ForwardingDialogBinding;
import com.seldevo.android.databinding.LandscapeForwardingDialogBinding;
import com.quavifen.entity.Direction;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog {
    private ShareListener listener;
    private Context context;
    /**
     * Only one of these two is inflated, matching the direction given to the constructor; the
     * other stays null.
     */
    ForwardingDialogBinding portraitBinding;
    LandscapeForwardingDialogBinding landscapeBinding;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public ShareDialog(Context context, Integer direction) {
        super(context, R.style.blackDialog);
        this.context = context;

        // A null direction or either portrait value picks the portrait layout, and any other value
        // picks the landscape one. Both use the same window placement.
        if (direction == null || direction == Direction.UIDeviceOrientationPortrait || direction == Direction.UIDeviceOrientationPortraitUpsideDown) {
            portraitBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_forwarding, null, false);
            portraitBinding.setModel(this);
            super.setContentView(portraitBinding.getRoot());
        } else {
            landscapeBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.dialog_landscape_forwarding, null, false);
            landscapeBinding.setModel(this);
            super.setContentView(landscapeBinding.getRoot());
        }
        applyWindowLayout();
    }

    public void applyWindowLayout() {
        // Unlike CommentDialog, both orientations get a full-width sheet at the bottom that wraps
        // its content.
        Window win = getWindow();
        win.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shaped as a click handler that takes the clicked View, as are the other on...Click methods
     * and onCancel, since the bound layout has this dialog as its model.
     */
    public void onWeixinClick(View view) {
        if (listener != null) {
            listener.onShare(SHARE_MEDIA.WEIXIN);
        }
        dismiss();
    }

    public void onWeixinCircleClick(View view) {
        if (listener != null) {
            listener.onShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        dismiss();
    }

    public void onQzoneClick(View view) {
        if (listener != null) {
            listener.onShare(SHARE_MEDIA.QZONE);
        }
        dismiss();
    }

    public void onQqClick(View view) {
        if (listener != null) {
            listener.onShare(SHARE_MEDIA.QQ);
        }
        dismiss();
    }

    public void onWeiboClick(View view) {
        if (listener != null) {
            listener.onShare(SHARE_MEDIA.SINA);
        }
        dismiss();
    }

    /**
     * Copy link and download are not platform shares, so each has its own listener method.
     */
    public void onCopyLinkClick(View view) {
        if (listener != null) {
            listener.onCopyLink();
        }
        dismiss();
    }

    public void onDownloadVideoClick(View view) {
        if (listener != null) {
            listener.onDownloadVideo();
        }
        dismiss();
    }

    /**
     * Only closes the dialog; the listener is not told.
     */
    public void onCancel(View view) {
        dismiss();
    }

    public interface ShareListener {
        void onShare(SHARE_MEDIA target);
        void onDownloadVideo();
        void onCopyLink();
    }
}
