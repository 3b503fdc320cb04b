/*
 * Draws one anti-aliased white ring centred in the view's bounds. Every constructor ends in the
 * three-argument one, which sets the colour and then calls initPaint to build the stroke paint
 * from it. onDraw works out the ring's size from the smaller side of the view each time it draws.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.seldevo.android.R;

/**
 * 圆边widget
 */
public class CircleBorder extends View{
    private int color;      // 画笔颜色
    private Context context;
    private int strokeWidth;
    private Paint paint;
    public CircleBorder(Context context) {
        this(context, null);
    }

    public CircleBorder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBorder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.color = Color.parseColor("#ffffff");
        this.context = context;
        // initPaint copies color into the paint only once, so color has to be assigned before this
        // call.
        initPaint();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制圆环
        int width = getWidth();// 获取宽度
        int height = getHeight();// 获取高度
        int radius = 0;// 圆环半径
        if (width > height) {
            radius = height;
        } else {
            radius = width;
        }
        // 圆环离边界大小为 圆环宽度的 一半
        radius = (radius-strokeWidth) / 2;
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.x1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);//防抖动
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);//设置宽度
    }

}
