/*
 * Renders one tab as an icon above a label, switching text, text color and icon between a normal
 * and a selected set. Each onDraw picks the text for the selected flag, measures and fits it,
 * draws it, then draws the matching icon from the fitted text bounds, so drawText must run first.
 * select() and deselect() change the flag and request a redraw only when it really changes. The
 * icon size and each state's scaled bitmap are computed once and then reused.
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

public class TabItem extends View {
    private int normalTextColor = Color.parseColor("#b6b6b6"), selectedTextColor=Color.parseColor("#ffdb4f");
    private String normalText = "默认", selectedText = "选中";
    /**
     * Both states fall back to the same launcher icon, so without attributes a selection change
     * alters only the text and its color.
     */
    private int normalIconRes = R.drawable.ic_launcher, selectedIconRes = R.drawable.ic_launcher;
    private boolean selected = false;
    private int iconPaddingLeft = 0, iconPaddingRight = 0, iconPaddingTop = 0,iconPaddingBottom = 0;
    private int textPaddingLeft = 0, textPaddingRight = 0, textPaddingTop = 0, textPaddingBottom = 0;
    private float maxTextSize = 15;
    private boolean clickable = false;

    private Rect textBounds;
    private Paint textPaint, iconPaint;
    /**
     * Shared by both states, so a fitted size carries over when the selection switches.
     */
    private float currentTextSize;
    private String currentText;
    /**
     * 0 means not yet computed; it is set on the first draw and then used for both bitmaps.
     */
    private int iconSize = 0;
    private Bitmap normalBitmap, selectedBitmap;

    public TabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        normalTextColor=a.getColor(R.styleable.TabItem_tabItemTextColorNormal,normalTextColor);
        selectedTextColor=a.getColor(R.styleable.TabItem_tabItemTextColorSelected,selectedTextColor);
        String normalTextAttr = a.getString(R.styleable.TabItem_tabItemTextNormal);
        if (normalTextAttr != null) normalText = normalTextAttr;
        String selectedTextAttr = a.getString(R.styleable.TabItem_tabItemTextSelected);
        if (selectedTextAttr != null) selectedText = selectedTextAttr;
        normalIconRes=a.getResourceId(R.styleable.TabItem_tabItemIconNormal,normalIconRes);
        selectedIconRes=a.getResourceId(R.styleable.TabItem_tabItemIconSelected,selectedIconRes);
        // The starting selection can come from XML; select() and deselect() change it at run time.
        selected=a.getBoolean(R.styleable.TabItem_tabItemIsSelected,selected);
        clickable=a.getBoolean(R.styleable.TabItem_tabItemIsClickable, clickable);
        iconPaddingLeft=a.getDimensionPixelSize(R.styleable.TabItem_tabItemIconLeft,iconPaddingLeft);
        iconPaddingRight=a.getDimensionPixelSize(R.styleable.TabItem_tabItemIconRight,iconPaddingRight);
        iconPaddingTop=a.getDimensionPixelSize(R.styleable.TabItem_tabItemIconTop,iconPaddingTop);
        iconPaddingBottom=a.getDimensionPixelSize(R.styleable.TabItem_tabItemIconBottom,iconPaddingBottom);
        textPaddingLeft=a.getDimensionPixelSize(R.styleable.TabItem_tabItemTextLeft,textPaddingLeft);
        textPaddingRight=a.getDimensionPixelSize(R.styleable.TabItem_tabItemTextRight,textPaddingRight);
        textPaddingTop=a.getDimensionPixelSize(R.styleable.TabItem_tabItemTextTop,textPaddingTop);
        textPaddingBottom=a.getDimensionPixelSize(R.styleable.TabItem_tabItemTextBottom,textPaddingBottom);
        // In pixels; 15 is passed as the fallback to getDimensionPixelSize and fitTextSize
        // restarts from this value.
        maxTextSize=a.getDimensionPixelSize(R.styleable.TabItem_tabItemTextSize,(int)maxTextSize);
        a.recycle();

        // Measured here only for the first fit check; drawText re-measures the current text on
        // every draw.
        currentText = normalText;
        currentTextSize = maxTextSize;

        initPaints();
    }

    public TabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabItem(Context context) {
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

        measureText(textPaint, textBounds, currentText);
    }

    private void measureText(Paint paint, Rect bounds, String text) {
        paint.getTextBounds(text, 0, text.length(), bounds);
    }

    private void fitTextSize() {
        // Only overflow restarts from maxTextSize; text that fits at the paint's present size
        // keeps that size, so after a long selected label shrinks it, a shorter normal label stays
        // at the smaller size.
        if (textBounds.width() > (this.getWidth() - textPaddingLeft - textPaddingRight)
                || textBounds.height() > (this.getHeight() - textPaddingTop - textPaddingBottom)) {
            currentTextSize = maxTextSize;
            // Steps down 1 px per pass and re-measures; at size 0 it stops even if the text still
            // overflows.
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
        // Text and bounds are recomputed on each draw because the selection may have changed since
        // the last one.
        currentText = selected ? selectedText : normalText;
        measureText(textPaint, textBounds, currentText);
        fitTextSize();
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        if (selected) {
            textPaint.setColor(selectedTextColor);
            // Same placement in both branches: centered horizontally, with the baseline -ascent
            // below the text box top at height - textHeight - bottomPadding.
            canvas.drawText(selectedText, (this.getWidth() - textBounds.width()) / 2,
                    this.getHeight() - textBounds.height() - textPaddingBottom + (-fontMetrics.ascent),
                    textPaint);
        } else {
            textPaint.setColor(normalTextColor);
            canvas.drawText(normalText, (this.getWidth() - textBounds.width()) / 2,
                    this.getHeight() - textBounds.height() - textPaddingBottom + (-fontMetrics.ascent),
                    textPaint);
        }
    }

    private void drawIcon(Canvas canvas) {
        // The band above the text sets the size: a 60x100 tab with a 20 px high label and no
        // padding gets min(60, 80) = 60, using the bounds of whichever state draws first.
        if (iconSize == 0) {
            int maxHeight = this.getHeight() - textBounds.height() -
                    textPaddingBottom - textPaddingTop  - iconPaddingTop - iconPaddingBottom;
            int maxWidth = this.getWidth() - iconPaddingLeft - iconPaddingRight;
            iconSize = maxWidth < maxHeight ? maxWidth : maxHeight;
        }

        if (selected) {
            // Each state's bitmap is decoded and scaled on its first use, so the first switch to
            // selected costs one decode.
            if (selectedBitmap == null) {
                selectedBitmap = BitmapFactory.decodeResource(this.getResources(), selectedIconRes);
                selectedBitmap = scaleBitmap(selectedBitmap, iconSize, iconSize);
            }
            // Vertically centered in the band plus top padding: in the example above x is 0 and y
            // is (80 - 60) / 2 + 0 = 10.
            canvas.drawBitmap(selectedBitmap, (this.getWidth() -  iconSize) / 2,
                    (this.getHeight() - textBounds.height() - textPaddingTop - textPaddingBottom - iconPaddingTop - iconPaddingBottom - iconSize) / 2 + iconPaddingTop,
                    iconPaint);
        } else {
            if (normalBitmap == null) {
                normalBitmap = BitmapFactory.decodeResource(this.getResources(), normalIconRes);
                normalBitmap = scaleBitmap(normalBitmap, iconSize, iconSize);
            }
            canvas.drawBitmap(normalBitmap, (this.getWidth() -  iconSize) / 2,
                    (this.getHeight() - textBounds.height() - textPaddingTop - textPaddingBottom - iconPaddingTop - iconPaddingBottom - iconSize) / 2 + iconPaddingTop,
                    iconPaint);
        }

    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        // Per-axis factors stretch a non-square source to the square target size.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    public void select() {
        // Skips the redraw when already selected; postInvalidate may be called from any thread.
        if(!selected) {
            selected = true;
            this.postInvalidate();
        }
    }

    public void deselect() {
        // Like select(), it redraws only when the flag really changes.
        if (selected) {
            selected=false;
            this.postInvalidate();
        }
    }
}
