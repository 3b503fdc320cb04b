/*
 * Compound like counter: an icon above or beside a number, built from the GiveALike styleable
 * attributes (liked and unliked icon ids, initial count and orientation). The constructor sets
 * defaults, reads the attributes and inflates give_a_like through initViews. It then rewrites the
 * icon and number layout params for the chosen orientation. The state is liked plus count:
 * setLiked replaces both, while toggleLike flips liked and moves count by one. Each icon bitmap is
 * decoded on first need, cached in likedBitmap or unlikedBitmap, and reused by setLiked,
 * toggleLike and initViews.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
 * 点赞widget
 */
public class GiveALike extends FrameLayout{
    private TextView numView;
    private ImageView iconView;
    private LinearLayout container;
    private boolean horizontal;
    private int likedIconResId;
    private int unlikedIconResId;
    private int count;
    private boolean liked;
    private Context context;
    private Bitmap likedBitmap, unlikedBitmap;
    private View rootView;
    public GiveALike(Context context) {
        this(context, null);
    }

    public GiveALike(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiveALike(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // liked is not read from XML, so initViews always starts by showing the unliked icon.
        this.liked = false;
        this.likedIconResId = R.drawable.ic_launcher;
        this.unlikedIconResId = R.drawable.ic_launcher;
        this.count = 0;
        this.horizontal = false;
        this.context = context;

        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.GiveALike);
        // 点赞图标
        likedIconResId = typedArray.getResourceId(R.styleable.GiveALike_likeActiveIcon, likedIconResId);
        // 取消图标
        unlikedIconResId = typedArray.getResourceId(R.styleable.GiveALike_likeInactiveIcon, unlikedIconResId);
        // 点赞数---默认为0
        count = typedArray.getInt(R.styleable.GiveALike_likeCount, count);
        // 填充方向---默认垂直
        horizontal = typedArray.getBoolean(R.styleable.GiveALike_likeHorizontal, horizontal);
        // Recycled once all four values are copied, which must happen before initViews reads them.
        typedArray.recycle();
        // 初始化widget
        initViews();

        // The icon becomes an x20 square and the number wraps its content, both centred on the
        // cross axis. A horizontal row centres them vertically, and a vertical column centres them
        // horizontally.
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
            numView.setLayoutParams(layoutParams_text);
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
            numView.setLayoutParams(layoutParams_text);
        }
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * 设置点赞状态与点赞数
     */
    public void setLiked(boolean liked, int count) {
        // Both values are taken exactly as given, with no clamping of count.
        this.liked = liked;
        this.count = count;
        if(liked){
            if(likedBitmap == null) {
                likedBitmap = BitmapFactory.decodeResource(context.getResources(), likedIconResId);
            }
            iconView.setImageBitmap(likedBitmap);
        }else {
            if(unlikedBitmap == null) {
                unlikedBitmap = BitmapFactory.decodeResource(context.getResources(), unlikedIconResId);
            }
            iconView.setImageBitmap(unlikedBitmap);
        }
        // The text is set from the count just stored, so a count of 12 shows as "12".
        numView.setText(count+"");
    }
    /**
     * 切换点赞状态
     */
    public void toggleLike(){
        if(liked){
            liked = false;
            // Only a positive count is decremented, so unliking at 0 leaves 0, and a negative
            // count set through setLiked stays as it is.
            if(count > 0){
                count --;
            }
            numView.setText(count+"");

            if(unlikedBitmap == null) {
                unlikedBitmap = BitmapFactory.decodeResource(context.getResources(), unlikedIconResId);
            }
            iconView.setImageBitmap(unlikedBitmap);
        }else{
            liked = true;
            // Liking always adds one, so an unliked count of 4 becomes liked with 5.
            count ++;
            numView.setText(count+"");

            if(likedBitmap == null) {
                likedBitmap = BitmapFactory.decodeResource(context.getResources(), likedIconResId);
            }
            iconView.setImageBitmap(likedBitmap);
        }
    }

    /**
     * 载入布局
     * 获取组件对象
     * 加载xml中的资源
     */
    private void initViews() {
        // Inflating with a null parent drops the root's XML layout params, and addView attaches it
        // with default FrameLayout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.give_a_like, null);
        iconView = rootView.findViewById(R.id.icon);
        numView = rootView.findViewById(R.id.num);
        container = rootView.findViewById(R.id.layout);
        addView(rootView);
        // Uses the same lazy decode as setLiked, showing the state and count that the constructor
        // settled before this call.
        if(liked){
            if(likedBitmap == null) {
                likedBitmap = BitmapFactory.decodeResource(context.getResources(), likedIconResId);
            }
            iconView.setImageBitmap(likedBitmap);
        }else {
            if(unlikedBitmap == null) {
                unlikedBitmap = BitmapFactory.decodeResource(context.getResources(), unlikedIconResId);
            }
            iconView.setImageBitmap(unlikedBitmap);
        }
        numView.setText(count+"");

    }
}
