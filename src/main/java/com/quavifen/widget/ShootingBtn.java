/*
 * A touch button that swaps between two icons and reports the start and end of a press through
 * ShootingBtnListener. onTouchEvent flips the shared pressed flag, requests a redraw and calls the
 * listener; onDraw then picks the bitmap for that flag. press() and release() change the flag and
 * the icon without calling the listener.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seldevo.android.R;
import com.quavifen.util.Logger;

public class ShootingBtn extends View {
    private int normalIconRes = R.drawable.shooting;
    private int pressedIconRes =R.drawable.shootinging;
    private Bitmap normalBitmap, pressedBitmap;
    private Paint paint;
    private ShootingBtnListener listener;

    /**
     * Shared by the touch handling, press(), release() and onDraw; it decides which bitmap is
     * drawn.
     */
    private  boolean pressed = false;

    public interface ShootingBtnListener {
        public void onShootingStart();
        public void onShootingEnd();
    }
    public void setOnShootingBtnTouchListener(ShootingBtnListener listener) {
        this.listener = listener;
    }

    public ShootingBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public ShootingBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShootingBtn(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The icon is a centered square of the smaller side: a 100x80 view draws an 80x80 bitmap
        // at (10, 0).
        int bitmapWidth = this.getWidth() < this.getHeight() ? this.getWidth() : this.getHeight();
        if (pressed) {
            // Each state's bitmap is decoded and scaled on its first draw and reused after that.
            if (pressedBitmap == null) {
                pressedBitmap = BitmapFactory.decodeResource(this.getResources(), pressedIconRes);
                pressedBitmap = scaleBitmap(pressedBitmap, bitmapWidth, bitmapWidth);
            }
            canvas.drawBitmap(pressedBitmap,
                    (this.getWidth() -  bitmapWidth) / 2, (this.getHeight() - bitmapWidth) / 2, paint);
        } else {
            if (normalBitmap == null) {
                normalBitmap = BitmapFactory.decodeResource(this.getResources(), normalIconRes);
                normalBitmap = scaleBitmap(normalBitmap, bitmapWidth, bitmapWidth);
            }
            canvas.drawBitmap(normalBitmap,
                    (this.getWidth() -  bitmapWidth) / 2, (this.getHeight() - bitmapWidth) / 2, paint);
        }
    }

    public void press() {
        pressed = true;
        // postInvalidate may be called from any thread; the redraw runs later on the UI thread.
        this.postInvalidate();
    }

    public void release() {
        pressed = false;
        this.postInvalidate();
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.logVerbose("ShootingBtn", "ACTION_DOWN");
                // A down while already pressed, for example after press(), ends the press instead
                // of starting one.
                if (!pressed) {
                    pressed = true;
                    this.postInvalidate();
                    if (listener != null) listener.onShootingStart();
                } else {
                    pressed = false;
                    this.postInvalidate();
                    if (listener != null) listener.onShootingEnd();

                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.logVerbose("ShootingBtn", "ACTION_UP");
                // Ends only a press that is still active, so an up after a down that already ended
                // it sends no second onShootingEnd.
                if (pressed) {
                    pressed = false;
                    this.postInvalidate();
                    if (listener != null) listener.onShootingEnd();
                }
                break;
        }
        // Every event is consumed, which keeps ACTION_UP arriving after ACTION_DOWN; other actions
        // are ignored.
        return true;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
