/*
 * An ImageView whose height follows its drawable's aspect ratio for the width it is given; with no
 * drawable it measures like a plain ImageView.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 先确定宽度，按比例计算出高度
 */
public class AhImageView extends ImageView {
    public AhImageView(Context context) {
        this(context, null);
    }

    public AhImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AhImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable mDrawable = getDrawable();
        if (mDrawable != null) {
            // 按mDrawable的比例设定imageView的宽高
            // 通过调整宽高达到缩放显示的目的
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // The width is taken from the spec size whatever the mode. Example: width 300 with a
            // 200x100 drawable gives 300*100/200 = 150.
            float rate = ((float) widthSize) * mDrawable.getIntrinsicHeight()
                    / mDrawable.getIntrinsicWidth();
            // ceil rounds a fractional height up, so 150.2 becomes 151; the result is a pixel
            // height, not a MeasureSpec.
            heightMeasureSpec = (int) Math.ceil(rate);
            setMeasuredDimension(widthSize, heightMeasureSpec);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
