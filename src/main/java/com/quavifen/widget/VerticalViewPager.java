/*
 * Makes ViewPager page vertically in two ways that work together. A page transformer cancels the
 * horizontal slide and offsets each page vertically. Touch events have their axes swapped, so the
 * base class treats a vertical drag as a horizontal one.
 */
package com.quavifen.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直方向翻页的 ViewPager：页面上下排列，上下滑动翻页
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 把横向排列的页面移到竖直位置
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position −1, 0 or 1 marks the previous, current or next page; the X translation
                // undoes the default horizontal offset, and the Y translation places the page one
                // full height away.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    // 交换触摸点的横纵坐标，让 ViewPager 把竖直滑动当作横向滑动处理
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Coordinates are rescaled between width and height, so a swipe across the full height
        // maps to the full width; applying the swap twice restores the original point.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // setLocation changes this same event, so swapping again restores the real coordinates
        // before the event is passed on to children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
