/*
 * A RequestManager subclass that adds nothing of its own: its constructor hands the Glide
 * instance, lifecycle, tree node and context straight to RequestManager.
 */
package com.seldevo.android;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * 本应用的 Glide RequestManager 类型，GlideHelper 的 getRequestManager 返回它
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
