/*
 * Draws a recording progress bar split into segments. Each addSection call records a cumulative
 * end time in milliseconds, and onDraw fills each segment up to that end and paints a thin white
 * break at its tail. While the state is START, a live segment grows from the last recorded end by
 * the wall-clock time elapsed since setCurrentState(START). A separate red marker is drawn at
 * firstPointTime. All times map linearly onto the view width.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 分段录制进度条：每段录制结束时记下累计时长，各段之间留一道间隔；
 * 录制中（START）当前段随时间增长；firstPointTime 处画一条标记线
 */
public class SectionProgressBar extends View {

    public enum State {
        START, PAUSE
    }

    private long totalTime = 18 * 1000; // 进度条的总时长(ms)，即录制界面的最长录制时间
    private long firstPointTime;
    private LinkedList<Long> sections = new LinkedList<>(); // 每段结束时的累计时长
    private State currentState = State.PAUSE;
    private long startTime; // 当前段开始录制的时刻

    private Paint progressPaint, breakPaint, pointPaint;
    private int breakWidth;

    public SectionProgressBar(Context context) {
        this(context, null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#ffdb4f"));
        breakPaint = new Paint();
        breakPaint.setColor(Color.WHITE);
        pointPaint = new Paint();
        pointPaint.setColor(Color.parseColor("#d7003a"));
        // Break width is 2 dp but at least 1 px; for example, a density of 0.4 gives 0.8, which is
        // raised to 1.
        breakWidth = Math.max(1, (int) (2 * getResources().getDisplayMetrics().density));
    }

    public void setFirstPointTime(long time) {
        this.firstPointTime = time;
        invalidate();
    }

    public void addSection(long time) {
        sections.add(time);
        invalidate();
    }

    public void removeLastSection() {
        if (!sections.isEmpty()) {
            sections.removeLast();
        }
        invalidate();
    }

    public void setCurrentState(State state) {
        currentState = state;
        if (state == State.START) {
            // startTime is reset only on START, so each new live segment measures elapsed time
            // from this call.
            startTime = System.currentTimeMillis();
        }
        invalidate();
    }

    private float toX(long time) {
        // Times beyond totalTime are clamped to the right edge; for example, width 360, totalTime
        // 18000 and time 9000 give x = 180.
        return Math.min(time, totalTime) * getWidth() / (float) totalTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The last cumulative end is used only as the base of the live segment.
        long last = sections.isEmpty() ? 0 : sections.getLast();
        // 已录制的各段，段尾画一道间隔
        float start = 0;
        for (long time : sections) {
            float end = toX(time);
            canvas.drawRect(start, 0, end - breakWidth, height, progressPaint);
            canvas.drawRect(end - breakWidth, 0, end, height, breakPaint);
            start = end;
        }
        // 正在录制的一段
        if (currentState == State.START) {
            // For example, last = 4000 with 1500 ms elapsed fills up to toX(5500).
            canvas.drawRect(start, 0, toX(last + System.currentTimeMillis() - startTime), height, progressPaint);
            // Redraws about every 30 ms only while in START, so the animation loop ends once the
            // state changes.
            postInvalidateDelayed(30);
        }
        // A marker at zero, or at or past the total duration, is not drawn.
        if (firstPointTime > 0 && firstPointTime < totalTime) {
            float x = toX(firstPointTime);
            canvas.drawRect(x, 0, x + breakWidth, height, pointPaint);
        }
    }
}
