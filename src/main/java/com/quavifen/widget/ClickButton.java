/*
 * TextView that switches between two rounded looks: a yellow fill with black text, and a gray fill
 * with white text. Each style method builds its GradientDrawable on first use and reuses it after
 * that. The constructor reads the corner radius from resources before it applies the gray style,
 * so both drawables are given that radius.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevo.android.R;

public class ClickButton extends TextView{

    private Context context;
    private int activeTextColor = Color.parseColor("#000000");
    private int inactiveTextColor = Color.parseColor("#ffffff");
    /**
     * The constructor replaces this 15 with the x20 dimension before any drawable is built, so the
     * 15 never reaches a background.
     */
    private int cornerRadius = 15;
    private GradientDrawable yellowDrawable, grayDrawable;
    public ClickButton(Context context) {
        this(context, null);
    }

    public ClickButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // This has to run before setGrayStyle, because that method bakes cornerRadius into the
        // drawable it creates.
        cornerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.x20);
        setGrayStyle();
    }

    public void setYellowStyle() {
        // The yellow drawable is created lazily on the first call, still using the radius read in
        // the constructor.
        if(yellowDrawable == null) {
            yellowDrawable = new GradientDrawable();
            yellowDrawable.setColor(Color.parseColor("#ffdb4f"));
            yellowDrawable.setCornerRadius(cornerRadius);
        }
        setBackgroundDrawable(yellowDrawable);
        setTextColor(activeTextColor);
    }
    public void setGrayStyle() {
        if(grayDrawable == null) {
            grayDrawable = new GradientDrawable();
            grayDrawable.setColor(Color.parseColor("#b6b6b6"));
            grayDrawable.setCornerRadius(cornerRadius);
        }
        setBackgroundDrawable(grayDrawable);
        setTextColor(inactiveTextColor);
    }
}
