/*
 * Adds pull-to-refresh to a ListView. A header row is measured, hidden by a negative top padding
 * equal to its height, and uncovered by shrinking that padding as the user drags down at the top
 * of the list. onScroll records whether the first row is showing, and onTouchEvent drives the
 * header state machine only while it is; the drag distance is divided by three, and crossing the
 * header height moves the state from pull to release. Letting go in the release state switches to
 * refreshing, opens the header fully and calls the OnRefreshListener, and the host must call
 * refreshComplete to hide the header again and stamp the update time. updateHeaderView maps each
 * state to the arrow, progress bar and tip text.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.android.R;

import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

    private final static int STATE_RELEASE = 0; // 松开刷新
    private final static int STATE_PULL = 1; // 下拉刷新
    private final static int STATE_REFRESHING = 2; // 正在刷新
    private final static int STATE_DONE = 3; // 刷新完成
    private final static int STATE_MORE = 4; // 加载更多
    /**
     * Shares the value 3 with STATE_DONE, so the initial state is handled everywhere as
     * STATE_DONE; e.g. the first downward move at the top switches it to STATE_PULL.
     */
    private final static int STATE_NONE = 3; // 什么都不做

    private LayoutInflater inflater; // 布局填充器
    private LinearLayout headerView; // 头部布局
    private TextView tipsText; // 下拉刷新提示语
    private TextView lastUpdatedText; // 更新时间提示语
    private ImageView arrowImage; // 下拉箭头
    private ProgressBar progressBar; // 刷新进度条

    private RotateAnimation flipUpAnim; // 向上翻转动画
    private RotateAnimation flipDownAnim; // 向下翻转动画

    /**
     * Measured header height in pixels: the hidden top padding is its negative, and the drag
     * needed to reach release is three times it.
     */
    private int headerHeight; // 头部高度
    /**
     * Y of the touch that anchored the current gesture at the top; the drag distance is currentY
     * minus this.
     */
    private int startY; // 起始点纵坐标
    private int state; // 当前状态

    /**
     * Set on entering STATE_RELEASE, so a return to STATE_PULL plays the flip-down animation once;
     * cleared by that flip and whenever the finger lifts.
     */
    private boolean flipped; // 箭头翻转标志
    /**
     * True once startY is recorded for the current gesture, so later DOWN or MOVE events do not
     * move the anchor.
     */
    private boolean touchStarted; // 触摸开始标志
    /**
     * Kept current by onScroll; while it is false, touches go straight to ListView and the header
     * is left alone.
     */
    private boolean isAtTop; // 滑动到顶部标志

    private OnRefreshListener refreshListener; // 刷新监听器

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 初始化

    private void init(Context context) {
        // 设置透明的缓存背景色
        setCacheColorHint(context.getResources().getColor(R.color.transparent));

        inflater = LayoutInflater.from(context); // 获取布局填充器
        headerView = (LinearLayout) inflater.inflate(R.layout.lv_header, null); // 填充头部布局

        tipsText = (TextView) headerView.findViewById(R.id.lvHeaderTipsTv); // 获取提示文字视图
        lastUpdatedText = (TextView) headerView.findViewById(R.id.lvHeaderLastUpdatedTv); // 获取更新时间提示视图

        arrowImage = (ImageView) headerView.findViewById(R.id.lvHeaderArrowIv); // 获取箭头图片视图
        arrowImage.setMinimumWidth(70); // 设置箭头图片最小宽度
        arrowImage.setMinimumHeight(50); // 设置箭头图片最小高度

        progressBar = (ProgressBar) headerView.findViewById(R.id.lvHeaderProgressBar); // 获取进度条视图

        // The header is not attached yet, so it is measured by hand to learn its natural height
        // before being hidden.
        measureView(headerView); // 测量头部布局

        headerHeight = headerView.getMeasuredHeight(); // 获取头部布局高度
        // A top padding of minus its height pushes all header content above the visible area; e.g.
        // a 60px header gets padding -60.
        headerView.setPadding(0, -1 * headerHeight, 0, 0); // 设置头部填充
        headerView.invalidate(); // 无效化头部布局

        // Added as a non-selectable row from the constructor, before any adapter is set, so it
        // sits at position 0 above the data rows.
        addHeaderView(headerView, null, false); // 为列表添加头部布局
        // The list listens to its own scrolling to keep isAtTop current.
        this.setOnScrollListener(this); // 为列表设置滚动监听事件

        // Turns the arrow half a turn about its centre in 250 ms and keeps the end pose
        // (fillAfter) on entering release; flipDownAnim turns it back in 200 ms.
        flipUpAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnim.setInterpolator(new LinearInterpolator());
        flipUpAnim.setDuration(250);
        flipUpAnim.setFillAfter(true);

        flipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnim.setInterpolator(new LinearInterpolator());
        flipDownAnim.setDuration(200);
        flipDownAnim.setFillAfter(true);

        state = STATE_NONE;
        // Stays false until onScroll or setonRefreshListener sets it, so pulling is off until
        // then.
        isAtTop = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // 不需要该方法
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // firstVisibleItem counts the header, so this is true when the header row is the first row
        // shown.
        if (firstVisibleItem == 0) {
            isAtTop = true;
        } else {
            isAtTop = false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A release away from the top ends the gesture too, so the next one records a fresh
        // startY.
        if (!isAtTop && event.getAction() == MotionEvent.ACTION_UP) {
            touchStarted = false;
            flipped = false;
        }

        // Only gestures made while the list is at the top move the header; every event is still
        // passed to ListView at the end.
        if (isAtTop) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    // On lift, a short pull (STATE_PULL) snaps back to hidden and a full pull
                    // (STATE_RELEASE) starts a refresh; during a refresh nothing changes.
                    if (state != STATE_REFRESHING && state != STATE_MORE) {
                        if (state == STATE_PULL) {
                            state = STATE_DONE;
                            updateHeaderView();
                        }

                        if (state == STATE_RELEASE) {
                            state = STATE_REFRESHING;
                            updateHeaderView();
                            notifyRefresh();
                        }
                    }
                    touchStarted = false;
                    flipped = false;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    // MOVE below also anchors startY, which covers gestures whose DOWN arrived
                    // while isAtTop was still false.
                    if (!touchStarted) {
                        touchStarted = true;
                        startY = (int) event.getY();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    int currentY = (int) event.getY();

                    if (!touchStarted) {
                        touchStarted = true;
                        startY = currentY;
                    }

                    // The state blocks below run in sequence on one event, so a state changed by
                    // an earlier block is handled again by a later one; e.g. STATE_DONE turning
                    // into STATE_PULL also gets its padding set on the same move.
                    if (state != STATE_REFRESHING && touchStarted && state != STATE_MORE) {
                        if (state == STATE_RELEASE) {
                            // Keeps the list pinned to the header row while the header is being
                            // stretched.
                            setSelection(0);

                            // Dividing by three makes the header follow at a third of the finger's
                            // speed, and integer division truncates; e.g. with a 60px header, a
                            // 170px drag gives 56, below 60, so release falls back to pull.
                            if ((currentY - startY) / 3 < headerHeight && (currentY - startY) > 0) {
                                state = STATE_PULL;
                                updateHeaderView();
                            } else if (currentY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderView();
                            }
                        }

                        if (state == STATE_PULL) {
                            setSelection(0);

                            // With headerHeight 60, a 180px drag gives 180/3 = 60 >= 60, so pull
                            // becomes release; dragging back to or above startY (distance <= 0)
                            // hides the header.
                            if ((currentY - startY) / 3 >= headerHeight) {
                                state = STATE_RELEASE;
                                flipped = true;
                                updateHeaderView();
                            } else if (currentY - startY <= 0) {
                                state = STATE_DONE;
                                updateHeaderView();
                            }
                        }

                        if (state == STATE_DONE) {
                            if (currentY - startY > 0) {
                                state = STATE_PULL;
                                updateHeaderView();
                            }
                        }

                        if (state == STATE_PULL) {
                            // Top padding grows from -headerHeight toward 0 as the drag grows;
                            // e.g. a 60px header and a 90px drag give -60 + 30 = -30.
                            headerView.setPadding(0, (-1 * headerHeight) + (currentY - startY) / 3, 0, 0);
                        }

                        if (state == STATE_RELEASE) {
                            // Same value as the pull formula. Past the threshold it turns positive
                            // and adds space above the header; e.g. a 240px drag gives 80 - 60 =
                            // 20.
                            headerView.setPadding(0, (currentY - startY) / 3 - headerHeight, 0, 0);
                        }
                    }
                    break;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    // 更新头部视图
    private void updateHeaderView() {

        // Only updates views; the caller sets state before calling.
        switch (state) {
            case STATE_RELEASE: {
                // 当前处于放开刷新状态
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);

                // Clearing first restarts the flip from its start even if an earlier flip had not
                // finished.
                arrowImage.clearAnimation();
                arrowImage.startAnimation(flipUpAnim);
                tipsText.setText("松开刷新");

                break;
            }
            case STATE_PULL: {
                // 当前处于下拉刷新状态
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.VISIBLE);
                lastUpdatedText.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.VISIBLE);

                // Coming back from release, the arrow is turned back down with the reverse
                // animation; a fresh pull from STATE_DONE needs no rotation.
                if (flipped) {
                    flipped = false;
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipDownAnim);
                    tipsText.setText("下拉刷新");
                } else {
                    tipsText.setText("下拉刷新");
                }

                break;
            }
            case STATE_REFRESHING: {
                // 当前处于刷新状态，展开头部，显示进度条
                headerView.setPadding(0, 0, 0, 0);
                // The header stays open at padding 0 until refreshComplete moves the state to
                // STATE_DONE.
                progressBar.setVisibility(View.VISIBLE);
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.GONE);
                tipsText.setText("正在刷新...");
                lastUpdatedText.setVisibility(View.VISIBLE);

                break;
            }
            case STATE_DONE: {
                // 当前处于刷新完成状态
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                // Serves both the snap-back after a short pull and the hide after refreshComplete,
                // and resets the arrow image each time.
                progressBar.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageResource(R.drawable.arrow);
                tipsText.setText("下拉刷新");
                lastUpdatedText.setVisibility(View.VISIBLE);

                break;
            }
        }

    }

    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();

        // A header inflated without a parent has no layout params, so full width and wrap-content
        // height are assumed.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED with size 0, so the width is not limited by a real
        // parent here.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int heightSpec;

        // A fixed positive height is used exactly; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and fall to UNSPECIFIED, so the header reports its natural height.
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        view.measure(widthSpec, heightSpec);
    }

    // 设置刷新监听器
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // Enables pulling at once, before any onScroll callback has set isAtTop.
        isAtTop = true;
    }

    // 刷新完成
    public void refreshComplete() {
        // Hides the header whatever the current state and updates the time text.
        state = STATE_DONE;
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        updateHeaderView();
    }

    // 通知刷新监听器刷新
    private void notifyRefresh() {

        // With no listener set, the header still shows the refreshing state until refreshComplete
        // is called.
        if (refreshListener != null) {
            refreshListener.onRefresh(); // 回调刷新监听器
        }

    }

    // 设置适配器
    public void setAdapter(BaseAdapter adapter) {
        // Takes BaseAdapter, so it overloads ListView.setAdapter(ListAdapter) rather than
        // overriding it; only calls whose argument has the static type BaseAdapter stamp the time
        // here.
        lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());
        super.setAdapter(adapter);
    }

    // 自定义刷新监听器接口
    public interface OnRefreshListener {

        public void onRefresh();

    }
}
