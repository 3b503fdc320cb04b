/*
 * TextView whose colours show whether deletion is allowed. When allowed it has a yellow background
 * with black text; when not, a dark gray background with light gray text. It starts disallowed,
 * and updateStyle applies that look during construction.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DeleteVideo extends TextView{
    private boolean allowDel = false;

    private Context context;

    public DeleteVideo(Context context) {
        this(context, null);
    }

    public DeleteVideo(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        updateStyle();
    }

    private void updateStyle() {
        if(allowDel) {
            setBackgroundColor(Color.parseColor("#ffdb4f"));
            setTextColor(Color.parseColor("#000000"));
        } else {
            setBackgroundColor(Color.parseColor("#767676"));
            setTextColor(Color.parseColor("#b6b6b6"));
        }
    }


    public void setAllowDel(boolean allowDel) {
        // A repeated value is ignored, so the colours are re-applied only on a real change. The
        // branches below repeat updateStyle's colours, so the two places must stay in step.
        if(this.allowDel != allowDel) {
            this.allowDel = allowDel;
            if(this.allowDel) {
                setBackgroundColor(Color.parseColor("#ffdb4f"));
                setTextColor(Color.parseColor("#000000"));
            } else {
                setBackgroundColor(Color.parseColor("#767676"));
                setTextColor(Color.parseColor("#b6b6b6"));
            }
        }
    }

    public boolean isAllowDel() {
        return allowDel;
    }
}
