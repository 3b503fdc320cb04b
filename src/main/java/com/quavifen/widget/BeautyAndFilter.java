/*
 * A vertical icon-over-label toggle used for beauty, filter or camera-switch controls. Icons,
 * labels, text colour and size come from the BeautyAndFilter styleable attributes. On each click
 * every registered listener is told about the change, based on the state before the click. Then
 * selected flips and the icon and label switch. Each state's bitmap is decoded only when its
 * cached field is still null and is kept afterwards.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * 美化和滤镜切换显示标签
 *
 */
public class BeautyAndFilter extends LinearLayout {
    private final String TAG = "BeautyAndFilter";
    // "关闭"或"开启"时的提示图标
    private int normalIconRes = R.drawable.ic_launcher;
    private int selectedIconRes = R.drawable.ic_launcher;
    // "关闭"或"开启"时的提示文字
    private String normalText;
    private String selectedText;
    // 文字颜色
    private int textColor = Color.parseColor("#ffffff");
    // 背景颜色
    private int backgroundColor = Color.parseColor("#ffffff");
    // 文字大小
    private float textSize = 10;// 单位px
    private ImageView imageView;
    private TextView textView;
    /**
     * Only the click handler changes this, so every instance starts in the normal state.
     */
    private boolean selected = false;// 美化默认情况是关闭状态
    private Context context;
    /**
     * Decoded on first use and kept for the view's lifetime.
     */
    private Bitmap normalBitmap, selectedBitmap;// 缓存图标的Bitmap
    private BeautyAndFilter.BeautyClickListener beautyListener;
    private BeautyAndFilter.FilterClickListener filterListener;
    private BeautyAndFilter.CameraSwitchListener cameraSwitchListener;

    public void setOnBeautyClickListener(BeautyAndFilter.BeautyClickListener listener) {
        this.beautyListener = listener;
    }

    public void setOnFilterClickListener(BeautyAndFilter.FilterClickListener listener) {
        this.filterListener = listener;
    }

    public void setOnCameraSwitchingListener(BeautyAndFilter.CameraSwitchListener listener) {
        this.cameraSwitchListener = listener;
    }

    public interface BeautyClickListener {
        void onBeautyEnabled();

        void onBeautyDisabled();
    }

    public interface FilterClickListener {
        void onFilterEnabled();

        void onFilterDisabled();
    }

    public interface CameraSwitchListener {
        void onCameraSwitchOff();

        void onCameraSwitchOn();
    }

    public BeautyAndFilter(Context context) {
        this(context, null);
    }

    public BeautyAndFilter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyAndFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        this.setOrientation(LinearLayout.VERTICAL);
        // When the view is inflated as a child, the parent's addView replaces these params with
        // its own.
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.BeautyAndFilter);
        normalIconRes = typedArray.getResourceId(R.styleable.BeautyAndFilter_beautyIconNormal, normalIconRes);
        selectedIconRes = typedArray.getResourceId(R.styleable.BeautyAndFilter_beautyIconSelected, selectedIconRes);
        // 读取字符串
        normalText = typedArray.getString(R.styleable.BeautyAndFilter_beautyTextNormal);
        selectedText = typedArray.getString(R.styleable.BeautyAndFilter_beautyTextSelected);
        textColor = typedArray.getColor(R.styleable.BeautyAndFilter_beautyTextColor, textColor);
        backgroundColor = typedArray.getColor(R.styleable.BeautyAndFilter_beautyBackgroundColor, backgroundColor);
        // The dimension is converted to pixels and truncated to an int.
        textSize = typedArray.getDimensionPixelSize(R.styleable.BeautyAndFilter_beautyTextSize, (int) textSize);

        // getString returns null when the attribute is absent. Both labels are replaced with "" so
        // setText never receives null.
        if (normalText == null) {
            normalText = "";
        }
        if (selectedText == null) {
            selectedText = "";
        }

        // Recycled only after every attribute has been read.
        typedArray.recycle();

        initViews();

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // All three listeners may be set and each is called. They see the old state:
                // selected true gives Disabled/Off, false gives Enabled/On.
                if (beautyListener != null) {
                    // 美化是否显示页通过selected来判断，如果selected为true则表示当前显示的是"开启"的界面
                    if (selected)
                        beautyListener.onBeautyDisabled();
                    else
                        beautyListener.onBeautyEnabled();
                }

                if (filterListener != null) {
                    if (selected)
                        filterListener.onFilterDisabled();
                    else
                        filterListener.onFilterEnabled();
                }

                if (cameraSwitchListener != null) {
                    if (selected) {
                        cameraSwitchListener.onCameraSwitchOff();
                    } else {
                        cameraSwitchListener.onCameraSwitchOn();
                    }
                }

                // 开启"美化" 或者"关闭" 美化，使用的是同一个Button显示内容切换的方式
                if (selected) {
                    selected = false;

                    if (normalBitmap == null) {
                        normalBitmap = BitmapFactory.decodeResource(BeautyAndFilter.this.context.getResources(), normalIconRes);
                    }
                    imageView.setImageBitmap(normalBitmap);
                    textView.setText(normalText);
                } else {
                    selected = true;

                    if (selectedBitmap == null) {
                        selectedBitmap = BitmapFactory.decodeResource(BeautyAndFilter.this.context.getResources(), selectedIconRes);
                    }
                    imageView.setImageBitmap(selectedBitmap);
                    textView.setText(selectedText);
                }
            }
        });
    }

    private void initViews() {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is an x20 square with x20 margins on its left and right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x20),
                context.getResources().getDimensionPixelSize(R.dimen.x20));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.x20);
        layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.x20);
        imageView.setLayoutParams(layoutParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x20), context.getResources().getDimensionPixelSize(R.dimen.y5),
                context.getResources().getDimensionPixelSize(R.dimen.x20), context.getResources().getDimensionPixelSize(R.dimen.y5));
        textView.setLayoutParams(textLayoutParams);

        // 加上这两个控件，否则无法显示
        this.addView(imageView);
        this.addView(textView);
        textView.setTextColor(textColor);
        // initViews runs only from the constructor, where selected is still false, so the normal
        // branch runs.
        if (selected) {
            if (selectedBitmap == null) {
                selectedBitmap = BitmapFactory.decodeResource(BeautyAndFilter.this.context.getResources(), selectedIconRes);
            }
            imageView.setImageBitmap(selectedBitmap);
            textView.setText(selectedText);
        } else {
            if (normalBitmap == null) {
                normalBitmap = BitmapFactory.decodeResource(BeautyAndFilter.this.context.getResources(), normalIconRes);
            }
            imageView.setImageBitmap(normalBitmap);
            textView.setText(normalText);
        }
    }

    /**
     * 判断美化是否开启
     *
     * @return 返回 true 为美化开启
     */
    @Override
    public boolean isSelected() {
        return selected;
    }
}
