/*
 * Shows "@name" in an IconTextView inflated from theme_tag_view, and keeps the user id. A click on
 * the icon reaches onIconClick, which passes this view to the delete listener so the parent can
 * remove it.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.seldevo.android.R;

/**
 * @user tag with a delete icon, the twin of ThemeTagView. Icon clicks reach
 * OnAtUserTagDeleteListener along with this view. The view's tag is left to its parent layout.
 */
public class AtUserTagView extends FrameLayout implements IconTextView.IconClickListener {

    private Context context;
    private View rootView;
    private IconTextView textView;
    private OnAtUserTagDeleteListener deleteListener;

    /**
     * Stays null until setUser, which getUserId maps to -1.
     */
    private Integer userId;

    public void setOnAtUserTagViewDeleteListener(OnAtUserTagDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    //删除图标点击会触发这个接口
    @Override
    public void onIconClick() {
        if (deleteListener != null) deleteListener.onTagDeleted(this);
    }

    //获取该tag所代表的用户id，未设置返回-1
    public Integer getUserId() {
        if (userId == null) {
            return -1;
        } else {
            return userId;
        }
    }

    public interface OnAtUserTagDeleteListener {
        void onTagDeleted(AtUserTagView view);
    }

    public AtUserTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflated with no parent, then added as this FrameLayout's only child.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.theme_tag_view, null);
        // Must run before setUser, because textView is looked up here.
        initViews();
        addView(rootView);
    }

    public AtUserTagView(Context context) {
        // Both shorter constructors chain down to the three-argument one.
        this(context, null);
    }

    public AtUserTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        textView = (IconTextView) rootView.findViewById(R.id.textView);
        // Registering this view as the icon listener is what routes icon clicks to onIconClick.
        textView.setOnIconTextViewIconClickListener(this);        //设置标签删除功能
    }

    //设置数据
    public void setUser(Integer userId, String userName) {
        this.userId = userId;
        // A null name shows as just "@".
        textView.setContent("@" + (userName == null ? "" : userName));
    }
}
