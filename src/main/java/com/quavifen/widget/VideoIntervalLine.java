/*
 * Draws a row of evenly spaced rounded bars that span the view's full height, in a fixed color.
 * Bar width, gap and corner radius are read from dimension resources at construction, replacing
 * the field's starting values.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seldevo.android.R;

public class VideoIntervalLine extends View {
    private Context context;

    // 颜色
    private int lineColor = Color.parseColor("#66635c");
    // 长度
    private int lineWidth = 15, lineSpacing = 10;
    // 圆角
    private int lineRadius = 5;

    // 画笔
    private Paint linePaint;

    public VideoIntervalLine(Context context) {
        this(context, null);
    }

    public VideoIntervalLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoIntervalLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawLines(canvas);
    }

    private void initPaints() {
        // These resource values overwrite the starting width, spacing and radius, so only the
        // color keeps its field default.
        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.x25);
        lineSpacing = context.getResources().getDimensionPixelSize(R.dimen.x10);
        lineRadius = context.getResources().getDimensionPixelSize(R.dimen.y3);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);    // 抗锯齿
        linePaint.setDither(true);    // 防抖动
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lineColor);
    }

    private void drawLines(Canvas canvas) {
        // A zero or negative width or gap draws nothing; this also keeps the loop step positive so
        // the loop always ends.
        if (lineWidth <=0 || lineSpacing <= 0) {
            return;
        }
        // A view no wider than one bar draws nothing.
        if (lineWidth >= getWidth()) {
            return;
        }

        // A bar starts every width+gap pixels from x=0: bar 25, gap 10 and view width 100 give
        // bars at 0, 35 and 70, the last ending at 95.
        for (int i = 0; i < getWidth(); i += lineWidth + lineSpacing) {
            canvas.drawRoundRect(new RectF(i, 0, lineWidth + i, getHeight()), lineRadius, lineRadius, linePaint);
        }
    }
}
