/*
 * Compound view that shows an icon above or beside a caption, set up from XML attributes. The
 * constructor reads the icon resource, the orientation flag and the caption from the
 * CommentAndForwarding styleable. If they are absent it falls back to ic_launcher, vertical and
 * empty text. It then inflates the layout through initViews and replaces the icon and caption
 * layout params to suit the orientation. The attributes must be read before initViews runs,
 * because that method decodes the icon and sets the text from those fields.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * 评论与转发widget
 */
public class CommentAndForwarding extends FrameLayout{
    private boolean horizontal;
    private LinearLayout container;
    private ImageView iconView;
    private TextView contentTextView;
    private int iconResId;
    private String text;
    private Context context;
    private View rootView;
    public CommentAndForwarding(Context context) {
        this(context, null);
    }

    public CommentAndForwarding(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentAndForwarding(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.iconResId = R.drawable.ic_launcher;
        this.text = "";
        this.horizontal = false;
        this.context = context;

        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.CommentAndForwarding);
        // 获取图片资源id
        iconResId = typedArray.getResourceId(R.styleable.CommentAndForwarding_forwardingIcon, iconResId);
        // 获取填充方向
        horizontal = typedArray.getBoolean(R.styleable.CommentAndForwarding_forwardingIsHorizontal, horizontal);
        // 获取说明信息
        text = typedArray.getString(R.styleable.CommentAndForwarding_forwardingText);
        if(text == null) {
            text = "";
        }
        // The array is recycled once the three values are copied into fields, so it must not be
        // read after this point.
        typedArray.recycle();
        // 初始化widget
        initViews();

        // A horizontal row centres both children vertically, and a vertical column centres them
        // horizontally. In both cases the icon is forced to an x20 square and the text wraps its
        // content, overriding whatever the inflated XML set.
        if(horizontal) {
            container.setOrientation(LinearLayout.HORIZONTAL);

            // 重新设置icon的布局
            LinearLayout.LayoutParams layoutParams_icon = new LinearLayout.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.x20), this.context.getResources().getDimensionPixelSize(R.dimen.x20));
            // 垂直方向居中
            layoutParams_icon.gravity = Gravity.CENTER_VERTICAL;
            iconView.setLayoutParams(layoutParams_icon);

            LinearLayout.LayoutParams layoutParams_text = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 垂直方向居中
            layoutParams_text.gravity = Gravity.CENTER_VERTICAL;
            contentTextView.setLayoutParams(layoutParams_text);
        } else {
            container.setOrientation(LinearLayout.VERTICAL);


            // 重新设置icon的布局
            LinearLayout.LayoutParams layoutParams_icon = new LinearLayout.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.x20), this.context.getResources().getDimensionPixelSize(R.dimen.x20));
            // 水平方向居中
            layoutParams_icon.gravity = Gravity.CENTER_HORIZONTAL;
            iconView.setLayoutParams(layoutParams_icon);

            LinearLayout.LayoutParams layoutParams_text = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 水平方向居中
            layoutParams_text.gravity = Gravity.CENTER_HORIZONTAL;
            contentTextView.setLayoutParams(layoutParams_text);
        }
    }

    /**
     * 载入布局
     * 获取组件对象
     * 加载xml中的资源
     */
    private void initViews() {
        // Inflating with a null parent drops the root's own XML layout params. addView then
        // attaches the root with default FrameLayout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.comment_and_forwarding, null);
        iconView = rootView.findViewById(R.id.icon);
        contentTextView = rootView.findViewById(R.id.textView);
        container = rootView.findViewById(R.id.layout);
        addView(rootView);
        // The bitmap is decoded synchronously from the resource id settled in the constructor, so
        // that id must be final by the time this runs.
        iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), iconResId));
        contentTextView.setText(text);

    }
}
