/*
 * TextView follow button with two states. When following it shows a gray background with "已关注";
 * when not, a red background with "+关注". refreshStyle, called from the constructor, reads the
 * corner radius, builds both rounded drawables and applies the current state. setFocusOn then
 * switches between those prebuilt drawables without null checks, relying on the constructor having
 * run refreshStyle.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * 关注视图
 */
public class FocusOn extends TextView{
    private Context context;
    private GradientDrawable followedDrawable, unfollowedDrawable;
    private int followedColor = Color.parseColor("#b6b6b6");
    private int unfollowedColor = Color.parseColor("#d7003a");
    /**
     * refreshStyle overwrites this from the x20 dimension before either drawable is built.
     */
    private int cornerRadius = 15;
    // 默认未关注
    private boolean focusOn = false;
    public FocusOn(Context context) {
        this(context, null);
    }

    public FocusOn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusOn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        refreshStyle();
    }

    private void refreshStyle() {
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.x20);
        if(followedDrawable == null) {
            followedDrawable = new GradientDrawable();
            followedDrawable.setColor(followedColor);
            followedDrawable.setCornerRadius(cornerRadius);
        }
        if(unfollowedDrawable == null) {
            unfollowedDrawable = new GradientDrawable();
            unfollowedDrawable.setColor(unfollowedColor);
            unfollowedDrawable.setCornerRadius(cornerRadius);
        }


        if(focusOn) {
            setBackgroundDrawable(followedDrawable);
            setText("已关注");
        }else{
            setBackgroundDrawable(unfollowedDrawable);
            setText("+关注");
        }
    }



    public void setFocusOn(boolean focusOn) {
        // Passing the current state does nothing. Text and background change only when the state
        // actually flips.
        if(this.focusOn != focusOn) {
            this.focusOn = focusOn;
            if(this.focusOn) {
                setBackgroundDrawable(followedDrawable);
                setText("已关注");
            }else{
                setBackgroundDrawable(unfollowedDrawable);
                setText("+关注");
            }
        }
    }
}
