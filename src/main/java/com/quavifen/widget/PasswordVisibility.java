/*
 * Image button that switches between an open-eye and a closed-eye icon on each tap and reports the
 * new state through VisibilityListener. It changes no text field itself, so any effect on a
 * password field has to come from the listener. Each bitmap is decoded from its drawable the first
 * time it is needed and then kept for reuse.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.seldevo.android.R;

// 自定义密码可见图片切换按钮
public class PasswordVisibility extends ImageView {
    private VisibilityListener listener; // 可见性监听器

    /**
     * Starts false and is changed only by the click handler.
     */
    private boolean visible = false; // 密码是否可见

    private final int showIconRes = R.drawable.eye_see;
    private final int hideIconRes = R.drawable.eye_hide;

    private Bitmap showBitmap; // 可见
    private Bitmap hideBitmap; // 不可见

    public PasswordVisibility(Context context) {
        this(context, null);
    }

    public PasswordVisibility(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordVisibility(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Field initializers run after super returns and before this line, so visible is always
        // false here and the closed-eye icon is shown first.
        if (visible) {
            if (showBitmap == null)
                showBitmap = BitmapFactory.decodeResource(getResources(), showIconRes);
            this.setImageBitmap(showBitmap);
        } else {
            if (hideBitmap == null)
                hideBitmap = BitmapFactory.decodeResource(getResources(), hideIconRes);
            this.setImageBitmap(hideBitmap);
        }

        // Registered on the view itself, so a later setOnClickListener from outside would replace
        // the toggling.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (visible) {
                    visible = false;
                    if (hideBitmap == null)
                        hideBitmap = BitmapFactory.decodeResource(getResources(), hideIconRes);
                    setImageBitmap(hideBitmap);

                    // The listener is called after the icon is swapped; with none set, the icon
                    // still toggles.
                    if (listener != null) {
                        listener.onHide();
                    }

                } else {
                    visible = true;
                    if (showBitmap == null)
                        showBitmap = BitmapFactory.decodeResource(getResources(), showIconRes);
                    setImageBitmap(showBitmap);

                    if (listener != null) {
                        listener.onShow();
                    }
                }

            }
        });
    }

    // 设置密码可见性切换监听器
    public void setOnPasswordVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public interface VisibilityListener {
        void onShow(); // 切换为可见时

        void onHide(); // 切换为不可见时
    }

}
