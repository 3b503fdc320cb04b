/*
 * Builds, entirely in code, a vertical block telling the user they are not logged in: an icon, a
 * two-line hint and a rounded yellow login button, stacked in the order they are added. Sizes come
 * from dimension resources converted to pixels. The button's background is a GradientDrawable
 * whose corner radius is read from a dimension before it is applied. Tapping the button starts
 * LoginActivity with the context passed to the constructor.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.LoginActivity;
import com.seldevo.android.R;

// 未登录布局
public class NotLogIn extends LinearLayout {
    /**
     * Constructor context, used to build the children, read dimensions and start LoginActivity.
     */
    private Context context;
    private ImageView iconView; // 图标
    private TextView hintText; // 提示语
    private TextView loginButton; // 登录按钮

    /**
     * Opaque fill color for the login button, parsed once per instance.
     */
    private int buttonColor = Color.parseColor("#ffdb4f");
    /**
     * initViews replaces this 15 with the x5 dimension before the drawable uses it.
     */
    private int cornerRadius = 15; // 登陆按钮圆角

    private GradientDrawable buttonBackground; // 登陆按钮背景

    public NotLogIn(Context context) {
        this(context, null);
    }

    public NotLogIn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotLogIn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Set before initViews so the three children stack top to bottom.
        setOrientation(LinearLayout.VERTICAL);

        initViews();
    }

    private void initViews() {
        // 创建图标
        iconView = new ImageView(context);
        iconView.setBackgroundResource(R.drawable.no_icon);
        // Square icon: width and height both use the x100 dimension.
        LayoutParams iconLayoutParams = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.x100), context.getResources().getDimensionPixelSize(R.dimen.x100));
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconLayoutParams);

        // 创建提示语
        hintText = new TextView(context);
        // The newline splits the hint over two lines, each centred by setGravity below.
        hintText.setText("你还没有登录哦~\n赶紧登录，与好友互动起来吧");
        hintText.setTextColor(Color.parseColor("#b7b4ad"));
        LayoutParams hintLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        hintText.setLayoutParams(hintLayoutParams);
        // Horizontal padding uses the x10 dimension and vertical padding uses y10.
        hintText.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x10), context.getResources().getDimensionPixelSize(R.dimen.y10), context.getResources().getDimensionPixelSize(R.dimen.x10), context.getResources().getDimensionPixelSize(R.dimen.y10));
        hintText.setGravity(Gravity.CENTER);
        // The dimension is applied as raw pixels with no further scaling.
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x13));

        // 创建登陆按钮
        loginButton = new TextView(context);
        // Same pixel text size as the hint, taken from the x13 dimension.
        loginButton.setText("登录");
        loginButton.setTextColor(Color.parseColor("#000000"));
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x13));
        LayoutParams loginButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loginButtonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        loginButton.setLayoutParams(loginButtonLayoutParams);
        // The x40 side padding and y5 vertical padding make the button much wider than its label.
        loginButton.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x40), context.getResources().getDimensionPixelSize(R.dimen.y5), context.getResources().getDimensionPixelSize(R.dimen.x40), context.getResources().getDimensionPixelSize(R.dimen.y5));

        // 设置登录按钮背景
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.x5);
        // One drawable per instance, created here and not changed afterwards.
        buttonBackground = new GradientDrawable();
        buttonBackground.setColor(buttonColor);
        buttonBackground.setCornerRadius(cornerRadius);

        loginButton.setBackgroundDrawable(buttonBackground);

        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到登录页
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });

        // 将视图放入视图组
        this.addView(iconView);
        // addView order is the on-screen order: icon, then hint, then button.
        this.addView(hintText);
        this.addView(loginButton);
    }
}
