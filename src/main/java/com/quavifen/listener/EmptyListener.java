package com.quavifen.listener;

/**
 * 空监听
 */
public interface EmptyListener {
}
