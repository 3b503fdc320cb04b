/*
 * Binds the enroll layout, which has no binding variables. It only exposes the bridge web view,
 * found by id, and keeps a private reference to the root layout. Construction maps two slots,
 * clears the root's tag and marks the binding dirty; executeBindings then only resets the flags,
 * because there is nothing to apply. The static inflate and bind methods all reach the
 * constructor, with bind first checking the root's layout tag.
 */
package com.seldevo.android.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldevo.android.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class ActivityEnrollBinding extends ViewDataBinding {
    @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The web view goes in slot 1 of the mapBindings array; slot 0 holds the root.
        sViewsWithIds.put(R.id.web_view, 1);
    }

    /**
     * All bits start set; invalidateAll replaces them with the single bit 0x1.
     */
    private long dirtyFlags = -1;
    @NonNull public final BridgeWebView webView;
    @NonNull private final LinearLayout rootLayout;

    public ActivityEnrollBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.webView = (BridgeWebView) bindings[1];
        setRootTag(root);

        // Leaves the binding pending until its first pass, because hasPendingBindings reports any
        // nonzero flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed under the lock; no view is updated from them.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @NonNull
    public static ActivityEnrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityEnrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which builds the binding from the layout tag; the
        // two-argument inflate below instead inflates with no parent and calls bind directly.
        return DataBindingUtil.inflate(inflater, R.layout.activity_enroll, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityEnrollBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityEnrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_enroll, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityEnrollBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityEnrollBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's tag, so a view from another layout
        // cannot be wrapped.
        if (!"layout/activity_enroll_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityEnrollBinding(bindingComponent, view);
    }
}
