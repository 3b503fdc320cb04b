/*
 * Vertical tab item made of a single-line title with a thin indicator bar beneath it, both built
 * in code by the constructors. A global-layout listener keeps the bar as wide as the title's text
 * area after each layout. select and deselect change the title colour and the bar colour together,
 * and setText resets the bar to the unselected colour.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;

public class TabTextView extends LinearLayout {
    /**
     * initViews replaces this with the x18 dimension in pixels, which is why setTextSize uses
     * pixel units.
     */
    private float textSize = 10f;
    /**
     * The unselected bar colour is fully transparent, so an unselected tab shows no bar.
     */
    private int textColor = Color.parseColor("#ffffff"),
            selectedTextColor = Color.parseColor("#ffdb4f"),
            unselectedBgColor = Color.parseColor("#00000000"),
            selectedBgColor = Color.parseColor("#ffdb4f");
    private Context context;
    private TextView titleView;
    private View indicator;
    private boolean selected = false;

    public TabTextView(Context context) {
        this(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        textSize = context.getResources().getDimensionPixelSize(R.dimen.x18);
        titleView = new TextView(context);
        LayoutParams titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleLayoutParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x20), context.getResources().getDimensionPixelSize(R.dimen.y5), context.getResources().getDimensionPixelSize(R.dimen.x20), context.getResources().getDimensionPixelSize(R.dimen.y5));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        indicator = new View(context);
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LayoutParams indicatorParams;
                // The title width is only known after layout, so the bar is sized here. A title
                // 120 px wide with 20 px padding on each side gives a bar 80 px wide and y2 high.
                indicatorParams = new LayoutParams(titleView.getWidth() - titleView.getPaddingLeft() - titleView.getPaddingRight(), context.getResources().getDimensionPixelSize(R.dimen.y2));
                indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Layout params are set only when the width changes, because setting them on every
                // pass would request a new layout and fire this listener again.
                if (indicator.getWidth() != indicatorParams.width) {
                    indicator.setLayoutParams(indicatorParams);
                }
            }
        });
        addView(titleView);
        addView(indicator);
    }

    public void setText(String title) {
        // A null title becomes an empty one.
        if (title == null) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
        // Only the bar is reset; the title colour stays as select or deselect last set it.
        indicator.setBackgroundColor(unselectedBgColor);
    }

    public void select() {
        selected = true;
        titleView.setTextColor(selectedTextColor);
        indicator.setBackgroundColor(selectedBgColor);
    }

    public void deselect() {
        selected = false;
        titleView.setTextColor(textColor);
        indicator.setBackgroundColor(unselectedBgColor);
    }
}
