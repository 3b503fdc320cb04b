/*
 * Shows a horizontally scrolling row of round avatar images, one for each user id passed to
 * setData. setData stores the id list and the URL list, which are paired by index, then populate
 * rebuilds every avatar inside a single LinearLayout that is created on first use. Each avatar
 * keeps its own user id, and a tap passes that id to the registered listener. The avatar size and
 * four margins come from XML attributes, with the field values as fallbacks.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.quavifen.util.CircleTransform;
import com.quavifen.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAtUserList extends HorizontalScrollView {
    private final String logTag = "HorizontalAtUserList";
    private Context context;//上下文对象
    /**
     * Created lazily by the first non-empty populate and added as this scroll view's only child,
     * since a HorizontalScrollView holds one child.
     */
    private LinearLayout container;//子项的容器
    private int backgroundColor = Color.parseColor("#00000000");

    /**
     * Paired by index with avatarUrls: populate reads avatarUrls.get(i) for each i of userIds, so
     * the URL list must be at least as long as the id list.
     */
    private List<Integer> userIds =  new ArrayList<>();//用户Id列表
    private List<String> avatarUrls =  new ArrayList<>();//用户头像地址列表

    /**
     * Used for both the width and the height of each avatar, in pixels.
     */
    private int avatarSize = 15;//用户头像的宽高大小
    private int marginLeft = 0;//用户头像距离左边间距
    private int marginRight = 0;//用户头像距离右边间距
    private int marginTop = 0;//用户头像距离上边间距
    private int marginBottom = 0;//用户头像距离下边间距

    private final int placeholderRes = R.drawable.user_default;//默认图片
    private final int errorRes = R.drawable.user_default;//加载失败图片

    private Integer screenWidth;//屏幕宽度，单位px
    private OnAtUserItemClickListener listener;//监听器对象

    /**
     * 定义数据项目中用户头像的点击事件接口类
     */
    public interface OnAtUserItemClickListener {
        void onAtUserItemClick(Integer atUserId);
    }

    public HorizontalAtUserList(Context context) {
        this(context, null);
    }

    public HorizontalAtUserList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalAtUserList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        //获取属性包里面的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalAtUserList);
        // Each fallback is the field's current default.
        this.avatarSize = typedArray.getDimensionPixelSize(R.styleable.HorizontalAtUserList_avatarSize, avatarSize);
        this.marginLeft = typedArray.getDimensionPixelSize(R.styleable.HorizontalAtUserList_avatarLeft, marginLeft);
        this.marginRight = typedArray.getDimensionPixelSize(R.styleable.HorizontalAtUserList_avatarRight, marginRight);
        this.marginTop = typedArray.getDimensionPixelSize(R.styleable.HorizontalAtUserList_avatarTop, marginTop);
        this.marginBottom = typedArray.getDimensionPixelSize(R.styleable.HorizontalAtUserList_avatarBottom, marginBottom);
        // Recycled once all five values have been read; the TypedArray must not be used after
        // this.
        typedArray.recycle();

        //设置HorizontalScrollView的背景色
        setBackgroundColor(backgroundColor);
    }

    //设置数据
    public void setData(List<Integer> userIds, List<String> avatarUrls) {
        // Only userIds is checked for null. Both lists are kept by reference, so later changes
        // made by the caller show up at the next populate.
        if (userIds != null) {
            this.userIds = userIds;
            this.avatarUrls=avatarUrls;
            populate();
        } else {
            Logger.logVerbose(logTag, "函数setMenuAll（List<String> contents）的参数不能为null");
        }
    }

    //查看内容是否为空
    public boolean hasItems() {
        // Counts the avatar views on screen, not the stored ids, so it stays false until a
        // non-empty populate has run.
        if (container == null) {
            return false;
        } else if (container.getChildCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 before the container exists; after that it is the number of avatars built by the
     * last populate.
     */
    public int getDataCount(){
        if(container==null){
            return 0;
        }else{
            return container.getChildCount();
        }
    }

    //填充数据
    private void populate() {
        if (screenWidth == null) {
            screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        }

        // An empty list only clears the avatars shown before.
        if (userIds == null || userIds.size() == 0) {
            // Nothing to clear if no avatars were ever shown, because the container is created
            // only for non-empty data.
            if (container != null) container.removeAllViews();
            Logger.logVerbose(logTag, "请添加选项标题内容");
            return;
        }
        //如果容器对象不存在，就初始化容器对象
        if (container == null) {
            // FrameLayout params are used because the parent is this HorizontalScrollView, which
            // is a FrameLayout.
            container = new LinearLayout(context);
            container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.HORIZONTAL);
            addView(container);
        }

        //用条目View填充容器
        container.removeAllViews();
        // The loop runs after removeAllViews, so each call replaces the whole row; for example,
        // three ids give exactly three avatars.
        for (int i = 0; i < userIds.size(); i++) {
            // Declared final so that the click listener below can read this view's id.
            final AtUserAvatarView avatar = new AtUserAvatarView(context);
            //把用户id放置到控件中
            avatar.setUserId(userIds.get(i));

            ///设置头像的属性
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            // Each avatar is a square of avatarSize pixels, centred vertically, and the same
            // margins are used on every side of every avatar.
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.leftMargin = marginLeft;
            layoutParams.rightMargin = marginRight;
            layoutParams.topMargin = marginTop;
            layoutParams.bottomMargin = marginBottom;
            avatar.setLayoutParams(layoutParams);

            // Loads the i-th URL with a tenth-size thumbnail first, centre-crops it and then makes
            // it circular; the user_default drawable is shown while loading and on failure.
            Glide.with(context)
                    .load(avatarUrls.get(i))
                    .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().centerCrop().placeholder(placeholderRes).error(errorRes).transform(new CircleTransform(context)))
                    .thumbnail(0.1f)
                    .into(avatar);

            //条目点击事件
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the id when the tap happens, so a missing id is reported as -1
                        // rather than null.
                        listener.onAtUserItemClick(avatar.getUserId());
                    }
                }
            });

            container.addView(avatar);
        }
    }

    //设置监听
    public void setOnAtUserItemClickListener(OnAtUserItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * An ImageView that carries the user id of the avatar it shows.
     */
    public class AtUserAvatarView extends ImageView{

        private Integer userId;

        public void setUserId(Integer userId){
            this.userId=userId;
        }

        public Integer getUserId(){
            // A null id is returned as -1, so callers never receive null.
            if(userId==null){
                return -1;
            }else{
                return userId;
            }
        }

        public AtUserAvatarView(Context context) {
            this(context, null);
        }

        public AtUserAvatarView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AtUserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
