/*
 * Button with two rounded looks, yellow with black text and grey with white text, plus a
 * one-second guard against repeated taps. The guard is split: isClickAllowed only compares the
 * clock with lastClickTime, and the caller must store the time of an accepted tap with
 * setClickTimeMillis. The button starts in the enabled look, and the two style methods change only
 * colours, not whether the view is enabled.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevo.android.R;

// 发布按钮
public class ReleaseBtn extends TextView {
    private Context context;

    private int enabledTextColor = Color.parseColor("#000000");
    private int disabledTextColor = Color.parseColor("#ffffff");
    private int cornerRadius = 15;

    private GradientDrawable enabledBackground;
    private GradientDrawable disabledBackground;

    /**
     * Zero until the first setClickTimeMillis, so the first check passes.
     */
    private long lastClickTime = 0;

    public ReleaseBtn(Context context) {
        this(context, null);
    }

    public ReleaseBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReleaseBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Read before applyEnabledStyle so the first drawable gets the x20 radius rather than 15.
        cornerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.x20);
        this.applyEnabledStyle();
    }

    // 检查点击时间
    public boolean isClickAllowed() {
        long currentTimeMillis = System.currentTimeMillis();

        // The gap must be strictly greater than 1000 ms; e.g. with lastClickTime 5000, a tap at
        // 5800 is refused and one at 6001 is allowed.
        if (currentTimeMillis - lastClickTime > 1000L) return true;

        return false;
    }

    // 设置点击时间
    public void setClickTimeMillis(long millis) {
        lastClickTime = millis;
    }

    // 应用可用样式
    public void applyEnabledStyle() {
        // Each drawable is built once and reused on later style switches.
        if (enabledBackground == null) {
            enabledBackground = new GradientDrawable();
            enabledBackground.setColor(Color.parseColor("#ffdb4f"));
            enabledBackground.setCornerRadius(cornerRadius);
        }

        this.setBackgroundDrawable(enabledBackground);
        this.setTextColor(enabledTextColor);
    }

    // 应用禁用样式
    public void applyDisabledStyle() {
        if (disabledBackground == null) {
            disabledBackground = new GradientDrawable();
            disabledBackground.setColor(Color.parseColor("#b6b6b6"));
            disabledBackground.setCornerRadius(cornerRadius);
        }

        this.setBackgroundDrawable(disabledBackground);
        this.setTextColor(disabledTextColor);
    }
}
