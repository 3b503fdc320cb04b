/*
 * Draws a vertical timeline. An optional marker set with setTimeLineMarker is drawn as a square at
 * the top of the padded content area, and a gray line runs down the horizontal center from below
 * the marker to the bottom edge.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.seldevo.android.R;

/**
 * 时间轴：一条竖线，顶部为标记图标（上传或转发）
 */
public class TimeLineView extends View {
    private Drawable marker;
    private Paint linePaint;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#b6b6b6"));
        // Stroke width comes from the x1 dimension resource.
        linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.x1));
    }

    public void setTimeLineMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + width / 2f;
        int markerSize = 0;
        if (marker != null) {
            // 标记为正方形，边长为控件内容宽度
            markerSize = width;
            // The side of the square equals the content width; for example, 40 px of content width
            // gives a 40×40 marker, and the line starts 40 px below the top padding.
            marker.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + markerSize, getPaddingTop() + markerSize);
            marker.draw(canvas);
        }
        // Without a marker, markerSize stays 0 and the line starts at the top padding; the line
        // always reaches the full height, ignoring bottom padding.
        canvas.drawLine(centerX, getPaddingTop() + markerSize, centerX, getHeight(), linePaint);
    }
}
