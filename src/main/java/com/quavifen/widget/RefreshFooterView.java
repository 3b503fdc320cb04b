/*
 * Footer for the load-more list. The loading and complete flags decide what the footer shows and
 * whether a click may start loading. attachTo links the container and makes the whole footer
 * clickable. onLoadStart, finishLoad, setLoadComplete and resetLoad move it through its states.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seldevo.android.R;

/**
 * XRefreshView 的底部：LoadMoreFooter 的提示与进度条，点击即加载更多
 */
public class RefreshFooterView extends LoadMoreFooter implements LoadMoreView {
    private XRefreshView container;
    /**
     * Becomes true only in onLoadStart. finishLoad, resetLoad and setLoadComplete(true) clear it.
     */
    private boolean loading;
    /**
     * Set to true once everything has been loaded; only resetLoad or setLoadComplete(false) clears
     * it.
     */
    private boolean complete;

    public RefreshFooterView(Context context) {
        super(context);
    }

    public RefreshFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attachTo(XRefreshView bottomContainer) {
        container = bottomContainer;
        // Clicks go through the same guards as any other startLoad call.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoad();
            }
        });
    }

    @Override
    public int getFooterHeight() {
        // Gives 0 until the footer has been measured.
        return getMeasuredHeight();
    }

    @Override
    public void onLoadStart() {
        loading = true;
        setState(STATE_LOADING);
    }

    @Override
    public void finishLoad() {
        loading = false;
        // When everything is loaded, the footer keeps the complete hint instead of going back to
        // normal.
        if (!complete) {
            setState(STATE_NORMAL);
        }
    }

    @Override
    public void resetLoad() {
        // Clears both flags, so loading can start again, e.g. after the list is refreshed.
        complete = false;
        loading = false;
        setState(STATE_NORMAL);
    }

    @Override
    public void setLoadEnabled(boolean enable) {
        if (enable) {
            showContent();
        } else {
            // Only the content is hidden; the flags are unchanged, so startLoad can still run if
            // called.
            hideContent();
        }
    }

    @Override
    public void setLoadComplete(boolean isComplete) {
        complete = isComplete;
        if (isComplete) {
            loading = false;
            // Shows the hint and writes the complete text directly, without going through
            // setState.
            showHint();
            ((TextView) findViewById(R.id.xlistview_footer_hint_textview)).setText(R.string.xrefreshview_footer_hint_complete);
        } else {
            setState(STATE_NORMAL);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void startLoad() {
        // Does nothing before attachTo, while a load is running, or once everything has been
        // loaded.
        if (container != null && !loading && !complete) {
            container.startLoadMore();
        }
    }
}
