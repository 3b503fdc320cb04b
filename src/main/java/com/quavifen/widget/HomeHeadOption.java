/*
 * Shows a horizontal strip of three text tabs and keeps the highlighted tab in step with an
 * optional ViewPager. Each tab's tag is both its child index in this layout and the pager page it
 * stands for, so selectTab, the click handlers and the pager callback all share one numbering, 0
 * to 2. A tap highlights its tab and, once setViewPager has been called, jumps the pager to the
 * same page without animation. In the other direction, when the pager starts settling after a
 * swipe, the tab for the pager's current item is highlighted.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;

public class HomeHeadOption extends LinearLayout{
    private OptionTab followTab;
    private OptionTab recommendTab;
    private OptionTab nearbyTab;
    /**
     * Stays null until setViewPager receives a non-null pager, so the click handlers check it
     * before moving pages.
     */
    private ViewPager viewPager;
    private Context context;//上下文对象
    public HomeHeadOption(Context context) {
        this(context, null);
    }

    public HomeHeadOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeadOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
        // Builds the tabs from the constructor, after the orientation is set, so they are laid out
        // side by side.
        initTabs();
    }
    private void initTabs() {
        if (followTab == null) {
            followTab = new OptionTab(context);
            // Tag 0 must equal this tab's child index, because selectTab matches by position while
            // the pager is moved by the tag.
            followTab.setTag(0);
            followTab.setText("关注");
            followTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is updated here directly rather than waiting for a pager
                    // callback, so a tap also works when no pager is attached.
                    selectTab((Integer) followTab.getTag());
                    if (viewPager != null) {
                        viewPager.setCurrentItem((Integer) followTab.getTag(), false);
                    }
                }
            });
        }
        if (recommendTab == null) {
            recommendTab = new OptionTab(context);
            recommendTab.setTag(1);
            recommendTab.setText("推荐");
            // The only tab highlighted at construction; the other two start deselected because
            // OptionTab's flag starts false.
            recommendTab.select();
            recommendTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab((Integer) recommendTab.getTag());
                    if (viewPager != null) {
                        viewPager.setCurrentItem((Integer) recommendTab.getTag(), false);
                    }
                }
            });
        }
        if (nearbyTab == null) {
            nearbyTab = new OptionTab(context);
            nearbyTab.setTag(2);
            nearbyTab.setText("附近");
            nearbyTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab((Integer) nearbyTab.getTag());
                    if (viewPager != null) {
                        viewPager.setCurrentItem((Integer) nearbyTab.getTag(), false);
                    }
                }
            });
        }
        // This add order fixes the child indexes 0, 1 and 2, which must match the tags set above.
        addView(followTab);
        addView(recommendTab);
        addView(nearbyTab);
    }
    public void setViewPager(ViewPager viewPager) {
        // A null argument is ignored and any pager attached earlier stays in use.
        if (viewPager == null) {
            return;
        }
        this.viewPager = viewPager;
        // Goes through the pager's single-listener setter, and only the scroll-state callback does
        // any work.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // When settling begins after a swipe, the current item is already the page
                    // being settled to, so swiping from page 1 to page 2 calls selectTab(2) before
                    // the animation ends.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        selectTab(HomeHeadOption.this.viewPager.getCurrentItem());
                        break;
                }
            }
        });
    }
    /**
     * 改变当前选中的tab
     *
     * @param selectedIndex 被选中的tab
     */
    private void selectTab(int selectedIndex) {
        // Matches by child position, so every child must be an OptionTab or the cast fails. An index
        // outside 0..childCount-1 deselects every tab.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == selectedIndex) {
                ((OptionTab) getChildAt(i)).select();
            } else {
                ((OptionTab) getChildAt(i)).deselect();
            }
        }
    }
    /**
     * Inner, non-static tab view that shows its selected state with a larger, fake-bold text size;
     * the two colour fields hold the same value.
     */
    public class OptionTab extends TextView {
        private Context context;//上下文对象
        private int selectedColor = Color.parseColor("#ffdb4f");
        private int normalColor = Color.parseColor("#ffdb4f");
        /**
         * Placeholder pixel sizes only; initTextStyle replaces both with dimension resources
         * before they are ever applied.
         */
        private int selectedTextSize = 18;
        private int normalTextSize = 15;

        /**
         * Tracks the highlight separately from View's own selected state, which these methods
         * never change.
         */
        private boolean selected = false;

        public OptionTab(Context context) {
            this(context, null);
        }

        public OptionTab(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public OptionTab(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.context = context;

            // Inside this LinearLayout subclass, LayoutParams resolves to
            // LinearLayout.LayoutParams, and CENTER_VERTICAL centres each tab in the horizontal
            // strip.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            setLayoutParams(layoutParams);
            // Uses the x10 resource for the left and right padding and the y10 resource for the
            // top and bottom padding, all in pixels.
            setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.x10), this.context.getResources().getDimensionPixelSize(R.dimen.y10), this.context.getResources().getDimensionPixelSize(R.dimen.x10), this.context.getResources().getDimensionPixelSize(R.dimen.y10));
            initTextStyle();
        }

        /**
         * Applies the selected style only when the flag turns from false to true, so calling it
         * again on a selected tab does nothing.
         */
        public void select() {
            if (!selected) {
                selected = true;
                if (selected) {
                    setTextColor(selectedColor);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                    getPaint().setFakeBoldText(true);
                } else {
                    setTextColor(normalColor);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                    getPaint().setFakeBoldText(false);
                }
            }
        }
        /**
         * Restores the normal style only when the tab was selected, so a tab that is already
         * deselected is left untouched.
         */
        public void deselect() {
            if (selected) {
                selected = false;
                if (selected) {
                    setTextColor(selectedColor);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                    getPaint().setFakeBoldText(true);
                } else {
                    setTextColor(normalColor);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                    getPaint().setFakeBoldText(false);
                }
            }
        }
        /**
         * Returns the flag set by select and deselect, not View.isSelected().
         */
        public boolean getIsSelected() {
            return selected;
        }

        private void initTextStyle() {
            // Sizes are read in pixels and applied with COMPLEX_UNIT_PX, so the system font scale
            // does not change them; getDimensionPixelOffset truncates toward zero.
            selectedTextSize = context.getResources().getDimensionPixelOffset(R.dimen.x18);
            normalTextSize = context.getResources().getDimensionPixelOffset(R.dimen.x15);
            // The flag is still false during construction, so every new tab starts with the normal
            // style.
            if (selected) {
                setTextColor(selectedColor);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                getPaint().setFakeBoldText(true);
            } else {
                setTextColor(normalColor);
                setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                getPaint().setFakeBoldText(false);
            }
        }
    }
}
