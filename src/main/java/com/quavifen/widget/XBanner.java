/*
 * An auto-playing image carousel. The setters store images, loader, listener, delay, indicator
 * gravity and style, and return this for chaining. start() then rebuilds the pager adapter and the
 * dot indicator from those values and schedules autoPlay, so settings changed later apply only on
 * the next start(). autoPlay advances one page every delayTime ms and wraps to the first page,
 * while a page-change listener selects the dot matching the current page. Pending advances are
 * removed before each restart and on detach.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldevo.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：图片按 delayTime 自动翻页，底部为圆点指示器，点击图片回调 OnBannerClickListener
 */
public class XBanner extends FrameLayout {

    // 样式
    public static final int CIRCLE_INDICATOR = 1;
    // 指示器位置
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private Context context;
    private ViewPager viewPager;
    private LinearLayout indicator;
    private List<String> images = new ArrayList<>();
    private XBannerGlideImageLoader imageLoader;
    private OnBannerClickListener listener;
    private int delayTime = 2000;
    private int indicatorGravity = CENTER;
    private int bannerStyle = CIRCLE_INDICATOR;

    /**
     * For example, with 3 images the pages run 0→1→2→0; with fewer than two images the runnable
     * stops rescheduling itself.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % images.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.y10);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the dot at the selected position is marked selected; if the indicator has
                // no dots, this does nothing.
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    indicator.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    public XBanner setImages(List<String> images) {
        // Stores a copy, so later changes to the caller's list do not reach the banner.
        this.images = new ArrayList<>(images);
        return this;
    }

    public XBanner setImageLoader(XBannerGlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public XBanner setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
        return this;
    }

    public XBanner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public XBanner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public XBanner setBannerStyle(int style) {
        this.bannerStyle = style;
        return this;
    }

    /**
     * 按当前的图片与设置重建轮播，并开始自动翻页
     */
    public XBanner start() {
        // Clears any pending advance first, so repeated start() calls do not stack loops and speed
        // up paging.
        removeCallbacks(autoPlay);
        // A fresh adapter picks up the current images list.
        viewPager.setAdapter(new BannerAdapter());
        initIndicator();
        // The first advance happens after one full delay.
        postDelayed(autoPlay, delayTime);
        return this;
    }

    private void initIndicator() {
        indicator.removeAllViews();
        // Other styles, or fewer than two images, show no dots; removeAllViews above has already
        // cleared the old ones.
        if (bannerStyle != CIRCLE_INDICATOR || images.size() < 2) {
            return;
        }
        // Any gravity value other than LEFT or RIGHT centers the dots.
        if (indicatorGravity == LEFT) {
            indicator.setGravity(Gravity.LEFT);
        } else if (indicatorGravity == RIGHT) {
            indicator.setGravity(Gravity.RIGHT);
        } else {
            indicator.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // Dot diameter comes from x10; a margin of half a size on each side puts dot centers two
        // sizes apart.
        int size = getResources().getDimensionPixelSize(R.dimen.x10);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(context);
            GradientDrawable normal = new GradientDrawable();
            normal.setShape(GradientDrawable.OVAL);
            normal.setColor(0x88ffffff);
            GradientDrawable selected = new GradientDrawable();
            selected.setShape(GradientDrawable.OVAL);
            selected.setColor(0xffffdb4f);
            // StateListDrawable uses the first state that matches, so the selected state must come
            // before the empty catch-all.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected}, selected);
            states.addState(new int[]{}, normal);
            dot.setBackground(states);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
            // Sets the starting dot for the current page, since the listener reacts only to later
            // page changes.
            dot.setSelected(i == viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so no advance stays posted after the view leaves the window.
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView, which destroyItem removes again.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                // Without a loader, pages stay blank but still respond to clicks.
                imageLoader.displayImage(context, images.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The captured position is the index into images.
                        listener.onBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            // The view itself is the page key, which is why isViewFromObject is an identity check.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
