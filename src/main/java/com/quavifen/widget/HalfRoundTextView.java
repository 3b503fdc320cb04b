/*
 * TextView that paints a one-color shape behind its text: a rectangle filling the left part joined
 * to a circle whose radius is half the shorter side, closing the right end. onDraw paints the
 * shape before super.onDraw so the text lands on top. Both paints are built once in the
 * constructor and recolored together by setBackgroundShapeColor.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class HalfRoundTextView extends TextView {

    private int backgroundColor = Color.parseColor("#000000");
    private Paint circlePaint, rectPaint;

    public HalfRoundTextView(Context context) {
        this(context, null);
    }

    public HalfRoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfRoundTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    private void initPaints() {
        //初始化画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(backgroundColor);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(backgroundColor);

        // Each new instance starts out showing "@" until setText replaces it.
        setText("@");
    }

    public void drawBackground(Canvas canvas) {

        //得到矩形的宽和高，取较小值的一半作为半径
        int radius = 0;
        // For a 200 by 60 view the radius is 30, so the circle centers at (170, 30) and the
        // rectangle spans x 0 to 170.
        if (getWidth() < getHeight()) {
            radius = getWidth() / 2;
        } else {
            radius = getHeight() / 2;
        }

        canvas.drawCircle(getWidth() - radius, getHeight() / 2, radius, circlePaint);   //着色右端圆形
        canvas.drawRect(0, 0, getWidth() - radius, getHeight(), rectPaint); //着色普通矩形，填充左边剩余部分

    }

    /**
     * Only the paints change; nothing here invalidates the view, so the new color shows on its
     * next redraw.
     */
    public void setBackgroundShapeColor(int color) {
        backgroundColor = color;
        circlePaint.setColor(color);
        rectPaint.setColor(color);
    }

}
