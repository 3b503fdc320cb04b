/*
 * Styles this label by the content of a linked CommentEditText: a grey look while no field is
 * linked or its text is empty, and a yellow look with black text once the field holds text. Both
 * looks are rounded GradientDrawables built on first use and reused. The constructor applies the
 * style before any field is linked, so the label starts grey; setCommentEditText then adds a
 * TextWatcher that restyles on each change to the field's text.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seldevo.android.R;

public class PublishedComment extends TextView {
    /**
     * Linked field; the watcher reads its current text rather than the CharSequence it is passed.
     */
    private CommentEditText editText;
    private Context context;

    private int activeBackgroundColor = Color.parseColor("#ffdb4f");
    private int activeTextColor = Color.parseColor("#000000");
    private int inactiveBackgroundColor = Color.parseColor("#4d4d4d");
    private int inactiveTextColor = Color.parseColor("#b6b6b6");
    /**
     * updateStyle replaces this with the x20 dimension before any drawable is built.
     */
    private int cornerRadius = 15;

    private GradientDrawable activeBackground;
    private GradientDrawable inactiveBackground;

    public PublishedComment(Context context) {
        this(context, null);
    }

    public PublishedComment(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishedComment(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        updateStyle();
    }

    private void updateStyle() {
        // Runs first so every drawable created afterwards gets the x20 radius.
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.x20);
        // updateStyle is only called from the constructor, where editText is still null, so this
        // is the branch that runs.
        if (editText == null) {
            if (inactiveBackground == null) {
                inactiveBackground = new GradientDrawable();
                inactiveBackground.setColor(inactiveBackgroundColor);
                inactiveBackground.setCornerRadius(cornerRadius);
            }

            this.setBackgroundDrawable(inactiveBackground);
            this.setTextColor(inactiveTextColor);
        } else {
            // Emptiness is checked with equals(""), so text made only of spaces counts as
            // non-empty and gets the active look.
            if (editText.getText().toString().equals("")) {
                if (inactiveBackground == null) {
                    inactiveBackground = new GradientDrawable();
                    inactiveBackground.setColor(inactiveBackgroundColor);
                    inactiveBackground.setCornerRadius(cornerRadius);
                }

                this.setBackgroundDrawable(inactiveBackground);
                this.setTextColor(inactiveTextColor);
            } else {
                if (activeBackground == null) {
                    activeBackground = new GradientDrawable();
                    activeBackground.setColor(activeBackgroundColor);
                    activeBackground.setCornerRadius(cornerRadius);
                }

                this.setBackgroundDrawable(activeBackground);
                this.setTextColor(activeTextColor);
            }
        }
    }

    // 设置EditText对象
    public void setCommentEditText(CommentEditText editText) {
        // Linking does not restyle at once; the look changes on the field's next text change.
        this.editText = editText;
        if (this.editText != null) {
            // Each call adds another watcher to the given field, and watchers added by earlier
            // calls stay registered.
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every edit; e.g. typing the first character switches to the active
                    // drawable, and deleting the last one switches back.
                    if (PublishedComment.this.editText.getText().toString().equals("")) {
                        if (inactiveBackground == null) {
                            inactiveBackground = new GradientDrawable();
                            inactiveBackground.setColor(inactiveBackgroundColor);
                            inactiveBackground.setCornerRadius(cornerRadius);
                        }

                        PublishedComment.this.setBackgroundDrawable(inactiveBackground);
                        PublishedComment.this.setTextColor(inactiveTextColor);
                    } else {
                        if (activeBackground == null) {
                            activeBackground = new GradientDrawable();
                            activeBackground.setColor(activeBackgroundColor);
                            activeBackground.setCornerRadius(cornerRadius);
                        }

                        PublishedComment.this.setBackgroundDrawable(activeBackground);
                        PublishedComment.this.setTextColor(activeTextColor);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
