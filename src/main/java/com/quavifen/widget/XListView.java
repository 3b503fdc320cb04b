/*
 * A ListView with a pull-to-refresh header and a pull-up load-more footer. onTouchEvent tracks raw
 * Y between moves. Dragging down at the top grows the header's visible height, and dragging up at
 * the bottom grows the footer's bottom margin, both divided by a damping factor. On release it
 * decides whether to call onRefresh or onLoadMore, then starts a Scroller that computeScroll
 * replays frame by frame to shrink the header or footer. The caller ends each operation with
 * stopRefresh or stopLoadMore; until then, pullRefreshing or pullLoading blocks a second start.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * 下拉刷新、上拉加载更多的列表：头部为 XListViewHeader，底部为 LoadMoreFooter
 */
public class XListView extends ListView {

    private final static int SCROLL_BACK_HEADER = 0;
    private final static int SCROLL_BACK_FOOTER = 1;
    private final static int SCROLL_DURATION = 400; // 回弹时长
    private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离松开即加载更多
    private final static float OFFSET_RADIO = 1.8f; // 拖动阻尼

    /**
     * −1 means no touch is being tracked; it is reset on release so the next event reseeds it.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * Chooses what computeScroll animates; one Scroller serves both the header and the footer.
     */
    private int scrollBack;
    private XListViewListener listener;

    private XListViewHeader headerView;
    private View headerContent;
    private TextView headerTime;
    /**
     * Stays 0 until the first layout, so before then any visible height passes the threshold.
     */
    private int headerHeight; // 头部内容高度，超过即可松开刷新
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private LoadMoreFooter footerView;
    /**
     * Off until setPullLoadEnable(true) is called.
     */
    private boolean enablePullLoad;
    private boolean pullLoading;
    private boolean footerAdded = false;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        headerView = new XListViewHeader(context);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        // Added as a non-selectable header before any adapter is set.
        addHeaderView(headerView, null, false);
        footerView = new LoadMoreFooter(context);
        // 头部内容的高度在布局后才能取得
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContent.getHeight();
                // Removes itself after the first layout, so headerHeight is measured only once.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只添加一次，放在最后一项
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the content's height, so the layout around it stays the
        // same.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            // Re-enabling clears the loading flag, so a new load can start.
            pullLoading = false;
            footerView.showContent();
            footerView.setState(LoadMoreFooter.STATE_NORMAL);
            // 点击底部也可加载更多
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    // 停止刷新，头部回弹
    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
    }

    // 停止加载更多
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerView.setState(LoadMoreFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    private void updateHeaderHeight(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        // While refreshing, the header state is left alone; otherwise it switches between ready
        // and normal around headerHeight.
        if (enablePullRefresh && !pullRefreshing) {
            if (headerView.getVisiableHeight() > headerHeight) {
                headerView.setState(XListViewHeader.STATE_READY);
            } else {
                headerView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list at the top, so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        // 刷新中且头部未完全显示时保持不动
        if (pullRefreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0;
        // For example, with headerHeight 60 and a pull to 150 while refreshing, the header
        // animates 150→60; when not refreshing, it animates to 0.
        if (pullRefreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollBack = SCROLL_BACK_HEADER;
        // Scrolls y from height by finalHeight − height over 400 ms; computeScroll applies
        // getCurrY as the header height.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            // For example, a margin of 60 shows the ready state and 40 shows the normal state.
            if (height > PULL_LOAD_MORE_DELTA) {
                footerView.setState(LoadMoreFooter.STATE_READY);
            } else {
                footerView.setState(LoadMoreFooter.STATE_NORMAL);
            }
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            // Animates the margin back to 0; a margin of 0 or less starts no animation.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // Click, release and repeated triggers all pass through this guard, so only one load runs
        // until stopLoadMore.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerView.setState(LoadMoreFooter.STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when no DOWN was recorded, so the first move does not jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive means the finger moved down; raw screen coordinates are not affected by
                // the list's own scrolling.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header or footer is partly shown, moves in either direction resize it,
                // so dragging back collapses it first; for example, a deltaY of 36 px grows the
                // header by 20 px.
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉，头部变高
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == getCount() - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the drag.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when released past headerHeight, enabled and not
                    // already refreshing; resetHeaderHeight then holds the header at headerHeight.
                    if (enablePullRefresh && !pullRefreshing && headerView.getVisiableHeight() > headerHeight) {
                        pullRefreshing = true;
                        headerView.setState(XListViewHeader.STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                } else if (getLastVisiblePosition() == getCount() - 1) {
                    // For example, a margin of 60 on release starts a load, while 40 only springs
                    // back.
                    if (footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event is always passed on, so normal list scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Returns false once the animation ends, which stops the postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
