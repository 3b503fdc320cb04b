/*
 * Contract for a footer view that a refresh container drives through loading, completion, reset
 * and enable states.
 */
package com.quavifen.widget;

public interface LoadMoreView {
    void attachTo(XRefreshView bottomContainer);

    int getFooterHeight();

    void onLoadStart();

    void finishLoad();

    void resetLoad();

    void setLoadEnabled(boolean enable);

    void setLoadComplete(boolean isComplete);

    boolean isLoading();

    void startLoad();
}
