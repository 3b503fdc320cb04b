/*
 * A fixed row with a text label and a right arrow icon, built in code at construction with nothing
 * to bind. The icon is pinned to the right edge and vertically centered, and the label fills the
 * space to its left through a RelativeLayout rule that points at the icon's id.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * @描述 我的视频库
 */

public class VideoLibrary extends RelativeLayout {
    private Context context;

    private ImageView icon;
    private TextView label;

    public VideoLibrary(Context context) {
        this(context, null);
    }

    public VideoLibrary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLibrary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // 箭头符号
        icon = new ImageView(context);
        // The id lets labelParams refer to the icon through LEFT_OF; the rule needs an id to point
        // at.
        icon.setId(R.id.video_library_icon);
        // CENTER_INSIDE scales only down, so the decoded bitmap fits the x15 square without being
        // enlarged.
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.white_right_icon);
        icon.setImageBitmap(bmp);

        LayoutParams iconParams = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x15),
                context.getResources().getDimensionPixelSize(R.dimen.x15));
        iconParams.addRule(ALIGN_PARENT_RIGHT);
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.x10);
        iconParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.y5);
        iconParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.y5);
        icon.setLayoutParams(iconParams);

        // 视频库名称
        label = new TextView(context);
        label.setText("我的视频库");
        label.setTextColor(Color.parseColor("#ffffff"));
        // COMPLEX_UNIT_PX uses the dimension's pixel value as is, with no further scaling.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x13));
        label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x10),
                context.getResources().getDimensionPixelSize(R.dimen.y10),
                context.getResources().getDimensionPixelSize(R.dimen.x10),
                context.getResources().getDimensionPixelSize(R.dimen.y10));
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // A MATCH_PARENT width combined with LEFT_OF stretches the label from the left edge up to
        // the icon.
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(LEFT_OF, icon.getId());
        labelParams.addRule(CENTER_VERTICAL);
        label.setLayoutParams(labelParams);

        // RelativeLayout resolves LEFT_OF by id, so this order only sets drawing order, not
        // placement.
        addView(icon);
        addView(label);
    }
}
