/*
 * FrameLayout chip standing for one theme: it keeps an id, a name and a new-theme flag, shows the
 * name in an IconTextView, and turns that view's icon tap into a delete request carrying this
 * chip.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.seldevo.android.R;

public class ThemeTagView extends FrameLayout implements IconTextView.IconClickListener {

    private Context context;
    private View rootView;
    private IconTextView textView;
    private OnDeleteListener deleteListener;

    private boolean newTheme = false;
    private Integer themeId;
    private String themeName;

    public void setOnThemeTagViewDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    //删除图标点击会触发这个接口
    @Override
    public void onIconClick() {
        // Passes this view so a shared listener can tell which tag was tapped; with no listener
        // the tap is ignored.
        if (deleteListener != null) deleteListener.onDelete(this);
    }

    //获取该tag所代表的话题id，未设置返回-1
    public Integer getThemeId() {
        if (themeId == null) {
            return -1;
        } else {
            return themeId;
        }
    }

    //获取该tag所代表的话题名称，未设置返回""
    public String getThemeName() {
        if (themeName != null) {
            return themeName;
        } else {
            return "";
        }
    }

    public boolean getIsNewTheme() {
        return newTheme;
    }

    public interface OnDeleteListener {
        void onDelete(ThemeTagView view);
    }

    /**
     * The one- and two-argument constructors reach this one with null attrs and style 0.
     */
    public ThemeTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.theme_tag_view, null);
        initViews();
        addView(rootView);
    }

    public ThemeTagView(Context context) {
        this(context, null);
    }

    public ThemeTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        textView = (IconTextView) rootView.findViewById(R.id.textView);
        textView.setOnIconTextViewIconClickListener(this);        //设置标签删除功能
    }

    //设置数据
    public void setData(boolean isNewTheme, Integer themeId, String themeName) {
        newTheme = isNewTheme;
        // A null id is stored as -1 and a null name as "", so the getters' own null checks only
        // matter before setData is first called.
        if (themeId == null) {
            this.themeId = -1;
        } else {
            this.themeId = themeId;
        }
        if (themeName == null) {
            this.themeName = "";
        } else {
            this.themeName = themeName;
        }

        // Shows the stored name, so a null name appears as empty text.
        textView.setContent(this.themeName);
    }
}
