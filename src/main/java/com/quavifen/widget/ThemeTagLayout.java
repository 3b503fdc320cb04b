/*
 * Lays out theme tag views left to right, wrapping to a new row when a tag would pass the inner
 * width, and reports which tags are existing themes and which are new. onMeasure computes each
 * visible child's bounds and stores them in the child's tag as a LayoutBounds, and onLayout reads
 * them back, so measure must run before layout and children cannot use their tag for anything
 * else. Tags are added singly or as a batch that replaces all children. Each tag gets this layout
 * as its delete listener, so deleting a tag removes its view.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.seldevo.android.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeTagLayout extends ViewGroup implements ThemeTagView.OnDeleteListener{
    private Context context;
    /**
     * Spacing in pixels is added after every tag on its right and below it, including the last tag
     * of a row.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * One shared params object is passed to every addView, so each tag starts at WRAP_CONTENT with
     * zero margins.
     */
    private MarginLayoutParams defaultLayoutParams;// 默认布局
    /**
     * Ids of tags not marked new, joined by commas. A comma is written after child i whenever an
     * id has been written and child i + 1 is not new. Example: two existing tags with ids 3 and 5
     * give "3,5".
     */
    public String getExistingThemeIds() {
        int childCount = this.getChildCount();

        if (childCount == 0) {
            return "";
        }

        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < childCount; i++) {
            if (this.getChildAt(i) instanceof ThemeTagView && !((ThemeTagView)this.getChildAt(i)).getIsNewTheme()) {
                ids.append(((ThemeTagView)this.getChildAt(i)).getThemeId());
            }
            // The comma test looks one child ahead, and an empty buffer blocks leading commas:
            // existing 3, new, existing 5 gives "3" at i=0, the comma at i=1, and "5" at i=2, so
            // "3,5".
            if (i < childCount - 1 && ids.length() > 0) {
                if (!((ThemeTagView)this.getChildAt(i + 1)).getIsNewTheme()) {
                    ids.append(",");
                }
            }
        }
        return ids.toString();
    }

    /**
     * Names of tags marked new, in child order; children that are not ThemeTagView are skipped,
     * and a fresh list is returned even when there are none.
     */
    public List<String> getNewThemeNames() {
        int childCount = this.getChildCount();

        if (childCount == 0) {
            return new ArrayList<String>();
        }

        List<String> names = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            if (!(this.getChildAt(i) instanceof ThemeTagView)) {
                continue;
            }
            if (((ThemeTagView)this.getChildAt(i)).getIsNewTheme()) {
                names.add(((ThemeTagView)this.getChildAt(i)).getThemeName());
            }
        }
        return names;
    }
    /**
     * 添加单个视图
     * @param view
     */
    private void addTagView(ThemeTagView view) {
        if (null != view) {
            addView(view, defaultLayoutParams);
        }
    }

    /**
     * 添加多个标签
     * @param isThemes
     * @param themeIds
     * @param themeNames
     */
    public void addThemeTags(List<Boolean> isThemes, List<Integer> themeIds, List<String> themeNames) {
        // Null ids or names leave the current tags untouched; otherwise all children are replaced.
        // The loop runs over themeIds and reads isThemes and themeNames at the same index, so both
        // need at least as many entries.
        if (themeIds == null || themeNames == null) {
            return;
        }
        if (this.getChildCount() > 0) {
            removeAllViews();
        }
        for (int i=0; i<themeIds.size(); i++) {
            ThemeTagView view = new ThemeTagView(context);
            // Each tag reports its deletion back to this layout, and onDelete removes it.
            view.setOnThemeTagViewDeleteListener(this);
            view.setData(isThemes.get(i), themeIds.get(i), themeNames.get(i));
            addTagView(view);
        }
    }

    /**
     * 添加单个标签
     * @param isNewTheme
     * @param themeId
     * @param themeName
     */
    public void addThemeTag(boolean isNewTheme, Integer themeId, String themeName) {
        // Appends without clearing existing tags; a null id or name adds nothing.
        if (themeId == null || themeName == null) {
            return;
        }
        ThemeTagView view = new ThemeTagView(context);
        view.setOnThemeTagViewDeleteListener(this);
        view.setData(isNewTheme, themeId, themeName);
        addTagView(view);
    }

    public ThemeTagLayout(Context context) {
        this(context, null);
    }

    public ThemeTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        defaultLayoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Missing spacing attributes give 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeTagLayout);
        if (a != null) {
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.ThemeTagLayout_tagHorizontalSpacing, 0);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.ThemeTagLayout_tagVerticalSpacing, 0);
            // The TypedArray is handed back after both reads and must not be read afterwards.
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is only provisional; setMeasuredDimension at the end overwrites
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获得他爹的尺寸
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // 子VIEW的个数
        int mCount = getChildCount();

        // 我们的目的是计算出，宽度尺寸，和竖直尺寸，然后赋值
        int mPaddingLeft = getPaddingLeft();
        int mPaddingTop = getPaddingTop();

        // 竖直方向的尺寸
        int mHeight = 0;

        int mLineHeight = 0;

        // 水平方向的尺寸
        int mWidth = 0;
        int mLineWidth = 0;


        // mLineWidth and mLineHeight track the current row, mWidth the widest finished row, and
        // mHeight the summed height of finished rows.
        for (int i = 0; i<mCount; i++) {
            // 获取子视图
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                // 不可见的忽略不算
                continue;
            } else {
                // 对每一个子View进行测量
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
            }
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            // 算出子View的尺寸
            int cWidth = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + horizontalSpacing;
            int cHeight = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + verticalSpacing;
            // 当子view宽度已经没有多余空间存放的时候自动换行
            if (mLineWidth + cWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                mWidth = Math.max(mWidth, Math.max(mLineWidth, cWidth));
                mLineWidth = cWidth;
                mHeight += mLineHeight;
                mLineHeight = cHeight;

                int topMargin = mHeight + mPaddingTop;
                // The first tag of a new row sits at the left padding below all finished rows; the
                // right edge takes the spacing back off the slot, and the bottom uses the measured
                // height only.
                view.setTag(new LayoutBounds(mPaddingLeft, topMargin,
                        cWidth + mPaddingLeft - horizontalSpacing, topMargin + view.getMeasuredHeight()));

            }else {
                int topMargin = mPaddingTop + mHeight;
                // Same-row placement starts at the row's current width: with padding 8, spacing 10
                // and a 110 slot already placed, the next 110 slot gets left 118 and right
                // 110+110+8-10=218.
                view.setTag(new LayoutBounds(mLineWidth + mPaddingLeft, topMargin,
                        mLineWidth + cWidth + mPaddingLeft - horizontalSpacing, topMargin + view.getMeasuredHeight()));

                mLineWidth += cWidth;
                // Row height is the tallest slot in the row, vertical spacing included.
                mLineHeight = Math.max(mLineHeight, cHeight);
            }
        }

        // The last row is never closed inside the loop, so its width and height are folded in
        // here.
        mWidth = Math.max(mLineWidth, mWidth);
        mWidth = mWidth + getPaddingLeft() + getPaddingRight();

        mHeight = mHeight + mLineHeight + mPaddingTop + getPaddingBottom();

        // EXACTLY takes the parent's size; AT_MOST and UNSPECIFIED both take the computed content
        // size.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY ? sizeWidth : mWidth),
                (modeHeight == MeasureSpec.EXACTLY ? sizeHeight : mHeight));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }
            // Bounds were set in onMeasure relative to this layout; GONE children got none, which
            // is why they are skipped here too.
            LayoutBounds lb = (LayoutBounds) child.getTag();
            child.layout(lb.left, lb.top, lb.right, lb.bottom);
        }
    }

    /**
     * Child coordinates in this layout's space, carried from onMeasure to onLayout through each
     * child's view tag.
     */
    public class LayoutBounds {
        public int left, top, right, bottom;

        public LayoutBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    @Override
    public void onDelete(ThemeTagView themeTagView) {
        // Removing the view starts a new measure and layout pass, so the remaining tags reflow.
        this.removeView(themeTagView);
    }
}
