/*
 * Draws a fixed label near the bottom edge and a square icon centered in the space above it, both
 * set from XML attributes with built-in fallbacks. Layout happens while drawing: onDraw first runs
 * drawText, whose fitTextSize shrinks the text until it fits. drawIcon then sizes the icon from
 * the text bounds that step left behind. The icon size and the scaled bitmap are computed on the
 * first draw and reused on later draws.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.seldevo.android.R;

public class Shooting extends View {
    private int textColor = Color.parseColor("#b6b6b6");
    private String text = "默认";
    private int iconResId = R.drawable.ic_launcher;
    private int iconPaddingLeft = 0, iconPaddingRight = 0, iconPaddingTop = 0, iconPaddingBottom = 0;
    private int textPaddingLeft = 0, textPaddingRight = 0, textPaddingTop = 0, textPaddingBottom = 0;
    /**
     * In pixels; 15 is passed as the fallback to getDimensionPixelSize, and fitTextSize restarts
     * its search from this value.
     */
    private float maxTextSize = 15;

    private Rect textBounds;
    private Paint textPaint, iconPaint;

    private float currentTextSize;
    private String currentText;
    /**
     * 0 means not yet computed; drawIcon fills it in on the first draw.
     */
    private int iconSize = 0;
    private Bitmap iconBitmap;

    public Shooting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attrs is null when the one-argument constructor is used; every attribute that is absent
        // keeps the field's initial value.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.Shooting);
        textColor = a.getColor(R.styleable.Shooting_shootingTextColor, textColor);
        String textAttr = a.getString(R.styleable.Shooting_shootingTextName);
        if (textAttr != null) text = textAttr;
        iconResId=a.getResourceId(R.styleable.Shooting_shootingIconRes,iconResId);
        iconPaddingLeft=a.getDimensionPixelSize(R.styleable.Shooting_shootingIconLeft,iconPaddingLeft);
        iconPaddingRight=a.getDimensionPixelSize(R.styleable.Shooting_shootingIconRight, iconPaddingRight);
        iconPaddingTop=a.getDimensionPixelSize(R.styleable.Shooting_shootingIconTop, iconPaddingTop);
        iconPaddingBottom = a.getDimensionPixelSize(R.styleable.Shooting_shootingIconBottom, iconPaddingBottom);
        textPaddingLeft=a.getDimensionPixelSize(R.styleable.Shooting_shootingTextLeft,textPaddingLeft);
        textPaddingRight=a.getDimensionPixelSize(R.styleable.Shooting_shootingTextRight,textPaddingRight);
        textPaddingTop=a.getDimensionPixelSize(R.styleable.Shooting_shootingTextTop,textPaddingTop);
        textPaddingBottom=a.getDimensionPixelSize(R.styleable.Shooting_shootingTextBottom,textPaddingBottom);
        maxTextSize=a.getDimensionPixelSize(R.styleable.Shooting_shootingTextSize,(int)maxTextSize);
        a.recycle();

        currentText=text;
        currentTextSize = maxTextSize;
        initPaints();
    }

    public Shooting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shooting(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawIcon(canvas);
    }

    private void initPaints() {
        textBounds = new Rect();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTextSize(currentTextSize);

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setDither(true);
        iconPaint.setStyle(Paint.Style.FILL);

        // Bounds at the maximum size, so the first fitTextSize can tell whether shrinking is
        // needed.
        measureText(textPaint, textBounds, currentText);
    }

    private void measureText(Paint paint, Rect bounds, String text) {
        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    private void fitTextSize() {
        // Only overflow starts a search; text that already fits keeps its current size.
        if (textBounds.width() > (this.getWidth() - textPaddingLeft - textPaddingRight)
                || textBounds.height() > (this.getHeight() - textPaddingTop - textPaddingBottom)) {
            currentTextSize = maxTextSize;
            // Steps down 1 px per pass from the maximum: with max 15, room for 40 px and the text
            // 50 px wide at 15, it tries 14, 13, … until the width is at most 40. If size 0 still
            // overflows, it stops at 0.
            do {
                currentTextSize = currentTextSize - 1;
                if (currentTextSize < 0) {
                    currentTextSize = 0;
                    break;
                }
                textPaint.setTextSize(currentTextSize);
                measureText(textPaint, textBounds, currentText);
            } while (textBounds.width() > (this.getWidth() - textPaddingLeft - textPaddingRight)
                    || textBounds.height() > (this.getHeight() - textPaddingTop - textPaddingBottom));
        }
    }

    private void drawText(Canvas canvas) {
        fitTextSize();
        // Read after fitting so the ascent matches the final text size.
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        textPaint.setColor(textColor);
        // x centers the measured width with integer division; the top of the text box sits at
        // height - textHeight - bottomPadding, and since ascent is negative, adding -ascent puts
        // the baseline below that top.
        canvas.drawText(text, (this.getWidth() - textBounds.width()) / 2,
                this.getHeight() - textBounds.height() - textPaddingBottom + (-fontMetrics.ascent),
                textPaint);
    }

    private void drawIcon(Canvas canvas) {
        // Sized from the band above the text: a 60x100 view with a 20 px high label and no padding
        // has an 80 px band, so iconSize is min(60, 80) = 60.
        if (iconSize == 0) {
            int maxHeight = this.getHeight() - textBounds.height() -
                    textPaddingBottom - textPaddingTop - iconPaddingTop - iconPaddingBottom;
            int maxWidth = this.getWidth() - iconPaddingLeft - iconPaddingRight;
            iconSize = maxWidth < maxHeight ? maxWidth : maxHeight;
        }
        if (iconBitmap == null) {
            // Decoded and scaled once; later draws reuse this bitmap.
            iconBitmap = BitmapFactory.decodeResource(this.getResources(), iconResId);
            iconBitmap = scaleBitmap(iconBitmap, iconSize, iconSize);
        }
        // Centered horizontally, and vertically within the band plus top padding: in the 60x100
        // example x is 0 and y is (80 - 60) / 2 + 0 = 10.
        canvas.drawBitmap(iconBitmap,(this.getWidth() -  iconSize) / 2,
                (this.getHeight() - textBounds.height() - textPaddingTop - textPaddingBottom - iconPaddingTop - iconPaddingBottom - iconSize) / 2 + iconPaddingTop,
                iconPaint);
    }
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // Separate factors per axis stretch a non-square source to the target: a 200x100 image
        // scaled to 60x60 uses 0.3 and 0.6.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
