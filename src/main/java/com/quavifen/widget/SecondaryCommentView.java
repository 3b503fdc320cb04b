/*
 * FrameLayout that inflates a comment row and fills its number, name, time and content text views.
 * setData shows the values and keeps the number as position, which offsetPosition later shifts and
 * redraws.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.util.Logger;

public class SecondaryCommentView extends FrameLayout {

    private Context context;
    private View rootView;
    private TextView numView, nameView, timeView, contentView;
    private int primaryColor = Color.parseColor("#2983f2");
    private int secondaryColor = Color.parseColor("#8e8e8e");
    private int textColor = Color.parseColor("#353535");
    private int position;

    public SecondaryCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflated with a null parent and then added, so the layout root's own params are not
        // applied.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.secondary_comment, null);
        addView(rootView);
        initViews();
    }

    public SecondaryCommentView(Context context) {
        // The shorter constructors pass null attrs and style 0 to the three-argument one.
        this(context, null);
    }

    public SecondaryCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        numView = (TextView) rootView.findViewById(R.id.num);
        nameView = (TextView) rootView.findViewById(R.id.name);
        timeView = (TextView) rootView.findViewById(R.id.time);
        contentView = (TextView) rootView.findViewById(R.id.content);

        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * num is also kept as position so that offsetPosition can shift the shown number later. Null
     * strings show as empty text.
     */
    public void setData(int num, String name, String time, String content) {
        position = num;
        // Appending "" makes a String, so setText shows the digits instead of treating num as a
        // resource id.
        numView.setText(num + "");

        if (name == null) {
            nameView.setText("");
        } else {
            nameView.setText(name);
        }

        if (time == null) {
            timeView.setText("");
        } else {
            timeView.setText(time);
        }

        if (content == null) {
            contentView.setText("");
        } else {
            contentView.setText(content);
        }

    }

    /**
     * Adds to the stored position, not to the shown text: after setData(3, ...), offsets of 2 and
     * then -1 show 5 and then 4.
     */
    public void offsetPosition(int add) {
        // Logs the old position and the offset under the fixed tag "TAG" before the position
        // changes.
        Logger.logInfo("TAG", "position:" + position + ",add:" + add);
        position += add;
        numView.setText(position + "");
    }
}
