package com.quavifen.callback;

/**
 * 空回调
 */
public interface EmptyCallback {
}
