/*
 * Contract for a pull-to-refresh header that is told of drag progress, release, refreshing,
 * completion and reset.
 */
package com.quavifen.widget;

public interface RefreshHeader {
    void onStart();

    void onRefreshEnabled(boolean enable);

    void onMove(double fraction, int offsetX, int offsetY);

    void onRelease();

    void onRefreshing();

    void onComplete();

    void onReset();

    int getHeaderHeight();

    void setRefreshTime(long lastRefreshTime);
}
