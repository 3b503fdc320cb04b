/*
 * A vertical LinearLayout with a HeaderView at index 0, the inflated content child in the middle
 * and an optional LoadMoreView footer at the end. onInterceptTouchEvent claims drags past touch
 * slop when the content cannot scroll further in that direction. onTouchEvent then either grows
 * the header offset or scrolls the whole layout up to reveal the footer. Releasing past the header
 * height starts a refresh; releasing or pulling past the footer height, or the content reaching
 * its bottom, calls startLoadMore. The refreshing, loadingMore and loadComplete flags gate these
 * starts, and stopRefresh/finishRefresh and stopLoadMore/setLoadComplete reset them.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevo.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 包裹一个可滚动控件（如 RecyclerView）的刷新布局：顶部下拉刷新（RefreshHeader），
 * 底部上拉加载更多（LoadMoreView，由 setCustomFooterView 设置）
 */
public class XRefreshView extends LinearLayout {

    private HeaderView header;
    private View content;
    private View footerView;
    private LoadMoreView footer;
    private XRefreshViewListener listener;

    /**
     * At the default of 0, the header collapses on the next message after finishRefresh.
     */
    private int pinnedTime; // 刷新结束后头部停留的时间(ms)
    private boolean moveForHorizontal; // 横向滑动交给子控件
    private boolean pullLoadEnable = true;
    private boolean autoLoadMore = true; // 滑到底部自动加载
    private boolean releaseToLoadMore = true; // 上拉后松开才加载
    private boolean recyclerViewPullUp = true; // 内容可被上拉
    private boolean pullUpAfterComplete = false; // 全部加载完后仍可上拉
    private boolean silenceLoadMore = false; // 加载更多时不显示底部
    private boolean hideFooterWhenComplete = true;
    private int headMoveLargestDistence = -1; // 头部最大下拉距离，-1 为不限

    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    /**
     * Pixels the header is pulled down, and pixels the layout is scrolled up to show the footer.
     */
    private int headerOffset;
    private int footerOffset;
    private boolean pullingDown, pullingUp;
    private float lastX, lastY;
    private final int touchSlop;

    /**
     * Shared by the delayed collapse in finishRefresh and by releasing a short pull.
     */
    private final Runnable resetHeader = new Runnable() {
        @Override
        public void run() {
            headerOffset = 0;
            header.onReset();
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The minimum vertical movement before a drag counts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new HeaderView(context);
        // Index 0 puts the header above all children inflated from the layout.
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局里的第一个子控件为内容，占满头部与底部之外的空间
        content = getChildAt(1);
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        content.setLayoutParams(lp);
        content.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Each scroll that leaves the content unable to scroll further down tries a load;
                // startLoadMore drops repeats.
                if (autoLoadMore && content != null && !content.canScrollVertically(1)) {
                    startLoadMore();
                }
            }
        });
    }

    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullLoadEnable(boolean enable) {
        // 正在进行的加载随之结束
        stopLoadMore();
        pullLoadEnable = enable;
        if (footer != null) {
            footer.setLoadEnabled(enable);
        }
        updateFooterVisibility();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setReleaseToLoadMore(boolean releaseToLoadMore) {
        this.releaseToLoadMore = releaseToLoadMore;
    }

    public void setRecyclerViewPullUp(boolean recyclerViewPullUp) {
        this.recyclerViewPullUp = recyclerViewPullUp;
    }

    public void setPullUpAfterComplete(boolean pullUpAfterComplete) {
        this.pullUpAfterComplete = pullUpAfterComplete;
    }

    public void setSilenceLoadMore(boolean silenceLoadMore) {
        this.silenceLoadMore = silenceLoadMore;
    }

    public void setHideFooterWhenComplete(boolean hideFooterWhenComplete) {
        this.hideFooterWhenComplete = hideFooterWhenComplete;
        updateFooterVisibility();
    }

    public void setHeadMoveLargestDistence(int distance) {
        this.headMoveLargestDistence = distance;
    }

    public void setCustomFooterView(View view) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = view;
        // The view must implement LoadMoreView, or this cast throws ClassCastException.
        footer = (LoadMoreView) view;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The new footer is given the current enabled and complete state, so it matches the old
        // one.
        footer.attachTo(this);
        footer.setLoadEnabled(pullLoadEnable);
        footer.setLoadComplete(loadComplete);
        updateFooterVisibility();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    // 刷新成功结束
    public void stopRefresh() {
        finishRefresh(true);
    }

    /**
     * 结束刷新；成功时记下刷新时间。头部停留 pinnedTime 毫秒后收起
     */
    public void finishRefresh(boolean success) {
        // Does nothing unless a refresh is running, so repeated stop calls are harmless.
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (success) {
            header.setRefreshTime(System.currentTimeMillis());
        }
        header.onComplete();
        // Cancels any earlier pending collapse, so only the latest delay applies.
        removeCallbacks(resetHeader);
        postDelayed(resetHeader, pinnedTime);
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            if (footer != null) {
                footer.finishLoad();
            }
        }
    }

    /**
     * true：数据已全部加载，不再加载更多；false：恢复可加载
     */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        // Ends any load in progress before switching the footer to complete or back to normal.
        stopLoadMore();
        if (footer != null) {
            if (complete) {
                footer.setLoadComplete(true);
            } else {
                footer.resetLoad();
            }
        }
        updateFooterVisibility();
    }

    private void updateFooterVisibility() {
        if (footerView != null) {
            // For example, loading enabled and complete with hideFooterWhenComplete false keeps
            // the footer visible in its complete state.
            boolean hide = !pullLoadEnable || (loadComplete && hideFooterWhenComplete);
            footerView.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    // 开始加载更多（底部被点击、上拉或自动加载时）
    void startLoadMore() {
        // Every trigger shares this gate, and no load starts during a refresh.
        if (!pullLoadEnable || loadComplete || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        // In silent mode the footer is not told; the listener receives the silence flag instead.
        if (footer != null && !silenceLoadMore) {
            footer.onLoadStart();
        }
        if (listener != null) {
            listener.onLoadMore(silenceLoadMore);
        }
    }

    private void startRefresh() {
        refreshing = true;
        removeCallbacks(resetHeader);
        // Pins the header at its full height; onMove with fraction 1 sets that height, then
        // onRefreshing shows the loading state.
        headerOffset = header.getHeaderHeight();
        header.onMove(1, 0, headerOffset);
        header.onRefreshing();
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before inflation finishes, nothing is intercepted.
        if (content == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // Each gesture starts with no direction chosen.
                pullingDown = false;
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - lastX;
                float dy = ev.getRawY() - lastY;
                // lastY is not updated here, so dy adds up from DOWN; for example, with a slop of
                // 8, a 5 px move stays with the child and a 12 px move is judged below.
                if (Math.abs(dy) < touchSlop || (moveForHorizontal && Math.abs(dx) > Math.abs(dy))) {
                    return false;
                }
                // A pull-down starts only when the content is at its top and no refresh or load is
                // running.
                if (dy > 0 && !refreshing && !loadingMore && !content.canScrollVertically(-1)) {
                    pullingDown = true;
                    header.onStart();
                } else if (dy < 0 && !content.canScrollVertically(1) && pullLoadEnable) {
                    // Starts a pull-up drag when allowed; otherwise it loads at once without
                    // moving the layout.
                    if (recyclerViewPullUp && (!loadComplete || pullUpAfterComplete)) {
                        pullingUp = true;
                    } else {
                        startLoadMore();
                    }
                }
                lastY = ev.getRawY();
                // Returning true takes the remaining events away from the content.
                return pullingDown || pullingUp;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims DOWN, so later events reach this view when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pullingDown && !pullingUp) {
                    // 没有子控件接收触摸时，在这里判断拖动方向
                    onInterceptTouchEvent(ev);
                    return true;
                }
                // Movement is halved as damping; for example, a 30 px finger move gives a delta of
                // 15.
                int delta = (int) ((ev.getRawY() - lastY) / 2);
                lastY = ev.getRawY();
                if (pullingDown) {
                    // Clamped at 0, so pushing back up collapses the header without going
                    // negative; a positive headMoveLargestDistence caps it.
                    headerOffset = Math.max(0, headerOffset + delta);
                    if (headMoveLargestDistence > 0) {
                        headerOffset = Math.min(headerOffset, headMoveLargestDistence);
                    }
                    // The fraction compares the offset with the header height; for example, a
                    // height of 60 and an offset of 75 give 1.25, which shows the ready state.
                    header.onMove(headerOffset / (double) header.getHeaderHeight(), 0, headerOffset);
                } else if (pullingUp) {
                    // An upward finger move gives a negative delta, which raises footerOffset;
                    // scrollTo shifts the whole content up, footer included.
                    footerOffset = Math.max(0, footerOffset - delta);
                    scrollTo(0, footerOffset);
                    // Without release-to-load, loading starts as soon as the footer is fully
                    // shown.
                    if (!releaseToLoadMore && footerOffset >= getFooterHeight()) {
                        startLoadMore();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullingDown) {
                    header.onRelease();
                    // A pull released at or past the full header height refreshes; shorter pulls
                    // collapse at once.
                    if (headerOffset >= header.getHeaderHeight()) {
                        startRefresh();
                    } else {
                        resetHeader.run();
                    }
                } else if (pullingUp) {
                    if (releaseToLoadMore && footerOffset >= getFooterHeight()) {
                        startLoadMore();
                    }
                    // The layout snaps back with no animation.
                    footerOffset = 0;
                    scrollTo(0, 0);
                }
                pullingDown = false;
                pullingUp = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int getFooterHeight() {
        // With no footer the threshold is 0, so any pull-up meets it.
        return footer != null ? footer.getFooterHeight() : 0;
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface XRefreshViewListener {
        /**
         * Called only with true from startRefresh here.
         */
        void onRefresh(boolean isPullDown);

        /**
         * Receives the current silenceLoadMore value.
         */
        void onLoadMore(boolean isSilence);
    }

    /**
     * 默认头部：XListViewHeader 的箭头、提示与进度条
     */
    private static class HeaderView extends XListViewHeader implements RefreshHeader {
        private View contentView;
        private TextView timeView;

        /**
         * Finds the views by the same ids XListView uses on its header.
         */
        HeaderView(Context context) {
            super(context);
            contentView = findViewById(R.id.xlistview_header_content);
            timeView = (TextView) findViewById(R.id.xlistview_header_time);
        }

        @Override
        public void onStart() {
            setState(STATE_NORMAL);
        }

        @Override
        public void onRefreshEnabled(boolean enable) {
            contentView.setVisibility(enable ? VISIBLE : INVISIBLE);
        }

        @Override
        public void onMove(double fraction, int offsetX, int offsetY) {
            setVisiableHeight(offsetY);
            // At or past the full height the header shows the ready state.
            setState(fraction >= 1 ? STATE_READY : STATE_NORMAL);
        }

        /**
         * Does nothing; the decision on release is made in XRefreshView.onTouchEvent.
         */
        @Override
        public void onRelease() {
        }

        @Override
        public void onRefreshing() {
            setState(STATE_LOADING);
        }

        @Override
        public void onComplete() {
            setState(STATE_NORMAL);
        }

        @Override
        public void onReset() {
            setVisiableHeight(0);
            setState(STATE_NORMAL);
        }

        /**
         * Reads the height from the content view's layout params, so it is a pixel size only when
         * the layout sets a fixed height.
         */
        @Override
        public int getHeaderHeight() {
            // 头部内容在布局中为固定高度
            return contentView.getLayoutParams().height;
        }

        @Override
        public void setRefreshTime(long lastRefreshTime) {
            // Formats the time as 24-hour hour and minute, for example 14:05.
            timeView.setText(new SimpleDateFormat("HH:mm").format(new Date(lastRefreshTime)));
        }
    }
}
