/*
 * Builds a bottom bar from an inflated layout holding four selectable tab items and a central
 * shooting button, and keeps the highlighted tab in step with an optional ViewPager. Each tab's
 * tag holds its page index, which is also its position in tabItems. A click highlights that tab
 * through selectTab and then jumps the pager to the same index without animation. Once
 * setViewPager has attached a pager, a page-change listener re-runs selectTab with the pager's
 * current item, so swipes move the highlight too. The two shoot setters hand their listeners
 * straight to the inner button.
 */
package com.quavifen.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 首页底部按钮View
 */

public class TabView extends LinearLayout {

    private Context context;

    private View contentView;

    private TabItem homeTab, memberTab, messageTab, themeTab;

    private Shooting shootingButton;

    private ViewPager viewPager;

    /**
     * Tabs are stored in tag order so that list position equals tag; selectTab indexes this list,
     * so a new tab needs a matching tag and a matching position here.
     */
    private List<View> tabItems = new ArrayList<>();

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the layout root's own layout attributes are not applied;
        // addView then gives it this LinearLayout's default params.
        contentView = LayoutInflater.from(context).inflate(R.layout.tab_view, null);
        this.addView(contentView);
        homeTab = (TabItem)contentView.findViewById(R.id.home);
        memberTab = (TabItem)contentView.findViewById(R.id.member);
        themeTab = (TabItem)contentView.findViewById(R.id.theme);
        messageTab = (TabItem)contentView.findViewById(R.id.message);
        shootingButton = (Shooting)contentView.findViewById(R.id.shooting);
        // Tags double as pager page indices; for example, the theme tab with tag 1 shows page 1
        // and is element 1 of tabItems.
        homeTab.setTag(0);
        themeTab.setTag(1);
        messageTab.setTag(2);
        memberTab.setTag(3);

        tabItems.add(homeTab);
        tabItems.add(themeTab);
        tabItems.add(messageTab);
        tabItems.add(memberTab);

        // 首页标签点击事件
        homeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight changes even with no pager attached; the pager move is skipped
                // until setViewPager has run, and false turns off the smooth scroll.
                selectTab((Integer) homeTab.getTag());
                if (viewPager != null) {
                    viewPager.setCurrentItem((Integer) homeTab.getTag(), false);
                }
            }
        });

        // 标签点击事件
        themeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab((Integer) themeTab.getTag());
                if (viewPager != null) {
                    viewPager.setCurrentItem((Integer) themeTab.getTag(), false);
                }
            }
        });

        // 消息标签点击事件
        messageTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab((Integer) messageTab.getTag());
                if (viewPager != null) {
                    viewPager.setCurrentItem((Integer) messageTab.getTag(), false);
                }
            }
        });

        // 我的按钮点击事件
        memberTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab((Integer) memberTab.getTag());
                if (viewPager != null) {
                    viewPager.setCurrentItem((Integer) memberTab.getTag(), false);
                }
            }
        });

    }

    /**
     * A null pager is ignored and any earlier pager stays attached; otherwise the pager's listener
     * set through setOnPageChangeListener is replaced by this one.
     */
    public void setViewPager(final ViewPager pager) {
        if (pager == null) {
            return;
        }
        viewPager = pager;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the settling state is handled, so the highlight follows a released swipe;
                // tab clicks call setCurrentItem with false and set the highlight themselves.
                switch (state) {
                    case ViewPager.SCROLL_STATE_SETTLING:

                        selectTab(pager.getCurrentItem());

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 选中标签页
     *
     * @param index
     *          索引
     */
    public void selectTab(int index) {
        // Every tab is cleared first, so at most one stays selected; an index at or past the tab
        // count, such as 4, leaves all four cleared.
        for(int i = 0; i < tabItems.size(); i++) {
            ((TabItem)tabItems.get(i)).deselect();
        }

        if (index < tabItems.size()) {
            ((TabItem)tabItems.get(index)).select();
        }
    }

    /**
     * 点击拍摄按钮事件
     * @param onclickListener
     */
    public void setClickShoot(OnClickListener onclickListener) {
        // The button is found in initViews during construction, so this works as soon as the view
        // exists; each call replaces the earlier listener.
        shootingButton.setOnClickListener(onclickListener);
    }

    /**
     * 按下拍摄按钮事件
     * @param onLongClickListener
     */
    public void setLongClickShoot(OnLongClickListener onLongClickListener) {
        shootingButton.setOnLongClickListener(onLongClickListener);
    }
}
