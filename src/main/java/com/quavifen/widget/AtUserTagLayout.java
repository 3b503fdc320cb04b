/*
 * A flow layout that holds one AtUserTagView per @-mentioned user while mentions are edited. Tags
 * are added one at a time or as a full replacement list, and each is removed when it reports
 * deletion. Their ids can be read back as one comma-joined string. onMeasure wraps tags into rows
 * within the available width and stores each child's rectangle as a TagBounds in that child's view
 * tag. onLayout only applies the stored rectangles, so it relies on onMeasure having run for the
 * same children.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.seldevo.android.R;

import java.util.List;

/**
 * 编辑@用户的TAG显示View
 *
 */
public class AtUserTagLayout extends ViewGroup implements AtUserTagView.OnAtUserTagDeleteListener {
    private Context context;
    private MarginLayoutParams tagLayoutParams;
    private int horizontalSpacing;// 标签之间的水平间距
    private int verticalSpacing;// 标签之间的垂直间距

    // 获取当前所有@用户的ID列表串
    public String getAtUserList() {
        // With no children the result is "". Tags with ids 5, 8 and 13 give "5,8,13". A comma
        // follows every child except the last, whether or not that child is an AtUserTagView.
        int count = this.getChildCount();
        if (count == 0)
            return "";

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof AtUserTagView) {
                buffer.append(((AtUserTagView) getChildAt(i)).getUserId());
            }
            if (i < count - 1)
                buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * Every tag shares the single tagLayoutParams instance. It must be MarginLayoutParams because
     * onMeasure casts each child's params to that type.
     */
    private void addTagView(AtUserTagView tag) {
        if (tag != null)
            addView(tag, tagLayoutParams);
    }

    public void addAtUsers(List<Integer> userIds, List<String> userNames) {
        if(userIds==null||userNames==null)
            return;

        // Clears the current tags first, so this replaces the set rather than adding to it.
        if(getChildCount()>0)
            removeAllViews();

        // Ids and names are paired by index, so userNames needs at least as many entries as
        // userIds or get throws IndexOutOfBoundsException.
        for(int i=0;i<userIds.size();i++) {
            AtUserTagView tag = new AtUserTagView(context);
            // 一个AtUserTagView负责显示一个@用户
            tag.setOnAtUserTagViewDeleteListener(this);
            tag.setUser(userIds.get(i), userNames.get(i));
            addTagView(tag);
        }
    }

    public void addAtUser(Integer userId, String userName) {
        // A null id or name adds nothing.
        if(userId==null||userName==null)
            return;

        AtUserTagView tag = new AtUserTagView(context);
        // 一个AtUserTagView负责显示一个@用户
        tag.setOnAtUserTagViewDeleteListener(this);
        tag.setUser(userId, userName);
        addTagView(tag);
    }

    /**
     * Absolute child rectangle inside this layout, including padding. onMeasure writes it and
     * onLayout reads it.
     */
    public class TagBounds {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public TagBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public AtUserTagLayout(Context context) {
        this(context, null);
    }

    public AtUserTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AtUserTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // This instance has zero margins, so the margin terms in onMeasure add nothing for tags
        // added through addTagView.
        this.tagLayoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TypedArray typeArray = this.context.obtainStyledAttributes(attrs, R.styleable.ThemeTagLayout);
        if (typeArray != null) {
            // The spacings are read from R.styleable.ThemeTagLayout, 0 px when absent.
            this.horizontalSpacing = typeArray.getDimensionPixelSize(R.styleable.ThemeTagLayout_tagHorizontalSpacing, 0);
            this.verticalSpacing = typeArray.getDimensionPixelSize(R.styleable.ThemeTagLayout_tagVerticalSpacing, 0);
            typeArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dimension that super sets here is provisional; setMeasuredDimension at the end
        // replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int wrapWidth = 0;// 多行的情况下，取最宽的一行作为自身的宽度
        int wrapHeight = 0;// 多行的情况下，自身的高度取所有行的高度之和
        int lineWidth = 0;// 初始每一行的宽度
        int lineHeight = 0;// 初始每一行的高度

        int totalCount = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int locationLeft = paddingLeft;// 当前行位置的坐标
        int locationTop = paddingTop;// 当前位置的坐标

        for (int i = 0; i < totalCount; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() == View.GONE)
                continue;

            this.measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
            // Each tag's slot includes horizontalSpacing after it. The right edges below subtract
            // that spacing again.
            int childWidth = childView.getMeasuredWidth() + params.leftMargin + params.rightMargin + horizontalSpacing;
            int childHeight = childView.getMeasuredHeight() + params.topMargin + params.bottomMargin + verticalSpacing;
            lineWidth += childWidth;// 累加当前行的宽度
            // 如果当前控件宽度 小于 控件宽度和，需要换行
            if (lineWidth > selfWidth - getPaddingLeft() - getPaddingRight()) {
                // The finished row is lineWidth - childWidth wide. Taking the max with childWidth
                // also covers a single tag that is wider than the whole row.
                wrapWidth = Math.max(wrapWidth, Math.max(lineWidth - childWidth, childWidth));
                wrapHeight += lineHeight;// 之前换行后产生的lineHeight累加
                // 换行后，新行的宽度和高度从当前控件开始计算
                lineWidth = childWidth;
                lineHeight = childHeight;
                // 记录每个标签布局的位置
                childView.setTag(new TagBounds(locationLeft, locationTop + wrapHeight, locationLeft + childWidth - horizontalSpacing,
                        locationTop + wrapHeight + childView.getMeasuredHeight()));
            } else {
                // 累加 每行宽度 和 最大的高度
                lineHeight = Math.max(lineHeight, childHeight);
                // 记录每个标签布局的位置
                childView.setTag(new TagBounds(lineWidth - childWidth + locationLeft, locationTop + wrapHeight, locationLeft + lineWidth - horizontalSpacing,
                        locationTop + wrapHeight + childView.getMeasuredHeight()));
            }
        }

        // The last row never triggers a wrap, so its width and height are only counted here.
        wrapWidth = Math.max(wrapWidth, lineWidth);
        wrapWidth += (getPaddingLeft() + getPaddingRight());
        wrapHeight += (getPaddingTop() + getPaddingBottom());
        // 计算高度总和时，需要将最后一行的高度也加上
        wrapHeight += lineHeight;
        // 设置最终的宽高
        this.setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? selfWidth : wrapWidth
                , heightMode == MeasureSpec.EXACTLY ? selfHeight : wrapHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            // Reads back the rectangle that onMeasure stored in the child's tag.
            TagBounds bounds = ((TagBounds) child.getTag());
            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    @Override
    public void onTagDeleted(AtUserTagView tagView) {
        // removeView requests a new layout, so the remaining tags reflow.
        this.removeView(tagView);
    }
}
