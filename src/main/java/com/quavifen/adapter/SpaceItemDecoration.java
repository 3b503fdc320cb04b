/*
 * Gives every RecyclerView item the same spacing on its left, right and bottom sides, and leaves
 * the top unset.
 */
package com.quavifen.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
  /**
   * Offset in pixels used for the left, right and bottom sides.
   */
  private int spacing;

  public SpaceItemDecoration(int spacing){
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view,
    RecyclerView parent, RecyclerView.State state){
    outRect. left = spacing;
    outRect.right = spacing;
    outRect.bottom = spacing;

    // The first item gets a narrow fixed left offset
    if(parent.getChildPosition(view) == 0)
      outRect.left = 2;
  }
}
