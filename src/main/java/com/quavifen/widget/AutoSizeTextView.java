/*
 * A TextView that shrinks its own font after drawing whenever the text does not fit. Each onDraw
 * checks whether a single line is too wide or the laid-out lines are taller than the view, and if
 * so lowers the size by 1 px. setTextSize triggers another layout and draw, so the size steps down
 * over several passes until the text fits. When the text becomes shorter than on the previous
 * pass, the size is first reset to the size read at construction.
 */
package com.quavifen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 可自动调整字体大小的TextView
 */
public class AutoSizeTextView extends TextView {
    private Paint paint;
    /**
     * Field initializers run after the super constructor, so this holds the size from XML or the
     * style.
     */
    private float originalTextSize = getTextSize();// 原始字体大小
    private float currentTextSize;// 当前字体大小
    /**
     * Text length seen on the previous pass.
     */
    private int lastTextLength;// 缩放位置，此处用字符的个数来衡量

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        adjustTextSize(this.getText().toString());
    }

    /**
     * 根据传来的字符串，动态的改变TextView显示的字符串的大小
     *
     * @param text TextView显示的字符串
     */
    private void adjustTextSize(String text) {
        // Before the first layout the width is 0, so nothing is measured.
        if (text == null || getWidth() <= 0)
            return;

        // 如果缩放的位置向左移动，则进行自身原始字体大小的恢复
        if (getText().toString().length() < lastTextLength) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }

        // 更新最新的调整位置
        lastTextLength = getText().toString().length();

        paint = new Paint();
        // 将View的文本画笔赋给paint
        paint.set(this.getPaint());
        // 初始化为自身的字体大小
        currentTextSize = this.getTextSize();
        // exceedsSingleLine()--在显示一行文本的情况下，文本宽度超过TextView的可显示宽度
        if (exceedsSingleLine(paint, text)) {
            int textCanUseWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            // TextPaint的measureText(String text) 返回文本的占用宽度
            if (paint.measureText(text) > textCanUseWidth) {
                // 将字体减1，并假定字体的px单位
                currentTextSize -= 1;
                paint.setTextSize(currentTextSize);

                // 以像素为单位设置文字大小
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            }
        }
        // 如果多行
        else {
            // 计算总高度fontHeigh超过TextView的可显示显示
            if (getFontHeight() > this.getHeight()) {
                currentTextSize -= 1;
                paint.setTextSize(currentTextSize);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            }
        }
    }

    /**
     * 根绝当前TextView使用的字体大小,返回它的设置所需要的高度
     */
    @SuppressLint("NewApi")
    private int getFontHeight() {
        int lines = getLineCount();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Example: 3 lines, line height 40, extra spacing 4 and padding 10 + 10 give 120 + 8 +
            // 20 = 148. getLineSpacingExtra needs API 16, hence the version check.
            return getLineHeight() * lines + (int) this.getLineSpacingExtra() * (lines - 1)
                    + this.getPaddingTop() + this.getPaddingBottom();
        } else {
            return getLineHeight() * lines + this.getPaddingTop() + this.getPaddingBottom();
        }
    }

    /**
     * 根绝传入的Paint,字符串，判断该字符串是否超过该TextView的单行显示限制
     *
     * @param paint textView的画笔
     * @param text  textView要显示的字符串
     * @return true--字符串长度超过显示限制
     */
    private boolean exceedsSingleLine(Paint paint, String text) {
        int textCanUseWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // True only when the text is too wide yet laid out as one line; wrapped text is left to
        // the height check.
        return paint.measureText(text) > textCanUseWidth && getLineCount() == 1;
    }
}
