/*
 * Draws a TextView on a filled background with rounded corners, built once in the constructor,
 * with the corner radius read from the x5 dimension resource in pixels in place of the default of
 * 15.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevo.android.R;

public class LoginButton extends TextView {
    private Context context;//上下文对象
    private int backgroundColor = Color.parseColor("#ffdb4f");//背景颜色对象

    private int cornerRadius=15;//圆角

    private GradientDrawable background;
    public LoginButton(Context context){
        this(context,null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        //应用属性
        applyBackground();
    }

    //应用背景
    private void applyBackground(){
        //获取圆角的值
        cornerRadius=context.getResources().getDimensionPixelSize(R.dimen.x5);

        // The drawable is built only when none exists, so calling this again would reuse the old
        // colour and radius even if the fields had changed.
        if(background==null){
            background=new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius);
        }
        setBackgroundDrawable(background);
    }
}
