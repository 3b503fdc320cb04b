/*
 * A TextView that draws its text fake-bold by setting a flag on its paint during construction, so
 * even typefaces without a bold face render thicker.
 */
package com.quavifen.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {
    public BoldTextView(Context context) {
        this(context, null);
    }

    public BoldTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyBoldStyle();
    }

    private void applyBoldStyle() {
        // This sets a flag on the view's own paint that thickens the strokes; the typeface and its
        // style stay unchanged.
        getPaint().setFakeBoldText(true);
    }
}
