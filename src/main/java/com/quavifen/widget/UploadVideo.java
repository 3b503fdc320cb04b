/*
 * Text view that paints its own filled shape behind its text: a circle on the left, with a
 * diameter equal to the shorter side, joined to a rectangle that runs to the right edge. Both
 * paints share one fixed color set at construction.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class UploadVideo extends TextView {

    // 背景
    private int backgroundColor = Color.parseColor("#d7003b");
    // 画笔
    private Paint circlePaint, rectPaint;
    public UploadVideo(Context context) {
        this(context, null);
    }

    public UploadVideo(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景
        drawBackground(canvas);
        // The background is drawn before super.onDraw so the text lands on top of it.
        super.onDraw(canvas);
    }

    // 初始化画笔
    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);    // 抗锯齿
        circlePaint.setDither(true);    // 防抖动
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(backgroundColor);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);    // 抗锯齿
        rectPaint.setDither(true);    // 防抖动
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(backgroundColor);
    }

    // 画背景
    public void drawBackground(Canvas canvas) {
        // The radius is half the shorter side, using integer division: 200 by 60 gives radius 30,
        // a circle centered at (30, 30), and a rectangle from x=30 to 200.
        float radius = getWidth() < getHeight() ? (getWidth() / 2) : (getHeight() / 2);

        canvas.drawCircle(radius, getHeight() / 2, radius, circlePaint);
        canvas.drawRect(radius, 0, getWidth(), getHeight(), rectPaint);
    }
}
