/*
 * Holds a Context and an EmptyListener passed to the constructor; start and stop have empty
 * bodies, so calling them does nothing.
 */
package com.quavifen.model;

import android.content.Context;

import com.quavifen.listener.EmptyListener;

public class BasePresenter {
    private Context context;
    private EmptyListener view;

    /**
     * 构造函数
     */
    public BasePresenter(Context context, EmptyListener view) {
        this.context = context;
        this.view = view;
    }

    public void start() {

    }

    public void stop() {

    }
}
