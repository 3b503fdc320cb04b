/*
 * Runnable base carrying a public cancelled flag, false until something sets it.
 */
package com.quavifen.widget;

//可取消的Runnable
public abstract class CancellableRunnable implements Runnable {
    public boolean cancelled = false;
}
