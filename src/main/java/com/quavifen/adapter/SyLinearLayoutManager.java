/*
 * LinearLayoutManager that measures the RecyclerView from its items. onMeasure takes each adapter
 * position from the recycler, measures it through measureChild, and sums item sizes along the
 * orientation while taking the first item's size across it. Both orientations run the same steps.
 * The shared childSize array carries each item's measured size, margins included, from
 * measureChild back to onMeasure; layout itself is left to LinearLayoutManager.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class SyLinearLayoutManager extends LinearLayoutManager {

    private static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
    private static final int VERTICAL = OrientationHelper.VERTICAL;
    private final int[] tempSize = new int[2];
    private static final int DEFAULT_MAX_SIZE = 100;
    private int maxSize = DEFAULT_MAX_SIZE;
    /**
     * Scratch pair written by measureChild: [0] is width and [1] is height, each including
     * margins.
     */
    private int[] childSize = new int[2];
    private boolean canScroll;

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        Log.d("state:", state.toString());
        switch (getOrientation()) {

            case HORIZONTAL:
                int width = 0;
                int height = 0;
                for (int i = 0; i < getItemCount(); i++) {
                    try {
                        // Every item is measured, not just the visible ones, so cost grows with
                        // getItemCount. If measureChild throws, the loop goes on and childSize
                        // still holds the previous item's size, which is then added again.
                        measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    // Vertical example: three items 40, 50 and 60 tall with no margins give height
                    // 150, and width is the first item's width.
                    if (getOrientation() == HORIZONTAL) {
                        width += childSize[0];
                        if (i == 0) {
                            height = childSize[1];
                        }
                    } else {
                        height += childSize[1];
                        if (i == 0) {
                            width = childSize[0];
                        }
                    }

                }
                int measuredWidth;
                int measuredHeight;
                // the width spec itself is passed on as the measured width
                measuredWidth = widthSpec;
                // An EXACTLY height spec wins over the summed size; with AT_MOST or UNSPECIFIED
                // the summed height is used even when it exceeds the spec size.
                measuredHeight = heightMode == View.MeasureSpec.EXACTLY ? heightSize : height;

                setMeasuredDimension(measuredWidth, measuredHeight);
                break;

            case VERTICAL:
                height = 0;
                width = 0;
                for (int i = 0; i < getItemCount(); i++) {
                    try {
                        measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (getOrientation() == HORIZONTAL) {
                        width += childSize[0];
                        if (i == 0) {
                            height = childSize[1];
                        }
                    } else {
                        height += childSize[1];
                        if (i == 0) {
                            width = childSize[0];
                        }
                    }

                }
                measuredWidth = widthSpec;
                measuredHeight = heightMode == View.MeasureSpec.EXACTLY ? heightSize : height;

                setMeasuredDimension(measuredWidth, measuredHeight);
                break;


        }
    }

    /**
     * Gets a bound view for the position, measures it, stores its margin-inclusive size in
     * dimensions and returns the view to the recycler; a null view leaves dimensions unchanged.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The child's height spec comes from heightSpec less vertical padding and the item's
            // own layout height, so MATCH_PARENT or WRAP_CONTENT in the item layout is honoured;
            // the width spec goes to the child unchanged.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(widthSpec, childHeightSpec);
            dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            // Returning the view lets later layout reuse it instead of binding a new one.
            recycler.recycleView(view);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

}
