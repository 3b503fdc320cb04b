/*
 * Static pass-throughs to the Glide singleton: cache directory lookup, getting, replacing and
 * tearing down the instance, and request managers scoped by context, activity, fragment or view.
 * Each getRequestManager casts the result of Glide.with to GlideRequests. The cast succeeds only
 * when Glide is set up to build GlideRequests, and otherwise throws ClassCastException.
 */
package com.seldevo.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Glide 兼容类
 */

public final class GlideHelper {
    /**
     * No instances are made; every member is static.
     */
    private GlideHelper() {
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Uses Glide's default cache directory name; the two-argument form picks a named one.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * Get the singleton.
     *
     * @return the singleton
     */
    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        // Glide builds the singleton on the first call, so this may initialise Glide.
        return Glide.get(context);
    }

    /**
     * Sets the singleton instance to the given Glide object.
     *
     * @param glide The Glide object to set the singleton to.
     */
    @VisibleForTesting
    @Deprecated
    @SuppressLint("VisibleForTests")
    public static void initGlide(Glide glide) {
        Glide.init(glide);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void initGlideWithOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Installs a singleton built from the given builder; the annotations mark it for tests.
        Glide.init(context, builder);
    }

    @VisibleForTesting
    @SuppressLint("VisibleForTests")
    public static void tearDownGlide() {
        // After this, the next getGlide call builds a fresh singleton.
        Glide.tearDown();
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull Context context) {
        // With a plain Context, Glide chooses the lifecycle from the context's actual type.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.with(fragmentActivity);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull android.support.v4.app.Fragment fragment) {
        // Support-library fragment, distinct from the framework Fragment overload above.
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests getRequestManager(@NonNull View view) {
        // Glide resolves the view's enclosing fragment or activity for the lifecycle.
        return (GlideRequests) Glide.with(view);
    }
}
